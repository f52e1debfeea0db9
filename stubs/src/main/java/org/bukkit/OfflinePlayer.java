// Stand-in for the Bukkit API, written from what this plug-in calls.
package org.bukkit;

import java.util.UUID;

public interface OfflinePlayer {
	UUID getUniqueId();
}
