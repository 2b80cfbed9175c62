/*
 * Rewrites enchantments according to the plugin's mapping table, both when an item is enchanted at
 * an enchanting table and when the remap command calls the static remap method. For each source
 * enchantment it asks getMap for targets and keeps the source unchanged when there are none.
 * Otherwise it replaces the source with the targets, so keeping the source needs a mapping that
 * lists it.
 */
package net.cyverio.EnchantmentMapper;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.enchantments.EnchantmentTarget;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.enchantment.EnchantItemEvent;

public class EnchantmentListener implements Listener {

	@EventHandler(priority = EventPriority.NORMAL)
	public void onEnchant(EnchantItemEvent event) {
		Map<Enchantment, Integer> newMap = remap(event.getEnchantsToAdd());
		// newMap is a separate map, so clearing the event's own map does not empty it; the event's
		// map is edited in place because it is the set the event applies.
		event.getEnchantsToAdd().clear();
		event.getEnchantsToAdd().putAll(newMap);
	}

	private static EnchantmentMapper getPlugin() {
		return (EnchantmentMapper) Bukkit.getServer().getPluginManager().getPlugin("EnchantmentMapper");
	}

	public static Map<Enchantment, Integer> remap(Map<Enchantment, Integer> enchantments) {
		HashMap<Enchantment, Integer> newMap = new HashMap<Enchantment, Integer>();
		for (Enchantment enchantment : enchantments.keySet()) {
			HashMap<Enchantment, Integer> enchantmentMap = getPlugin().getMap(
					enchantment, enchantments.get(enchantment));
			if (enchantmentMap == null) {
				newMap.put(enchantment, enchantments.get(enchantment));
				continue;
			}
			// When two sources map to the same target, the later put overwrites the earlier one,
			// and HashMap iteration order decides which is later.
			for (Enchantment newEnchantment : enchantmentMap.keySet()) {
				// -1 keeps the original level, 0 drops the enchantment
				Integer newLevel = enchantmentMap.get(newEnchantment);
				if (newLevel == -1) {
					newLevel = enchantments.get(enchantment);
				} else if (newLevel == 0) {
					continue;
				}
				// A target that fails this check is logged and left out, so the source enchantment
				// is dropped rather than kept.
				if (newEnchantment.getItemTarget() == EnchantmentTarget.ALL
						|| enchantment.getItemTarget() == newEnchantment.getItemTarget()) {
					newMap.put(newEnchantment, newLevel);
				} else {
					getPlugin().getLogger().warning("Enchantment " + enchantment.getName() + " can not be replaced with "
							+ newEnchantment.getName());
				}
			}
		}
		return newMap;
	}
}
