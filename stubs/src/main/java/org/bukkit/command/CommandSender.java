// Stand-in for the Bukkit API, written from what this plug-in calls.
package org.bukkit.command;

public interface CommandSender {
	void sendMessage(String message);
}
