// Stand-in for Bukkit's org.bukkit.enchantments.EnchantmentTarget: the item types an enchantment applies to.
package org.bukkit.enchantments;

public enum EnchantmentTarget {
	ALL, ARMOR, ARMOR_FEET, ARMOR_LEGS, ARMOR_TORSO, ARMOR_HEAD, WEAPON, TOOL, BOW, FISHING_ROD
}
