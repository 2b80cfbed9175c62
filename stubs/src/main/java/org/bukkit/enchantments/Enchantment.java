// Stand-in for Bukkit's org.bukkit.enchantments.Enchantment: the game's enchantments by their API names.
package org.bukkit.enchantments;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Unlike Bukkit's abstract Enchantment, this class is concrete and has no level limits, conflict
 * checks or item checks, and its instances come only from the register calls in its static block.
 */
public class Enchantment {
	private static final Map<String, Enchantment> byName = new LinkedHashMap<String, Enchantment>();

	static {
		register(EnchantmentTarget.ARMOR, "PROTECTION_ENVIRONMENTAL", "PROTECTION_FIRE", "PROTECTION_EXPLOSIONS", "PROTECTION_PROJECTILE");
		register(EnchantmentTarget.ARMOR_FEET, "PROTECTION_FALL", "DEPTH_STRIDER", "FROST_WALKER");
		register(EnchantmentTarget.ARMOR_HEAD, "OXYGEN", "WATER_WORKER");
		register(EnchantmentTarget.ARMOR_TORSO, "THORNS");
		register(EnchantmentTarget.WEAPON, "DAMAGE_ALL", "DAMAGE_UNDEAD", "DAMAGE_ARTHROPODS", "KNOCKBACK", "FIRE_ASPECT", "LOOT_BONUS_MOBS");
		register(EnchantmentTarget.TOOL, "DIG_SPEED", "SILK_TOUCH", "LOOT_BONUS_BLOCKS");
		register(EnchantmentTarget.ALL, "DURABILITY", "MENDING");
		register(EnchantmentTarget.BOW, "ARROW_DAMAGE", "ARROW_KNOCKBACK", "ARROW_FIRE", "ARROW_INFINITE");
		register(EnchantmentTarget.FISHING_ROD, "LUCK", "LURE");
	}

	private final String name;
	private final EnchantmentTarget target;

	private Enchantment(String name, EnchantmentTarget target) {
		this.name = name;
		this.target = target;
	}

	private static void register(EnchantmentTarget target, String... names) {
		for (String name : names) {
			byName.put(name, new Enchantment(name, target));
		}
	}

	public static Enchantment getByName(String name) {
		return byName.get(name);
	}

	public static Enchantment[] values() {
		return byName.values().toArray(new Enchantment[byName.size()]);
	}

	public String getName() {
		return name;
	}

	public EnchantmentTarget getItemTarget() {
		return target;
	}

	/** By name, so that maps of enchantments iterate in the same order on every run. */
	@Override
	public int hashCode() {
		return name.hashCode();
	}
}
