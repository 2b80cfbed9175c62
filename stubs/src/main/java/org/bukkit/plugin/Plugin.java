// Stand-in for Bukkit's org.bukkit.plugin.Plugin: what the server calls on a plug-in.
package org.bukkit.plugin;

/**
 * Declares only the enable and disable hooks, unlike Bukkit's much larger Plugin.
 */
public interface Plugin {
	void onEnable();

	void onDisable();
}
