// Stand-in for the Bukkit API, written from what this plug-in calls.
package org.bukkit.entity;

public enum EntityType {
	PLAYER, ZOMBIE, CREEPER, PIG, ARROW
}
