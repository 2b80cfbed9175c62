// Stand-in for Bukkit's org.bukkit.plugin.java.JavaPlugin: a plug-in with its server, logger and config.yml.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {
	private Server server;
	private File configFile;
	private Logger logger;
	private FileConfiguration config;

	/** Called by the server before onEnable. */
	public final void init(Server server, String name, File dataFolder) {
		this.server = server;
		this.configFile = new File(dataFolder, "config.yml");
		// Plain named Logger, unlike Bukkit, which gives a prefixing PluginLogger.
		this.logger = Logger.getLogger(name);
	}

	public Server getServer() {
		return server;
	}

	public Logger getLogger() {
		return logger;
	}

	/** Loads config.yml the first time; empty when there is none. */
	public FileConfiguration getConfig() {
		if (config == null) {
			reloadConfig();
		}
		return config;
	}

	public void reloadConfig() {
		// Unlike Bukkit, defaults from the jar's config.yml are never applied.
		config = new FileConfiguration();
		if (!configFile.exists()) {
			return;
		}
		try {
			config.load(configFile);
		} catch (IOException e) {
			logger.log(Level.SEVERE, "Could not load " + configFile, e);
		}
	}

	public void saveConfig() {
		try {
			getConfig().save(configFile);
		} catch (IOException e) {
			logger.log(Level.SEVERE, "Could not save " + configFile, e);
		}
	}

	@Override
	public void onEnable() {
	}

	@Override
	public void onDisable() {
	}
}
