// Stand-in for Bukkit's org.bukkit.event.enchantment.EnchantItemEvent: the enchantments a table is about to apply.
package org.bukkit.event.enchantment;

import java.util.Map;

import org.bukkit.enchantments.Enchantment;
import org.bukkit.event.Event;

/**
 * Unlike Bukkit's, this event carries no item and cannot be cancelled.
 */
public class EnchantItemEvent extends Event {
	private final Map<Enchantment, Integer> enchants;

	public EnchantItemEvent(Map<Enchantment, Integer> enchants) {
		this.enchants = enchants;
	}

	/** The live map: what it holds after the event is what the item gets. */
	public Map<Enchantment, Integer> getEnchantsToAdd() {
		return enchants;
	}
}
