// Stand-in for Bukkit's org.bukkit.Bukkit: holds the one running server.
package org.bukkit;

public final class Bukkit {
	private static Server server;

	private Bukkit() {
	}

	public static Server getServer() {
		return server;
	}

	/**
	 * Bukkit throws if a server is already set; this replaces it.
	 */
	public static void setServer(Server server) {
		Bukkit.server = server;
	}
}
