package gl.mc.MisterErwin.PRProtection;

import org.bukkit.Location;

//rectangle stored in location array as [x1,x2,z1,z2]
public class RegionPart {
	private int[] locs;
	
	public RegionPart(int[] plocs) {
		locs = plocs;
	}
	
	public RegionPart(int X1, int X2, int Z1, int Z2) {
		locs = new int[] {X1, X2, Z1, Z2};
	}
	//checks whether this location is inside this part
	public boolean contains(Location l) {
		// Bounds are inclusive and may be given in either order.
		if (
		((l.getBlockX() >= Math.min(locs[0], locs[1])) && (l.getBlockX() <= Math.max(locs[0], locs[1]))) &&
		((l.getBlockZ() >= Math.min(locs[2], locs[3])) && (l.getBlockZ() <= Math.max(locs[2], locs[3])))
		) {
			return true;
		}
		return false;
	}
	
	public void destroy() {
		locs = null;
	}
	
	/**
	 * Returns the stored array itself, which is null after destroy.
	 */
	public int[] getLocs() {return locs;}
}
