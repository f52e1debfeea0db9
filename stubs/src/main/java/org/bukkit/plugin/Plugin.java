// Stand-in for the Bukkit API, written from what this plug-in calls.
package org.bukkit.plugin;

import java.io.File;

public interface Plugin {
	File getDataFolder();

	void onEnable();

	void onDisable();
}
