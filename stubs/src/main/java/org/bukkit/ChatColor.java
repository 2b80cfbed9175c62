// Stand-in for Bukkit's org.bukkit.ChatColor: the colours the plug-in uses, written as a section sign and a code.
package org.bukkit;

public enum ChatColor {
	/**
	 * Bukkit has many more colours and formats.
	 */
	RED('c'), GOLD('6'), GREEN('a');

	private final char code;

	ChatColor(char code) {
		this.code = code;
	}

	@Override
	public String toString() {
		return "\u00A7" + code;
	}
}
