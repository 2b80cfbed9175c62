// Stand-in for a Bukkit player (not Bukkit's API): a sender with the permissions given to it and an item in hand.
package host;

import java.io.PrintStream;
import java.util.Set;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class StubPlayer extends Sender implements Player {
	private final ItemStack item = new ItemStack();

	public StubPlayer(String name, PrintStream out, Set<String> permissions) {
		super(name, out, permissions);
	}

	@Override
	public ItemStack getItemInHand() {
		return item;
	}
}
