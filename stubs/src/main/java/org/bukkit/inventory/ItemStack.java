// Stand-in for Bukkit's org.bukkit.inventory.ItemStack: an item and its enchantments.
package org.bukkit.inventory;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.enchantments.Enchantment;

public class ItemStack {
	private final Map<Enchantment, Integer> enchantments = new LinkedHashMap<Enchantment, Integer>();

	/** A copy, as Bukkit gives. */
	public Map<Enchantment, Integer> getEnchantments() {
		// Bukkit returns a map that cannot be changed; this copy can.
		return new HashMap<Enchantment, Integer>(enchantments);
	}

	public void addUnsafeEnchantments(Map<Enchantment, Integer> enchantments) {
		this.enchantments.putAll(enchantments);
	}

	public int removeEnchantment(Enchantment enchantment) {
		Integer level = enchantments.remove(enchantment);
		return level == null ? 0 : level;
	}
}
