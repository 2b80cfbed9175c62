/*
 * A Bukkit plugin that keeps an in-memory table mapping a source enchantment and level to target
 * enchantments with integer values. It fills the table from the config section "map" on enable and
 * writes it back on disable. It also registers an event listener, the command executor and the tab
 * completer for "enchantmentmapper". Other classes read the table through getMap, which falls back
 * to a level key of -1, or through getAllMappings, and can rebuild it with reload.
 */
package net.cyverio.EnchantmentMapper;

import java.util.HashMap;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.plugin.java.JavaPlugin;

public class EnchantmentMapper extends JavaPlugin{
	
	/**
	 * Nesting is source enchantment, then level (-1 is read as a fallback by getMap), then target
	 * enchantment, then its integer value.
	 */
	private HashMap<Enchantment, HashMap<Integer, HashMap<Enchantment, Integer>>>	map								= new HashMap<>();
	
	@Override
	public void onEnable() {
		// The table is filled before the listener and command handlers are registered, so they
		// never see it empty on startup.
		loadConfig();
		getServer().getPluginManager().registerEvents(new EnchantmentListener(), this);
		getServer().getPluginCommand("enchantmentmapper").setExecutor(new EnchantmentCommandExecutor());
		getServer().getPluginCommand("enchantmentmapper").setTabCompleter(new EnchantmentTabCompleter());
	}
	
	@Override
	public void onDisable() {
		// The config stores strings, so each Enchantment key is turned into its name; the whole
		// "map" entry is replaced.
		HashMap<String, HashMap<Integer, HashMap<String, Integer>>> mapCfg = new HashMap<>();
		for(Enchantment fEnchantment : map.keySet()) {
			mapCfg.put(fEnchantment.getName(), new HashMap<>());
			for(int fLevel : map.get(fEnchantment).keySet()) {
				mapCfg.get(fEnchantment.getName()).put(fLevel, new HashMap<>());
				for(Enchantment tEnchantment : map.get(fEnchantment).get(fLevel).keySet()) {
					mapCfg.get(fEnchantment.getName()).get(fLevel).put(tEnchantment.getName(), map.get(fEnchantment).get(fLevel).get(tEnchantment));
					
				}
			}
		}
		getConfig().set("map", mapCfg);
		saveConfig();
	}
	
	private void loadConfig() {
		if(getConfig().get("map") != null) {
			ConfigurationSection cfg = getConfig().getConfigurationSection("map");
			for(String enchantmentName : cfg.getKeys(false)) {
				// Unknown source names are skipped; a non-numeric level key makes Integer.parseInt
				// throw and stops the load.
				if(Enchantment.getByName(enchantmentName) == null) continue;
				map.put(Enchantment.getByName(enchantmentName), new HashMap<>());
				for(String level : cfg.getConfigurationSection(enchantmentName).getKeys(false)) {
					map.get(Enchantment.getByName(enchantmentName)).put(Integer.parseInt(level), new HashMap<>());
					for(String toName : cfg.getConfigurationSection(enchantmentName + "." + level).getKeys(false)) {
						// Unknown target names are skipped, so a level can end up with an empty
						// target map.
						if(Enchantment.getByName(toName) == null) continue;
						map.get(Enchantment.getByName(enchantmentName)).get(Integer.parseInt(level)).put(Enchantment.getByName(toName), cfg.getInt(enchantmentName + "." + level + "." + toName));
					}
				}
			}
		}
	}
	
	public HashMap<Enchantment, Integer> getMap(Enchantment enchantment, int level){
		// With entries for levels 3 and -1, level 3 returns the level-3 map and level 5 returns
		// the -1 map; with neither, the result is null.
		if(!map.containsKey(enchantment)) return null;
		if(map.get(enchantment).containsKey(level)) return map.get(enchantment).get(level);
		if(map.get(enchantment).containsKey(-1)) return map.get(enchantment).get(-1);
		return null;
	}
	
	/**
	 * The live table is returned, so callers' changes are what onDisable saves.
	 */
	public HashMap<Enchantment, HashMap<Integer, HashMap<Enchantment, Integer>>> getAllMappings(){
		return map;
	}
	
	public void reload() {
		// The file is re-read first and the table cleared second, so entries deleted from the file
		// do not linger.
		reloadConfig();
		map.clear();
		loadConfig();
	}
	
}
