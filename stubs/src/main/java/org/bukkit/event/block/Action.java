// Stand-in for the Bukkit API, written from what this plug-in calls.
package org.bukkit.event.block;

public enum Action {
	RIGHT_CLICK_BLOCK
}
