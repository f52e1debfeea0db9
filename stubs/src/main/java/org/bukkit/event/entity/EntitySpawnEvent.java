// Stand-in for the Bukkit API, written from what this plug-in calls.
package org.bukkit.event.entity;

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.event.CancellableEvent;

public class EntitySpawnEvent extends CancellableEvent {
	private final Entity entity;

	public EntitySpawnEvent(Entity entity) {
		this.entity = entity;
	}

	public Location getLocation() {
		return entity.getLocation();
	}

	public EntityType getEntityType() {
		return entity.getType();
	}
}
