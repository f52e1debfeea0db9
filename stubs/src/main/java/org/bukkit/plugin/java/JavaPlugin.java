// Stand-in for the Bukkit API, written from what this plug-in calls.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {
	private String name;
	private File dataFolder;
	private FileConfiguration config;
	private final Map<String, PluginCommand> commands = new HashMap<>();

	// Called by the stand-in server with what plugin.yml says.
	public final void init(String name, File dataFolder, Iterable<String> commandNames) {
		this.name = name;
		this.dataFolder = dataFolder;
		for (String c : commandNames)
			commands.put(c.toLowerCase(), new PluginCommand(c));
	}

	@Override
	public void onEnable() {
	}

	@Override
	public void onDisable() {
	}

	public FileConfiguration getConfig() {
		if (config == null)
			config = new FileConfiguration(new File(dataFolder, "config.yml"));
		return config;
	}

	public void saveConfig() {
		try {
			getConfig().save();
		} catch (IOException e) {
			getLogger().log(Level.SEVERE, "Could not save config.yml", e);
		}
	}

	public Logger getLogger() {
		// A plain named java.util.logging logger; Bukkit's PluginLogger also prefixes each message
		// with the plug-in name.
		return Logger.getLogger(name);
	}

	public PluginCommand getCommand(String name) {
		return commands.get(name.toLowerCase());
	}

	@Override
	public File getDataFolder() {
		return dataFolder;
	}
}
