/*
 * Supplies tab completions for the enchantmentmapper command. The first argument gets the
 * subcommand names the sender has permission for. The second argument gets enchantment names for
 * add, remove and list. For add, the fourth argument offers only targets whose item target is ALL
 * or matches the source's. Every other position gets an empty list.
 */
package net.cyverio.EnchantmentMapper;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.enchantments.EnchantmentTarget;

public class EnchantmentTabCompleter implements TabCompleter{
	
	/**
	 * Each name also forms the permission node "enchantmentmapper.<name>".
	 */
	private static final String[] commands = { "list", "add", "remove", "remap" };
	
	@Override
	public List<String> onTabComplete(CommandSender sender, Command cmd, String alias, String[] args){
		ArrayList<String> suggestions = new ArrayList<>();
		// The first argument is not matched against what was typed; every permitted subcommand is
		// offered.
		if(args.length == 1) {
			for(String command : commands) {
				if(sender.hasPermission("enchantmentmapper." + command)) {
					suggestions.add(command);
				}
			}
			return suggestions;
		}else if(args.length == 2) {
			if(args[0].equalsIgnoreCase("add") || args[0].equalsIgnoreCase("remove") || args[0].equalsIgnoreCase("list")) { 
				suggestions = getMatchingEnchantments(args[1]);
			}
		}else if(args.length == 4) {
			if(args[0].equalsIgnoreCase("add")) {
				ArrayList<String> matchingEnchantments = getMatchingEnchantments(args[3]);
				// The source is looked up by its exact name; if none matches, the empty list is
				// returned.
				Enchantment fEnchantment = Enchantment.getByName(args[1]);
				if(fEnchantment != null) {
					for(String tEnchantmentName : matchingEnchantments) {
						Enchantment tEnchantment = Enchantment.getByName(tEnchantmentName);
						if(tEnchantment.getItemTarget() == EnchantmentTarget.ALL || tEnchantment.getItemTarget() == fEnchantment.getItemTarget()) {
							suggestions.add(tEnchantmentName);
						}
					}
					return suggestions;
				}
			}else if(args[0].equalsIgnoreCase("remove")) {
				return getMatchingEnchantments(args[3]);
			}
		}
		return suggestions;
	}
	
	private ArrayList<String> getMatchingEnchantments(String input){
		ArrayList<String> suggestions = new ArrayList<>();
		for(Enchantment enchantment : Enchantment.values()) {
			// The prefix match ignores case, so an empty input matches every enchantment.
			if(enchantment.getName().toLowerCase().startsWith(input.toLowerCase())) {
				suggestions.add(enchantment.getName());
			}
		}
		return suggestions;
	}
	
}
