// Stand-in for the Bukkit API, written from what this plug-in calls.
package org.bukkit.event.entity;

import org.bukkit.Location;
import org.bukkit.event.CancellableEvent;

public class EntityExplodeEvent extends CancellableEvent {
	private final Location location;

	public EntityExplodeEvent(Location location) {
		this.location = location;
	}

	public Location getLocation() {
		return location;
	}
}
