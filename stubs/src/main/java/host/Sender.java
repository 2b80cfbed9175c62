// Stand-in for a Bukkit command sender (not Bukkit's API): writes each message, after its name and without colour codes, to a stream.
package host;

import java.io.PrintStream;
import java.util.Set;

import org.bukkit.command.CommandSender;

public class Sender implements CommandSender {
	private final String name;
	private final PrintStream out;
	private final Set<String> permissions;

	/** With permissions null, the sender holds every permission, as the console does. */
	public Sender(String name, PrintStream out, Set<String> permissions) {
		this.name = name;
		this.out = out;
		this.permissions = permissions;
	}

	@Override
	public void sendMessage(String message) {
		// Bukkit adds no name prefix and keeps colour codes; this stub does both.
		out.println(name + ": " + message.replaceAll("\u00A7.", ""));
	}

	@Override
	public void sendMessage(String[] messages) {
		for (String message : messages) {
			sendMessage(message);
		}
	}

	@Override
	public boolean hasPermission(String node) {
		return permissions == null || permissions.contains(node);
	}

	@Override
	public String getName() {
		return name;
	}
}
