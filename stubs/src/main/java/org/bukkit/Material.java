// Stand-in for the Bukkit API, written from what this plug-in calls.
package org.bukkit;

public enum Material {
	AIR, STONE, STICK, BLAZE_ROD, REDSTONE_TORCH_ON, REDSTONE_TORCH_OFF, LAPIS_BLOCK, SMOOTH_BRICK, WOOL, INK_SACK, REDSTONE_BLOCK;

	public static Material getMaterial(String name) {
		try {
			return valueOf(name);
		} catch (IllegalArgumentException | NullPointerException e) {
			return null;
		}
	}
}
