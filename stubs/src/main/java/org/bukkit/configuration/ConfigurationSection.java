// Stand-in for Bukkit's org.bukkit.configuration.ConfigurationSection: only what the plug-in calls.
package org.bukkit.configuration;

import java.util.Set;

public interface ConfigurationSection {
	Set<String> getKeys(boolean deep);

	Object get(String path);

	int getInt(String path);

	ConfigurationSection getConfigurationSection(String path);

	void set(String path, Object value);
}
