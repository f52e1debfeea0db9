// Stand-in for the Bukkit API, written from what this plug-in calls.
package org.bukkit.event.entity;

import org.bukkit.block.Block;
import org.bukkit.event.CancellableEvent;

public class EntityChangeBlockEvent extends CancellableEvent {
	private final Block block;

	public EntityChangeBlockEvent(Block block) {
		this.block = block;
	}

	public Block getBlock() {
		return block;
	}
}
