// Stand-in for Bukkit's org.bukkit.command.CommandSender: only what the plug-in calls.
package org.bukkit.command;

public interface CommandSender {
	void sendMessage(String message);

	void sendMessage(String[] messages);

	boolean hasPermission(String name);

	String getName();
}
