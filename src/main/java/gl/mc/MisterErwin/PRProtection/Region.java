package gl.mc.MisterErwin.PRProtection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.World;

public class Region {
	private int ID;
	private List<RegionPart> parts;
	private int owner;
	private List<Integer> players;
	/**
	 * Bit set built from the F_ constants below.
	 */
	private short flags;
	public final static short F_ALLOW_BUILD = 1;
	public final static short F_PLAYER_ENTRY = 2;
	public final static short F_MOB_SPAWNING = 4;
	public final static short F_PVP = 8;
	public final static short F_MOB_GRIEFING = 16;
	
	public Region(int pID, int powner, List<RegionPart> pparts, short pflags) {
		ID = pID;
		owner = powner;
		// The list is kept as passed, so addPart also adds to the caller's list.
		parts = pparts;
		flags = pflags;
		players = new ArrayList<Integer>();
	}
	
	public Region(int pID, int powner, List<RegionPart> pparts) {
		this(pID, powner, pparts, (short) 0);
	}

	public Region(int pID, int powner, short pflags) {
		this(pID, powner, new ArrayList<RegionPart>(), pflags);
	}

	public Region(int pID, int powner) {
		this(pID, powner, new ArrayList<RegionPart>(), (short) 0);
	}
	
	public void addPart(RegionPart p) {
		parts.add(p);
	}
	
	public void addFlag(short flag) {
		// Adds rather than sets bits, so it expects a flag not already set: adding 8 to 8 gives
		// 16, which is F_MOB_GRIEFING.
		flags += flag;
	}
	//check if the flag is set for this region
	public boolean getFlag(short f) {
		if ((flags & f) == 0)
			return false;
		return true;
	}
	
	public int getFlags() {
		return flags;
	}

	/**
	 * Afterwards parts is null, so contains, getCorners and addPart throw, while players is left
	 * as it was.
	 */
	public void destroy() {
		for (RegionPart rp : parts) {
			rp.destroy();
			rp = null;
		}
		parts.clear();
		parts = null;
		owner = 0;
		flags = 0;
		
	}
	
	public void addPlayer(int i) {
		players.add(i);
	}

	public void removePlayer(int i) {
		players.removeAll(Collections.singleton(i));
	}

	public boolean hasPlayer(int i) {
		return players.contains(i);
	}
	
	public int getOwner() {
		return owner;
	}
	//returns true if the player is the owner, a member, or building is allowed for everyone
	public boolean isAllowed(int playerID) {
		if (((owner == playerID)) || (getFlag(F_ALLOW_BUILD)))
			return true;
		return players.contains(playerID);
	}
	//returns true if this location is inside the region
	public boolean contains(Location loc) {
		// With no parts, no location counts as inside.
		for (RegionPart rp : parts) {
			if (rp.contains(loc))
				return true;
		}
		return false;
	}
	/*
	 * finds all corners spanned by the parts
	 */
	public List<Location> getCorners(World w) {
		// Gives four corners per part at Y 0, so a corner shared by two parts appears more than
		// once.
		List<Location> corners = new ArrayList<Location>();
		for (RegionPart rp : parts) {
			corners.add(new Location(w, rp.getLocs()[0], 0, rp.getLocs()[2]));
			corners.add(new Location(w, rp.getLocs()[0], 0, rp.getLocs()[3]));
			corners.add(new Location(w, rp.getLocs()[1], 0, rp.getLocs()[2]));
			corners.add(new Location(w, rp.getLocs()[1], 0, rp.getLocs()[3]));
		}
		return corners;
	}
	public int getID() {return ID;}
}
