// Stand-in for the Bukkit API, written from what this plug-in calls.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;

public class CreatureSpawnEvent extends EntitySpawnEvent {
	public CreatureSpawnEvent(Entity entity) {
		super(entity);
	}
}
