package gl.mc.MisterErwin.PRProtection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.Location;

public class PartCreator {

			/**
			 * Groups marks into axis-aligned rectangles on the X/Z plane, ignoring Y. Example:
			 * marks at x,z (0,0), (10,0), (10,5) give one part spanning x 0..10 and z 0..5.
			 */
			public static List<RegionPart> createParts(Location[] marks) {
				// For each mark, this sets a bit for each side where another mark shares its X or Z. 1
				// means greater X, 2 lower X, 4 greater Z, 8 lower Z; 16 is set later for marks
				// already used.
				Integer[] flags = new Integer[marks.length];
				Arrays.fill(flags, 0);
				for (int i = 0; i < marks.length; i++) {
					for (int j = i + 1; j < marks.length; j++) {
						int dirFlag = getDirFlag(marks[i], marks[j]);
						flags[i] |= dirFlag;
						// The other mark sees this one from the opposite side of the same axis.
						flags[j] |= invertFlagonAxis(dirFlag);
					}
				}
				List<int[]> sregions =  new ArrayList<int[]>();
				List<int[]> regions =  new ArrayList<int[]>();
				for (int i = 0; i < marks.length; i++) {
					// A mark already used as a corner never starts a new rectangle.
					if (isBitwiseIn(flags[i], 16))
						continue;
					int dir = 0;
					int secondIndex = -1;
					// Directions are tried in the order 1, 2, 4, 8, and dir keeps the last one
					// searched.
					if (isBitwiseIn(flags[i], 1)) 
						secondIndex = getLocinDir(i, marks, dir = 1);
					if (secondIndex == -1)
						if (isBitwiseIn(flags[i], 2)) 
						secondIndex = getLocinDir(i, marks, dir = 2);
					if (secondIndex == -1)
						if (isBitwiseIn(flags[i], 4)) 
						secondIndex = getLocinDir(i, marks, dir = 4);
					if (secondIndex == -1)
						if (isBitwiseIn(flags[i], 8)) 
						secondIndex = getLocinDir(i, marks, dir = 8);
					if (secondIndex != -1) {
						// The third mark must lie on the perpendicular line through the second, so
						// the second mark is the right-angle corner.
						int thirdIndex = getLocinDir(secondIndex, marks, nintyFlag(dir, true));
						if (thirdIndex == -1)
							thirdIndex = getLocinDir(secondIndex, marks, nintyFlag(dir, false));
						if (thirdIndex != -1) {
							
							//get the fourth point
							int x4 = -1;
							int z4 = -1;
							int y4 = -1;
							// When i and the second mark share Z, the third shares X with the
							// second, so the fourth corner takes X from i and Z from the third.
							// Otherwise it is the reverse.
							if (dir == 1 || dir == 2) {
								x4 = marks[i].getBlockX();
								z4 = marks[thirdIndex].getBlockZ();
								y4 = marks[i].getBlockY();
							} else {
								x4 = marks[thirdIndex].getBlockX();
								z4 = marks[i].getBlockZ();
								y4 = marks[i].getBlockY();
							}
							// i4 stays -1 when no mark equals the fourth corner's block location,
							// and the rectangle is still kept.
							int i4 = -1;
							if (y4 != -1) {
								Location fourth = marks[i].getWorld().getBlockAt(x4, y4, z4).getLocation();
								i4 = isInArray(marks, fourth);
							}
							
							int region[] = new int[] {i, secondIndex, thirdIndex, i4};
							//check if region (or mirrored region) is already in list
							if (regions.contains(region))
								continue;
							int[] sortedRegion = region.clone();
							Arrays.sort(sortedRegion);
							if (!(sregions.contains(sortedRegion))) {
								regions.add(region);
								sregions.add(sortedRegion);
								// Setting 16 retires these marks so later passes skip them.
								flags[i] |= 16;
								flags[secondIndex] |= 16;
								flags[thirdIndex] |= 16;
								if (i4 != -1) {
									flags[i4] |= 16;
								}
							} 

						}
					}
				}
				sregions.clear();
				sregions = null;

				//transform the data in regionpart class
				List<RegionPart> ret = new ArrayList<RegionPart> ();

				for (int[] e : regions) {
					// Entries 0 and 2 are opposite corners, so they alone bound the rectangle.
					ret.add(newRegionPart(marks[e[0]], marks[e[2]]));
				}
				regions.clear();
				regions = null;

				return ret;
			}

			private static RegionPart newRegionPart(Location a, Location c) {
				return new RegionPart(a.getBlockX(), c.getBlockX(), a.getBlockZ(), c.getBlockZ());
			}
			//returns the index of needle in all, or -1
			private static int isInArray(Location[] all, Location needle) {
				for (int i = 0; i < all.length; i++) {
					if (all[i].equals(needle))
						return i;
				}
				return -1;
			}
			//returns a direction perpendicular to f
			private static int nintyFlag(int f, boolean first) {
				if (f == 1 || f == 2)
					return first ? 4 : 8;
				return first? 1 : 2;
			}

			//returns the first other point on the same x or z line as cur, depending on dir
			private static int getLocinDir(int cur, Location[] all, int dir) {
				for (int i = 0; i < all.length; i++) {
					if (i == cur)
						continue;
					if (((dir == 1 || dir == 2) && (isAlongX(all[cur], all[i]))))
						return i;
					if (((dir == 4 || dir == 8) && (isAlongZ(all[cur], all[i]))))
						return i;
				}
				return -1;
			}
			// gets the direction in which b lies relative to a
			private static int getDirFlag(Location a, Location b) {
				if (isAlongX(a, b))
					return a.getBlockX() < b.getBlockX() ? 1 : 2;
				if (isAlongZ(a, b))
					return a.getBlockZ() < b.getBlockZ() ? 4 : 8;
				return 0;
			}
			//returns the opposite direction on the same axis
			private static int invertFlagonAxis(int flag) {
				if (flag == 1) return 2;
				if (flag == 2) return 1;
				if (flag == 4) return 8;
				if (flag == 8) return 4;
				// 0, meaning no shared axis, passes through unchanged.
				return flag;
			}

			private static boolean isBitwiseIn(int value, int mask) {
				if ((value & mask) == 0)
					return false;
				return true;
			}

			/**
			 * True when X matches, so the two points lie on a line parallel to the Z axis.
			 */
			private static boolean isAlongZ(Location first, Location second) {
				if (first.getBlockX() == second.getBlockX())
					return true;
				return false;
			}

			/**
			 * True when Z matches, so the two points lie on a line parallel to the X axis.
			 */
			private static boolean isAlongX(Location first, Location second) {
				if (first.getBlockZ() == second.getBlockZ())
					return true;
				return false;
			}



}
