// Stand-in for the Bukkit API, written from what this plug-in calls.
package org.bukkit;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.plugin.PluginManager;

public final class Bukkit {
	static final Map<String, Player> players = new LinkedHashMap<>();
	private static final PluginManager pluginManager = new PluginManager();

	public static Collection<Player> getOnlinePlayers() {
		return players.values();
	}

	public static PluginManager getPluginManager() {
		return pluginManager;
	}

	// Offline-mode servers derive a player's UUID from his name alone.
	public static OfflinePlayer getOfflinePlayer(String name) {
		return () -> UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
	}

	public static boolean dispatchCommand(CommandSender sender, String commandLine) {
		String[] words = commandLine.split(" ");
		PluginCommand command = StandInServer.plugin.getCommand(words[0]);
		if (command == null || command.getExecutor() == null)
			return false;
		// Gives the executor's result, where Bukkit gives true for any known command.
		return command.getExecutor().onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
	}

	public static Inventory createInventory(Player owner, int size, String title) {
		// The owner is ignored, where Bukkit makes it the inventory's holder.
		return new Inventory(size, title);
	}
}
