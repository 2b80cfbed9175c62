/*
 * Keeps an in-memory table saying which enchantments, at which levels, replace a given source
 * enchantment and level. The table is loaded from the plugin config on enable and on reload, and
 * written back on disable. It is shared: the command executor edits it directly through
 * getAllMappings, and the listener reads it through getMap. In the config, keys are enchantment
 * names and level numbers, and a level key of -1 acts as the entry for any level not listed on its
 * own.
 */
package net.cyverio.EnchantmentMapper;

import java.util.HashMap;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.plugin.java.JavaPlugin;

public class EnchantmentMapper extends JavaPlugin {
	
	// From -> Level -> To
	private HashMap<Enchantment, HashMap<Integer, HashMap<Enchantment, Integer>>> map = new HashMap<Enchantment, HashMap<Integer, HashMap<Enchantment, Integer>>>();

	@Override
	public void onEnable() {
		// Loaded before the listener and command are registered, so the first event or command
		// already sees the saved mappings.
		loadConfig();
		getServer().getPluginManager().registerEvents(new EnchantmentListener(), this);
		getServer().getPluginCommand("enchantmentmapper").setExecutor(new EnchantmentCommandExecutor());
	}

	@Override
	public void onDisable() {
		// Rebuilds the table with names in place of enchantment objects so the config can store
		// it. Replacing the whole map key also drops entries removed since the last load.
		HashMap<String, HashMap<Integer, HashMap<String, Integer>>> mapCfg = new HashMap<String, HashMap<Integer, HashMap<String, Integer>>>();
		for (Enchantment fEnchantment : map.keySet()) {
			mapCfg.put(fEnchantment.getName(), new HashMap<Integer, HashMap<String, Integer>>());
			for (Integer fLevel : map.get(fEnchantment).keySet()) {
				mapCfg.get(fEnchantment.getName()).put(fLevel, new HashMap<String, Integer>());
				for (Enchantment tEnchantment : map.get(fEnchantment).get(fLevel).keySet()) {
					mapCfg.get(fEnchantment.getName()).get(fLevel).put(tEnchantment.getName(), map.get(fEnchantment).get(fLevel).get(tEnchantment));
				}
			}
		}
		getConfig().set("map", mapCfg);
		saveConfig();
	}

	private void loadConfig() {
		// With no map section the table stays empty, which is the state on first start and after
		// the clear in reload.
		if (getConfig().get("map") == null) {
			return;
		}
		ConfigurationSection cfg = getConfig().getConfigurationSection("map");
		for (String enchantmentName : cfg.getKeys(false)) {
			// Unknown names are skipped, so they drop out of the config at the next save on
			// disable.
			if (Enchantment.getByName(enchantmentName) == null) {
				continue;
			}
			map.put(Enchantment.getByName(enchantmentName),
					new HashMap<Integer, HashMap<Enchantment, Integer>>());
			for (String level : cfg.getConfigurationSection(enchantmentName).getKeys(false)) {
				map.get(Enchantment.getByName(enchantmentName)).put(
						Integer.parseInt(level),
						new HashMap<Enchantment, Integer>());
				// Target names are the keys under "source.level", and each one's value is the
				// target level.
				for (String toName : cfg.getConfigurationSection(enchantmentName + "." + level).getKeys(false)) {
					if (Enchantment.getByName(toName) == null) {
						continue;
					}
					map.get(Enchantment.getByName(enchantmentName)).get(Integer.parseInt(level)).put(
							Enchantment.getByName(toName),
							cfg.getInt(enchantmentName + "." + level + "." + toName));
				}
			}
		}
	}

	/**
	 * Picks the exact-level entry first, then the -1 entry, else null, meaning no remap. For
	 * example, with entries for levels 3 and -1, a level 2 source gets the -1 targets and a level
	 * 3 source gets only the level 3 targets.
	 */
	public HashMap<Enchantment, Integer> getMap(Enchantment enchantment, int level) {
		if (!map.containsKey(enchantment)) {
			return null;
		}
		if (map.get(enchantment).containsKey(level)) {
			return map.get(enchantment).get(level);
		}
		if (map.get(enchantment).containsKey(-1)) {
			return map.get(enchantment).get(-1);
		}
		return null;
	}

	/**
	 * Returns the live table, not a copy, so callers' changes take effect at once and are saved on
	 * disable.
	 */
	public HashMap<Enchantment, HashMap<Integer, HashMap<Enchantment, Integer>>> getAllMappings() {
		return map;
	}

	public void reload() {
		// The file is reread before loading so loadConfig sees disk contents, and the table is
		// cleared first so entries missing from the file disappear.
		reloadConfig();
		map.clear();
		loadConfig();
	}
}
