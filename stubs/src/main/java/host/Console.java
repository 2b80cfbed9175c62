// Stand-in console for a Bukkit server (not Bukkit's API): loads a plug-in jar and reads what a player and the console type.
package host;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.command.CommandSender;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.event.enchantment.EnchantItemEvent;

public class Console {

	/** Usage: java -jar stubs.jar plugin.jar [permission ...] */
	public static void main(String[] args) throws Exception {
		System.setProperty("java.util.logging.SimpleFormatter.format", "[%3$s] %4$s: %5$s%6$s%n");
		StubServer server = new StubServer();
		ClassLoader loader = new URLClassLoader(new URL[] { new File(args[0]).toURI().toURL() }, Console.class.getClassLoader());
		server.load(loader, new File("plugins"));
		StubPlayer player = new StubPlayer("Player", System.out, server.permissions(Arrays.copyOfRange(args, 1, args.length)));
		CommandSender console = new Sender("CONSOLE", System.out, null);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line = in.readLine(); line != null && !line.equals("stop"); line = in.readLine()) {
			if (line.startsWith("/")) {
				server.dispatch(player, line.substring(1));
			} else if (line.startsWith("tab /")) {
				System.out.println("Player tab: " + String.join(" ", server.tabComplete(player, line.substring(5))));
			} else if (line.startsWith("enchant ")) {
				String[] words = line.split(" ");
				Map<Enchantment, Integer> enchants = new HashMap<Enchantment, Integer>();
				for (int i = 1; i + 1 < words.length; i += 2) {
					enchants.put(Enchantment.getByName(words[i]), Integer.parseInt(words[i + 1]));
				}
				EnchantItemEvent event = new EnchantItemEvent(enchants);
				server.callEvent(event);
				player.getItemInHand().addUnsafeEnchantments(event.getEnchantsToAdd());
				print("Player enchanted:", event.getEnchantsToAdd());
			} else if (line.equals("hand")) {
				print("Player holds:", player.getItemInHand().getEnchantments());
			} else {
				server.dispatch(console, line);
			}
		}
		server.disable();
	}

	private static void print(String title, Map<Enchantment, Integer> enchantments) {
		StringBuilder line = new StringBuilder(title);
		for (Map.Entry<Enchantment, Integer> entry : enchantments.entrySet()) {
			line.append(' ').append(entry.getKey().getName()).append(' ').append(entry.getValue());
		}
		System.out.println(line);
	}
}
