/*
 * Handles the plugin's command: the first argument picks list, add, remove, reload or remap, each
 * behind a permission check, and the remaining arguments are parsed before a helper runs. The add
 * and remove helpers edit the plugin's live mapping table in place, so changes apply to the next
 * enchant at once but reach disk only when the plugin disables; reload discards them by rereading
 * the config. Remap runs the listener's mapping over the item a player holds. onCommand always
 * returns true, so malformed input is answered only by the usage text sent here.
 */
package net.cyverio.EnchantmentMapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.enchantments.EnchantmentTarget;
import org.bukkit.entity.Player;

public class EnchantmentCommandExecutor implements CommandExecutor {

	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		if (args.length == 0) {
			usage(sender);
		} else if (args[0].equalsIgnoreCase("list")) {
			if (!sender.hasPermission("enchantmentmapper.list")) {
				sender.sendMessage(ChatColor.RED + "You don't have permission: " + ChatColor.GOLD + "enchantmentmapper.list");
			} else {
				String enchantment = null;
				if (args.length > 1) {
					enchantment = args[1];
				}
				// -1 means no level filter, so listMappings shows every level of the chosen
				// enchantment.
				int level = -1;
				if (args.length > 2) {
					try {
						level = Integer.parseInt(args[2]);
					} catch (NumberFormatException e) {
						usage(sender);
						return true;
					}
				}
				listMappings(sender, enchantment, level);
			}
		} else if (args[0].equalsIgnoreCase("add")) {
			if (!sender.hasPermission("enchantmentmapper.configure")) {
				sender.sendMessage(ChatColor.RED + "You don't have permission: " + ChatColor.GOLD + "enchantmentmapper.configure");
			} else {
				if (args.length < 4) {
					usage(sender);
					return true;
				}
				int toLevel;
				try {
					// The target level is optional; storing -1 as the value means the source level
					// is carried over when the mapping is applied.
					if (args.length < 5) {
						toLevel = -1;
					} else {
						toLevel = Integer.parseInt(args[4]);
					}
					// The source level is parsed inside the same try, so a non-number there also
					// ends in the usage text. A source level of -1 makes the mapping the fallback
					// for levels without their own entry.
					addMapping(sender, args[1], Integer.parseInt(args[2]), args[3], toLevel);
				} catch (NumberFormatException e) {
					usage(sender);
				}
			}
		} else if (args[0].equalsIgnoreCase("remove")) {
			if (!sender.hasPermission("enchantmentmapper.configure")) {
				sender.sendMessage(ChatColor.RED + "You don't have permission: " + ChatColor.GOLD + "enchantmentmapper.configure");
			} else {
				if (args.length < 2) {
					usage(sender);
					return true;
				}
				int fLevel;
				if (args.length < 3) {
					// -2 marks that no level was given and removes every level for the
					// enchantment; -1 stays free, so the fallback entry can be removed on its own.
					fLevel = -2;
				} else {
					try {
						fLevel = Integer.parseInt(args[2]);
					} catch (NumberFormatException e) {
						usage(sender);
						return true;
					}
				}
				removeMapping(sender, args[1], fLevel);
			}
		} else if (args[0].equalsIgnoreCase("reload")) {
			if (!sender.hasPermission("enchantmentmapper.configure")) {
				sender.sendMessage(ChatColor.RED + "You don't have permission: " + ChatColor.GOLD + "enchantmentmapper.configure");
			} else {
				// Unsaved adds and removes are lost here, since reload clears the table and
				// rereads the file.
				getPlugin().reload();
				sender.sendMessage(ChatColor.GREEN + "Reloaded configuration from disk.");
			}
		} else if (args[0].equalsIgnoreCase("remap")) {
			if (!sender.hasPermission("enchantmentmapper.remap")) {
				sender.sendMessage(ChatColor.RED + "You don't have permission: " + ChatColor.GOLD + "enchantmentmapper.remap");
			} else {
				remap(sender);
			}
		} else {
			sender.sendMessage(ChatColor.RED + "Command " + ChatColor.GOLD + args[0] + ChatColor.RED + " does not exist.");
			usage(sender);
		}
		return true;
	}

	@SuppressWarnings("deprecation")
	private void remap(CommandSender sender) {
		if (!(sender instanceof Player)) {
			sender.sendMessage(ChatColor.RED + "Only players can remap items");
			return;
		}
		Player player = (Player) sender;
		// The new enchantments are computed before the old ones are stripped, so remap sees the
		// item's original enchantments and levels.
		Map<Enchantment, Integer> newMap = EnchantmentListener.remap(player.getItemInHand().getEnchantments());
		for (Enchantment ench : player.getItemInHand().getEnchantments().keySet()) {
			player.getItemInHand().removeEnchantment(ench);
		}
		// Unsafe adding ignores the usual level limits and item checks, which mapped levels above
		// the normal maximum need.
		player.getItemInHand().addUnsafeEnchantments(newMap);
		player.sendMessage(ChatColor.GREEN + "Applied mappings.");
	}

	private void removeMapping(CommandSender sender, String enchantment, int fLevel) {
		Enchantment fEnchantment = Enchantment.getByName(enchantment);
		if (fEnchantment == null) {
			sender.sendMessage(ChatColor.GOLD + enchantment + ChatColor.RED
					+ " is not an enchantment");
			return;
		}
		// Requires the enchantment to have mappings and, when a level is given, that level to
		// exist; otherwise nothing changes. Removing a single level can leave an empty level map,
		// so the enchantment still appears in list output.
		if (getPlugin().getAllMappings().containsKey(fEnchantment)
				&& (fLevel == -2 || getPlugin().getAllMappings().get(fEnchantment).containsKey(fLevel))) {
			if (fLevel == -2) {
				getPlugin().getAllMappings().remove(fEnchantment);
				sender.sendMessage(ChatColor.GREEN + "Removed mappings for "
						+ ChatColor.GOLD + fEnchantment.getName());
			} else {
				getPlugin().getAllMappings().get(fEnchantment).remove(fLevel);
				sender.sendMessage(ChatColor.GREEN + "Removed mappings for "
						+ ChatColor.GOLD + fEnchantment.getName()
						+ (fLevel == -1 ? "" : " " + fLevel));
			}
		} else {
			sender.sendMessage(ChatColor.RED + "Nothing to delete.");
		}
	}

	private void addMapping(CommandSender sender, String fromEnchantment, int fLevel, String toEnchantment, int tLevel) {
		Enchantment fEnchantment = Enchantment.getByName(fromEnchantment);
		Enchantment tEnchantment = Enchantment.getByName(toEnchantment);

		if (fEnchantment == null) {
			sender.sendMessage(ChatColor.GOLD + fromEnchantment + ChatColor.RED
					+ " is not an enchantment");
			return;
		}
		if (tEnchantment == null) {
			sender.sendMessage(ChatColor.GOLD + toEnchantment + ChatColor.RED
					+ " is not an enchantment");
			return;
		}
		// The target must apply to all items or to the same item type as the source; the listener
		// repeats this check when applying, because mappings loaded from the config never pass
		// through here.
		if (!(tEnchantment.getItemTarget() == EnchantmentTarget.ALL || tEnchantment
				.getItemTarget() == fEnchantment.getItemTarget())) {
			sender.sendMessage(ChatColor.RED + "Can not replace " + ChatColor.GOLD
					+ fEnchantment.getName() + ChatColor.RED + " with "
					+ ChatColor.GOLD + tEnchantment.getName());
			return;
		}

		// Creates the outer and level maps on first use. Adding a target that already exists at
		// the same level overwrites its target level.
		if (!getPlugin().getAllMappings().containsKey(fEnchantment)) {
			getPlugin().getAllMappings().put(fEnchantment,
					new HashMap<Integer, HashMap<Enchantment, Integer>>());
		}
		if (!getPlugin().getAllMappings().get(fEnchantment).containsKey(fLevel)) {
			getPlugin().getAllMappings().get(fEnchantment)
					.put(fLevel, new HashMap<Enchantment, Integer>());
		}
		getPlugin().getAllMappings().get(fEnchantment).get(fLevel).put(tEnchantment, tLevel);
		sender.sendMessage(ChatColor.GREEN + "Added mapping from " + ChatColor.GOLD
				+ fEnchantment.getName()
				+ (fLevel == -1 ? "" : " " + fLevel)
				+ ChatColor.GREEN + " to " + ChatColor.GOLD
				+ tEnchantment.getName() + (tLevel == -1 ? "" : " " + tLevel));
	}

	private void listMappings(CommandSender sender, String enchantmentName, int enchantmentLevel) {
		// An empty table returns before the name filter is even checked.
		if (getPlugin().getAllMappings().size() == 0) {
			sender.sendMessage("No mappings defined.");
			return;
		}

		// Filtered views are built in a fresh map, so the live table is not altered. With a level
		// filter, the inner map can hold null when that level has no entry.
		HashMap<Enchantment, HashMap<Integer, HashMap<Enchantment, Integer>>> map = new HashMap<Enchantment, HashMap<Integer, HashMap<Enchantment, Integer>>>();
		if (enchantmentName != null) {
			Enchantment enchantmentFilter = Enchantment.getByName(enchantmentName);
			if (enchantmentFilter == null) {
				sender.sendMessage(ChatColor.GOLD + enchantmentName + ChatColor.RED
						+ " is not an enchantment");
				return;
			}
			if (getPlugin().getAllMappings().get(enchantmentFilter) == null) {
				sender.sendMessage("No mappings defined for "
						+ enchantmentFilter.getName());
				return;
			} else {
				if (enchantmentLevel == -1) {
					map.put(enchantmentFilter, getPlugin().getAllMappings().get(enchantmentFilter));
				} else {
					HashMap<Integer, HashMap<Enchantment, Integer>> levelMap = new HashMap<Integer, HashMap<Enchantment, Integer>>();
					// For example, listing level 7 of an enchantment mapped only at level 3 puts 7
					// -> null, which prints a "Level 7" heading with nothing under it.
					levelMap.put(enchantmentLevel, getPlugin().getAllMappings().get(enchantmentFilter).get(enchantmentLevel));
					map.put(enchantmentFilter, levelMap);
				}
			}
		} else {
			map = getPlugin().getAllMappings();
		}

		ArrayList<String> out = new ArrayList<String>();
		for (Enchantment enchantment : map.keySet()) {
			out.add(enchantment.getName() + ":");
			for (Integer level : map.get(enchantment).keySet()) {
				// -1 entries are printed directly under the enchantment name as the any-level
				// targets; other levels get their own heading.
				if (level == -1) {
					if (map.get(enchantment).get(level) != null) {
						for (Enchantment mapsTo : map.get(enchantment).get(level).keySet()) {
							// A target level of -1 prints as blank, meaning the source level is
							// kept.
							out.add(" - "
									+ mapsTo.getName()
									+ " "
									+ (map.get(enchantment).get(level).get(mapsTo) == -1 ? ""
											: map.get(enchantment).get(level).get(mapsTo)));
						}
					}
				} else {
					out.add(" - Level " + level);
					if (map.get(enchantment).get(level) != null) {
						for (Enchantment mapsTo : map.get(enchantment).get(level).keySet()) {
							out.add("    - "
									+ mapsTo.getName()
									+ " "
									+ (map.get(enchantment).get(level).get(mapsTo) == -1 ? ""
											: map.get(enchantment).get(level)
													.get(mapsTo)));
						}
					}
				}
			}
		}
		sender.sendMessage(out.toArray(new String[out.size()]));
	}

	private void usage(CommandSender sender) {
		String[] usage = new String[4];
		usage[0] = "/enchantmentmap list - displays a list of all mappings";
		usage[1] = "/enchantmentmap add <enchantment> <level> <new enchantment> <new level> - adds a mapping";
		usage[2] = "/enchantmentmap remove <enchantment> <level> <mapped enchantment> - removes a mapping";
		usage[3] = "/enchantmentmap reload - reload configuration from disk";
		sender.sendMessage(usage);
	}

	private EnchantmentMapper getPlugin() {
		// Looks the plugin up by name on each call; the cast relies on that name belonging to this
		// plugin class.
		return (EnchantmentMapper) Bukkit.getServer().getPluginManager().getPlugin("EnchantmentMapper");
	}
}
