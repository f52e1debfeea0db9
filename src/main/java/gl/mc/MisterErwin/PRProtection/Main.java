/*
 * Lets players mark protected areas by building marker towers and right-clicking them with a
 * configured rod, keeps the resulting regions in memory, and enforces each region's flags and
 * member list through Bukkit event listeners and the /prp command. onEnable reads the config,
 * opens a SQLite or MySQL database, creates and loads the three prp_ tables into the regions map
 * and the player ID maps, registers players already online, then registers the listeners and the
 * command. During play every protection check goes through getRegionByBlock, which scans only the
 * in-memory regions, so the database is read at startup and written only when regions, members or
 * flags change. Players are keyed by UUID string when useUUIDs is set and by name otherwise, and
 * each key maps to the integer ID that regions store as owner and member. onDisable closes the
 * connection and empties these caches.
 */
package gl.mc.MisterErwin.PRProtection;

import gl.mc.MisterErwin.PRProtection.GUI.InvUtils;
import gl.mc.MisterErwin.PRProtection.GUI.ndIconMenu;
import gl.mc.MisterErwin.PRProtection.GUI.ndIconMenuManager;

import husky.Database;
import husky.mysql.MySQL;
import husky.sqlite.SQLite;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.entity.EntityChangeBlockEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.entity.EntitySpawnEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin {

	/**
	 * Chosen in onEnable from db.type and set to null in onDisable; every query in this class
	 * borrows its connection.
	 */
	Database db;

	/**
	 * Held item type that acts as the marking rod. Material.getMaterial returns null for an
	 * unknown name, and then no held item matches.
	 */
	Material mat;

	ndIconMenuManager imm;

	/**
	 * Regions keyed by their prp_regions ID; this map, not the database, answers every lookup
	 * during play.
	 */
	private Map<Integer, Region> regions = new HashMap<Integer, Region>();
	/**
	 * Player key (UUID string or name, depending on useUUIDs) to the integer ID taken from that
	 * player's RID 0 row in prp_players.
	 */
	private Map<String, Integer> player_int_reg;
	/**
	 * Reverse of player_int_reg, filled at the same two places.
	 */
	private Map<Integer, String> int_player_reg;
	/**
	 * UUID string to current name; filled on join only when useUUIDs is set, and entries are
	 * dropped again on quit.
	 */
	private Map<String, String> UUID_player_reg;
	/**
	 * Current name to UUID string, the lookup getPlayerName tries first.
	 */
	private Map<String, String> player_UUID_reg; // This has only player_UUID !!
													// We ONLY use it for online
													// player's

	private Map<String, Location[]> creators = new HashMap<String, Location[]>(); // Creator
																					// cache

	public static boolean useUUIDs;

	/**
	 * Message sent when a break is refused, with & colour codes already translated.
	 */
	private String noperm;

	/**
	 * Flag value written into every new region row and Region object.
	 */
	private short defaultflag;

	/**
	 * The clear calls sit in a try so that an exception from a map that was never created does not
	 * stop the fields from being nulled and the menus from being closed.
	 */
	@Override
	public void onDisable() {
		if (db != null) {
			try {
				db.closeConnection();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		db = null;
		unloadRegions();
		try {
			creators.clear();
			player_int_reg.clear();
			int_player_reg.clear();
			UUID_player_reg.clear();
			player_UUID_reg.clear();
		} catch (Exception e) {

		}
		player_int_reg = null;
		int_player_reg = null;
		UUID_player_reg = null;
		player_UUID_reg = null;
		imm.closeall();
		imm = null;
	}

	@Override
	public void onEnable() {
		// addDefault with copyDefaults(true) followed by saveConfig writes any missing key to the
		// config file while keeping values already there.
		getConfig().addDefault("db.path", "prprotection.db");
		getConfig().addDefault("db.type", "sqlite");
		getConfig().addDefault("db.hostname", "for_SQL");
		getConfig().addDefault("db.port", 13306);
		getConfig().addDefault("db.database", "for_SQL");
		getConfig().addDefault("db.username", "for_SQL");
		getConfig().addDefault("db.password", "for_SQL");
		getConfig().addDefault("rod.material", Material.BLAZE_ROD.name());
		getConfig().addDefault("useUUIDs", true);
		getConfig().addDefault("notallowed",
				"&cYou are not allowed to break blocks in this region");
		getConfig().addDefault("flags.default", (short) 30);
		getConfig().options().copyDefaults(true);
		saveConfig();

		// The rod must be given as a Material enum name, matching the BLAZE_ROD default written
		// above.
		mat = Material.getMaterial(getConfig().getString("rod.material"));
		useUUIDs = getConfig().getBoolean("useUUIDs");
		noperm = ChatColor.translateAlternateColorCodes('&',
				getConfig().getString("notallowed"));
		player_int_reg = new HashMap<>();
		int_player_reg = new HashMap<>();
		UUID_player_reg = new HashMap<>();
		player_UUID_reg = new HashMap<>();
		// Falls back to 30 if the key is absent; the int is narrowed to short, the type Region
		// takes.
		defaultflag = (short) getConfig().getInt("flags.default", 30);
		// Any db.type other than "mysql" (case-insensitive) selects SQLite at db.path; the port is
		// handed to MySQL as a string.
		if (getConfig().getString("db.type").equalsIgnoreCase("mysql")) {
			db = new MySQL(this, getConfig().getString("db.hostname"),
					getConfig().getString("db.port"),
					getConfig().getString("db.database"),
					getConfig().getString("db.username"),
					getConfig().getString("db.password"));
		} else {
			db = new SQLite(this, getConfig().getString("db.path",
					"prprotection.db"));
		}
		// A failed open is only printed; the table calls below then run against whatever
		// connection the database object returns.
		try {
			db.openConnection();
		} catch (ClassNotFoundException | SQLException e) {
			e.printStackTrace();
		}
		imm = new ndIconMenuManager(this);

		// Tables are created before they are loaded so the SELECTs find them. If either call
		// throws, regions stays the empty map the field started with.
		try {
			setupTables();
			loadTables();
		} catch (SQLException e1) {
			e1.printStackTrace();
		}

		// Players already online, as after a reload, get no join event, so they are registered
		// here to have IDs before any check needs one.
		for (Player p : Bukkit.getOnlinePlayers()) {
			handleJoin(p);
		}

		try {
			// Class.forName throws when the server lacks EntitySpawnEvent; the catch then
			// registers the same spawn rule on CreatureSpawnEvent.
			Class.forName("org.bukkit.event.entity.EntitySpawnEvent");
			Bukkit.getPluginManager().registerEvents(new Listener() {
				@EventHandler
				public void onMobSpawn(EntitySpawnEvent e) {
					Region r = getRegionByBlock(e.getLocation());
					if (r == null)
						return;
					// Players are never blocked by the mob spawning flag.
					if (e.getEntityType().equals(EntityType.PLAYER))
						return;
					// Spawns of any non-player entity inside a region whose mob spawning flag is
					// false are cancelled.
					if (!r.getFlag(Region.F_MOB_SPAWNING)) {
						e.setCancelled(true);
						return;
					}
				}
			}, this);
		} catch (Exception e) {
			getLogger().info(
					"EntitySpawnEvent class not found, using CreatureSpawnEvent");
			Bukkit.getPluginManager().registerEvents(new Listener() {
				@EventHandler
				public void onMobSpawn(CreatureSpawnEvent e) {
					Region r = getRegionByBlock(e.getLocation());
					if (r == null)
						return;
					if (e.getEntityType().equals(EntityType.PLAYER))
						return;
					if (!r.getFlag(Region.F_MOB_SPAWNING)) {
						e.setCancelled(true);
						return;
					}
				}
			}, this);
		}

		Bukkit.getPluginManager().registerEvents(new Listener() {
			@EventHandler
			public void onPlayerJoin(PlayerJoinEvent e) {
				handleJoin(e.getPlayer());
			}

			@EventHandler
			public void onDisc(PlayerQuitEvent e) {
				// Only the rod cache and the name/UUID maps are dropped; player_int_reg keeps the
				// player's ID, so a later rejoin reuses it.
				if (creators.containsKey(e.getPlayer().getName()))
					creators.remove(e.getPlayer().getName());
				if (player_UUID_reg.containsKey(e.getPlayer().getName())) {
					if (UUID_player_reg.containsValue(e.getPlayer().getName()))
						UUID_player_reg.remove(player_UUID_reg.get(e.getPlayer()
								.getName()));
					player_UUID_reg.remove(e.getPlayer().getName());
				}
			}

			@EventHandler
			public void onBlockBreak(BlockBreakEvent e) {
				// An event another plugin already cancelled is left alone, so no refusal message
				// is sent for it.
				if (e.isCancelled())
					return;
				Region r = getRegionByBlock(e.getBlock().getLocation());
				if (r == null)
					return;
				// Operators skip the member check; everyone else needs r.isAllowed to accept their
				// integer ID.
				if (!e.getPlayer().isOp())
					if (!r.isAllowed(getPlayerID(e.getPlayer()))) {
						e.setCancelled(true);
						e.getPlayer().sendMessage(noperm);
						return;
					}
				
				Block b = e.getBlock();
				// && binds tighter than ||, so the data value 3 test applies only to SMOOTH_BRICK.
				// Only X and Z are compared against the corners, so any block of these types in a
				// corner column, at any height, is protected.
				if(b.getType().equals(Material.REDSTONE_TORCH_ON) || b.getType().equals(Material.REDSTONE_TORCH_OFF)
						|| b.getType().equals(Material.LAPIS_BLOCK) || b.getType().equals(Material.SMOOTH_BRICK) && b.getData() == 3) {
					List<Location> c = r.getCorners(b.getWorld());
					for(Location l:c) {
						if(l.getBlockX() == b.getX() && l.getBlockZ() == b.getZ()) {
							e.setCancelled(true);
							e.getPlayer().sendMessage(ChatColor.GOLD+"Please destroy a region via the GUI!");
							return;
						}
					}
					
				}
			}
			
			@EventHandler
			public void onPVP(EntityDamageByEntityEvent e) {
				// Only damage to players is checked, and only from a player or a projectile whose
				// shooter is a player.
				if(!(e.getEntity() instanceof Player))
					return;
				if(e.getDamager() == null)
					return;
				// Only players, or projectiles shot by players, count as attackers. If the region
				// at either the attacker's or the victim's location denies F_PVP, the hit is
				// cancelled.
				if(!(e.getDamager() instanceof Player) && !(e.getDamager() instanceof Projectile && ((Projectile)e.getDamager()).getShooter() instanceof Player)) 
					return;
				// For a projectile the projectile's own location is tested, not the shooter's. The
				// attacker's spot is checked before the victim's, and a denying region at either
				// one cancels the hit.
				Region r = getRegionByBlock(e.getDamager().getLocation());
				if(r != null && !r.getFlag(Region.F_PVP)) {
					e.setCancelled(true);
					return;
				}
				r = getRegionByBlock(e.getEntity().getLocation());
				if(r != null && !r.getFlag(Region.F_PVP)) {
					e.setCancelled(true);
					return;
				}
			}

			@EventHandler
			public void onBlockGriefing(EntityExplodeEvent e) {
				// Only the explosion's own location is tested, so the whole explosion is allowed
				// or cancelled by the region at that point.
				Region r = getRegionByBlock(e.getLocation());
				if (r == null)
					return;
				if (!r.getFlag(Region.F_MOB_GRIEFING)) {
					e.setCancelled(true);
					return;
				}
			}

			@EventHandler
			public void onBlockGriefing(EntityChangeBlockEvent e) {
				Region r = getRegionByBlock(e.getBlock().getLocation());
				if (r == null)
					return;
				if (!r.getFlag(Region.F_MOB_GRIEFING)) {
					e.setCancelled(true);
					return;
				}
			}

			@EventHandler
			public void onPlayerInteract(PlayerInteractEvent e) {
				// Builds a list of marks per player in creators. A sneaking click with the rod
				// clears an existing list; a right click on a tower top starts a list, extends it
				// with a mark in line with the previous one, or, once four or more marks exist,
				// clicking the last mark again creates the region.
				if (e.getItem() == null)
					return;
				if (e.getItem().getType().equals(mat)) {
					// A sneaking player with no cache falls through to the normal marking steps
					// below.
					if (e.getPlayer().isSneaking()
							&& creators.containsKey(e.getPlayer().getName())) {
						creators.remove(e.getPlayer().getName());
						e.getPlayer().sendMessage(
								ChatColor.GRAY + "Cleared your cache");
						return;
					}
					// Start working with the rod
					if (e.getAction() != Action.RIGHT_CLICK_BLOCK)
						return;
					if (!checkTower(e.getClickedBlock()))
						return;
					String n = e.getPlayer().getName();
					if (creators.containsKey(n)) {
						Location[] c = creators.get(n);
						Location now = e.getClickedBlock().getLocation();
						// Closing step. Example with marks (0,0), (0,10), (10,10), (10,0):
						// clicking (10,0) again gives four marks, and its Z of 0 equals the first
						// mark's Z, so the region is created.
						if (c.length >= 4 && c[c.length - 1].equals(now)) {
							// Check if we are still straight
							Location first = c[0];
							if (now.getBlockX() == first.getBlockX()
									|| now.getBlockZ() == first.getBlockZ()) {
								// Creating Region now
								try {
									createRegion(e.getPlayer(), c);
								} catch (SQLException e1) {
									e1.printStackTrace();
									e.getPlayer().sendMessage(
											ChatColor.RED + "An error occured");
								}
								// The cache is removed after any attempt, including one
								// createRegion refused or one that threw, so the player starts
								// again from a first mark.
								creators.remove(n);
							} else {
								e.getPlayer()
										.sendMessage(
												ChatColor.GRAY
														+ "Marks must be in a straight line (Can't find first mark)!");
							}
							return;
						}
						// A new mark must share X or Z with the previous mark, so consecutive
						// marks form axis-aligned edges.
						Location last = c[c.length - 1];
						if (now.getBlockX() == last.getBlockX()
								|| now.getBlockZ() == last.getBlockZ()) {
							// Recognized as Tower
							for (Location l : c) {
								if (l.equals(now)) {
									e.getPlayer().sendMessage(
											ChatColor.GRAY
													+ "You have already added this mark!");
									return;
								}
							}
							// Arrays are fixed-size, so the mark list grows by copying into an
							// array one longer and storing it back in the map.
							Location[] nc = new Location[c.length + 1];
							System.arraycopy(c, 0, nc, 0, c.length);
							nc[c.length] = now;
							creators.put(n, nc);
							e.getPlayer().sendMessage(
									ChatColor.GRAY
											+ "Added mark to your cache");
							if (nc.length >= 4)
								e.getPlayer()
										.sendMessage(
												ChatColor.GRAY
														+ "Click the mark again to create a region");
						} else {
							// Region is not straight anymore.
							e.getPlayer().sendMessage(
									ChatColor.GRAY
											+ "Towers must be in a straight line!");
						}

					} else {
						// Let's create the creator
						creators.put(n, new Location[] { e.getClickedBlock()
								.getLocation() });
						e.getPlayer().sendMessage(
								ChatColor.GRAY + "Created your PRProtection cache!");
					}
				}
			}
		}, this);

		// Each argument form is tested in its own if block, and only the block whose first
		// argument matches acts. With no arguments a player gets the GUI. A single add or rem only
		// prints usage, which is what the GUI's buttons trigger.
		getCommand("prp").setExecutor(new CommandExecutor() {
			@Override
			public boolean onCommand(CommandSender sender, Command cmd,
					String label, String[] args) {
				if (args.length == 0) {
					if (sender instanceof Player)
						GUI((Player) sender);
				}
				if (args.length == 1) {
					if (args[0].equalsIgnoreCase("add"))
						sender.sendMessage(ChatColor.GRAY + "Usage: /"
								+ cmd.getName() + " add <playername>");
				} else if (args.length == 2) {
					if (args[0].equalsIgnoreCase("add")) {
						// Converts the typed name to the player key; the player must have an ID
						// row, which handleJoin creates on first join.
						String on = getPlayerName(args[1]);
						if (!player_int_reg.containsKey(on)) {
							sender.sendMessage(ChatColor.RED
									+ "Sorry, but that player never joined!");
							return true;
						}
						Player p = (Player) sender;
						Region r = getRegionByBlock(p.getLocation());
						if (r == null) {
							p.sendMessage(ChatColor.RED
									+ "Sorry, but this is not a region!");
							return true;
						}
						// Owner and sender are compared by integer player ID.
						if (r.getOwner() != getPlayerID(p)) {
							p.sendMessage(ChatColor.RED
									+ "Sorry, but this is not your region!");
							return true;
						}
						int n = getPlayerID(on);
						// Membership goes into memory before the insert and stays there if the
						// insert fails. It is stored in prp_players with the region's ID as RID,
						// unlike the RID 0 identity rows.
						r.addPlayer(n);
						String sql = "INSERT INTO `prp_players` (`ID`, `UUID`, `RID`) VALUES (NULL, ?, '"
								+ r.getID() + "')";
						try {
							PreparedStatement ps = db.getConnection()
									.prepareStatement(sql);
							ps.setString(1, on);
							ps.executeUpdate();
							sender.sendMessage(ChatColor.GREEN + "Added "
									+ args[1]);
						} catch (SQLException e) {
							sender.sendMessage(ChatColor.RED
									+ "An error occured");
							e.printStackTrace();
						}
					}
				}

				if (args.length == 1) {
					if (args[0].equalsIgnoreCase("rem"))
						sender.sendMessage(ChatColor.GRAY + "Usage: /"
								+ cmd.getName() + " rem <playername>");
				} else if (args.length == 2) {
					if (args[0].equalsIgnoreCase("rem")) {
						String on = getPlayerName(args[1]);
						if (!player_int_reg.containsKey(on)) {
							sender.sendMessage(ChatColor.RED
									+ "Sorry, but that player never joined!");
							return true;
						}
						Player p = (Player) sender;
						Region r = getRegionByBlock(p.getLocation());
						if (r == null) {
							p.sendMessage(ChatColor.RED
									+ "Sorry, but this is not a region!");
							return true;
						}
						if (r.getOwner() != getPlayerID(p)) {
							p.sendMessage(ChatColor.RED
									+ "Sorry, but this is not your region!");
							return true;
						}
						int n = getPlayerID(on);
						// Unlike add, the in-memory removal happens only after the DELETE
						// succeeds, and a player who is not a member is refused first.
						if(!r.hasPlayer(n)) {
							p.sendMessage(ChatColor.RED+"Sorry, but that player has no rights in this region!");
							return true;
						}
						// Removes every membership row this key has in the region.
						String sql = "DELETE FROM  `prp_players` WHERE UUID = ? AND RID = '"+r.getID()+"'";
						try {
							PreparedStatement ps = db.getConnection()
									.prepareStatement(sql);
							ps.setString(1, on);
							ps.executeUpdate();
							r.removePlayer(n);
							sender.sendMessage(ChatColor.GREEN + "Removed "
									+ args[1]);
						} catch (SQLException e) {
							sender.sendMessage(ChatColor.RED
									+ "An error occured");
							e.printStackTrace();
						}
					}
				}

				if (args.length == 1) {
					if (args[0].equalsIgnoreCase("delete")) {
						Player p = (Player) sender;
						Region r = getRegionByBlock(p.getLocation());
						if (r == null) {
							p.sendMessage(ChatColor.RED
									+ "Sorry, but this is not a region!");
							return true;
						}
						if (r.getOwner() != getPlayerID(p)) {
							p.sendMessage(ChatColor.RED
									+ "Sorry, but this is not your region!");
							return true;
						}
						try {
							// The region leaves the map before the deletes run; members, parts and
							// then the region row are deleted, and r.destroy follows only when all
							// three succeed.
							regions.remove(r.getID());
							Statement s = db.getConnection().createStatement();
							String sql = "DELETE FROM `prp_players` WHERE RID = '" + r.getID() +"'";
							s.executeUpdate(sql);
							sql = "DELETE FROM `prp_regionparts` WHERE RID = '" + r.getID() +"'";
							s.executeUpdate(sql);
							sql = "DELETE FROM `prp_regions` WHERE ID = '" + r.getID() +"'";
							s.executeUpdate(sql);
							r.destroy();
							sender.sendMessage(ChatColor.GOLD+"Deleted region "+r.getID());
						} catch (SQLException e) {
							sender.sendMessage(ChatColor.RED+"An error occured");
							e.printStackTrace();
						}
					}
				}
				
				if (args.length == 2) {
					if (args[0].equalsIgnoreCase("flag")) {
						Player p = (Player) sender;
						Region r = getRegionByBlock(p.getLocation());
						if (r == null) {
							p.sendMessage(ChatColor.RED
									+ "Sorry, but this is not a region!");
							return true;
						}
						if (r.getOwner() != getPlayerID(p)) {
							p.sendMessage(ChatColor.RED
									+ "Sorry, but this is not your region!");
							return true;
						}
						// Names must match a constant name exactly, case included; -1 marks a name
						// that matched none.
						short flag = -1;
						if(args[1].equals("F_ALLOW_BUILD")) 
							flag = Region.F_ALLOW_BUILD;
						else if(args[1].equals("F_PLAYER_ENTRY"))
							flag = Region.F_PLAYER_ENTRY;
						else if(args[1].equals("F_MOB_SPAWNING"))
							flag = Region.F_MOB_SPAWNING;
						else if(args[1].equals("F_PVP"))
							flag = Region.F_PVP;
						else if(args[1].equals("F_MOB_GRIEFING"))
							flag = Region.F_MOB_GRIEFING;
						if(flag == -1) {
							p.sendMessage(ChatColor.RED+"Flag not found!");
							return true;
						}
						// When the flag currently reads true, addFlag is passed the negated
						// constant, otherwise the constant itself; the value getFlags then returns
						// is written to prp_regions.flags.
						if(r.getFlag(flag))
							r.addFlag((short) (flag * -1));
						else 
							r.addFlag(flag);
						try {
							Statement s = db.getConnection()
									.createStatement();
							String sql = "UPDATE `prp_regions` SET flags = '"+r.getFlags()+"' WHERE ID = '"+r.getID()+"'";
							s.executeUpdate(sql);
							sender.sendMessage(ChatColor.GOLD+"Updated flag");
						} catch (SQLException e) {
							sender.sendMessage(ChatColor.RED+"An error occured");
							e.printStackTrace();
						}
					}
				}

				return true;
			}

			// Opens a 9-slot menu for the owner of the region they stand in. Slots 0 and 1
			// dispatch rem and add, slots 2 to 6 toggle one flag each, and slot 8 dispatches
			// delete; every button runs its command as the clicking player.
			private void GUI(final Player p) {
				Region r = getRegionByBlock(p.getLocation());
				if (r == null) {
					p.sendMessage(ChatColor.RED
							+ "Sorry, but this is not a region!");
					return;
				}
				int PID = getPlayerID(p);
				if (r.getOwner() != PID) {
					p.sendMessage(ChatColor.RED
							+ "Sorry, but this is not your region!");
					return;
				}
				imm.create(p, "Protection", 9,
						new ndIconMenu.OptionClickEventHandler() {
							@Override
							public void onOptionClick(
									ndIconMenu.OptionClickEvent event) {
								if (event.getName().equals("delete")) {
									Bukkit.dispatchCommand(event.getPlayer(),
											"prp delete");
									event.setWillDestroy(true);
								}
									
								if (event.getName().equals("add")) {
									Bukkit.dispatchCommand(event.getPlayer(),
											"prp add");
									event.setWillDestroy(true);
								}
									
								if (event.getName().equals("rem")) {
									Bukkit.dispatchCommand(event.getPlayer(),
											"prp rem");
									event.setWillDestroy(true);
								}
									

								if (event.getCat() != null) {
									if (event.getCat().equals("flag")) {
										// Flag clicks keep the menu open and alive so the icon can
										// be updated in place.
										event.setWillClose(false);
										event.setWillDestroy(false);
										Bukkit.dispatchCommand(
												event.getPlayer(), "prp flag "
														+ event.getName());
										ItemStack is = event
												.getIconMenu().getOption(
														event.getPosition());
										byte d = is.getData().getData();
										// The icon is swapped from its own data value rather than
										// re-read from the region: 14 (shown as Deny) becomes 4
										// (Allowed), and anything else becomes 14.
										if (d == 14) {
											ItemStack iis = InvUtils
													.newItemStack(
															is.getType(),
															1,
															(short) 4,
															is.getItemMeta()
																	.getDisplayName(),
															ChatColor.BLUE
																	+ "Allowed");
											event.getIconMenu()
													.setOption(
															event.getPosition(),
															iis);
										} else {
											ItemStack iis = InvUtils
													.newItemStack(
															is.getType(),
															1,
															(short) 14,
															is.getItemMeta()
																	.getDisplayName(),
															ChatColor.GOLD
																	+ "Deny");
											event.getIconMenu()
													.setOption(
															event.getPosition(),
															iis);
										}
										// Reopening shows the replaced icon to the player.
										event.getIconMenu().reopen(
												event.getPlayer());
									}
								}
							}
						});
				imm.setOption(p, 0, InvUtils.newItemStack(Material.WOOL, 1,
						(short) 14, ChatColor.RED + "Remove Player"), "rem");
				imm.setOption(p, 1, InvUtils.newItemStack(Material.WOOL, 1,
						(short) 13, ChatColor.GREEN + "Add Player"), "add");
				// Each flag icon starts as data 4 with Allowed when the flag is true and 14 with
				// Deny when false, the same pair the click handler swaps between.
				boolean v = r.getFlag(Region.F_ALLOW_BUILD);
				imm.setOptionwithCat(
						p,
						2,
						InvUtils.newItemStack(Material.INK_SACK, 1,
								(short) (v ? 4 : 14),
								ChatColor.GRAY + "Allow Build",
								v ? ChatColor.BLUE + "Allowed" : ChatColor.GOLD
										+ "Deny"), "F_ALLOW_BUILD", "flag");
				v = r.getFlag(Region.F_PLAYER_ENTRY);
				imm.setOptionwithCat(
						p,
						3,
						InvUtils.newItemStack(Material.INK_SACK, 1,
								(short) (v ? 4 : 14),
								ChatColor.GRAY + "Player Entry",
								v ? ChatColor.BLUE + "Allowed" : ChatColor.GOLD
										+ "Deny"), "F_PLAYER_ENTRY", "flag");
				v = r.getFlag(Region.F_PVP);
				imm.setOptionwithCat(
						p,
						4,
						InvUtils.newItemStack(Material.INK_SACK, 1,
								(short) (v ? 4 : 14), ChatColor.GRAY + "PVP",
								v ? ChatColor.BLUE + "Allowed" : ChatColor.GOLD
										+ "Deny"), "F_PVP", "flag");
				v = r.getFlag(Region.F_MOB_SPAWNING);
				imm.setOptionwithCat(
						p,
						5,
						InvUtils.newItemStack(Material.INK_SACK, 1,
								(short) (v ? 4 : 14), ChatColor.GRAY
										+ "Mob Spawning", v ? ChatColor.BLUE
										+ "Allowed" : ChatColor.GOLD + "Deny"),
						"F_MOB_SPAWNING", "flag");
				v = r.getFlag(Region.F_MOB_GRIEFING);
				imm.setOptionwithCat(
						p,
						6,
						InvUtils.newItemStack(Material.INK_SACK, 1,
								(short) (v ? 4 : 14), ChatColor.GRAY
										+ "Mob Griefing", v ? ChatColor.BLUE
										+ "Allowed" : ChatColor.GOLD + "Deny"),
						"F_MOB_GRIEFING", "flag");
				imm.setOption(p, 8, InvUtils.newItemStack(Material.REDSTONE_BLOCK,
							ChatColor.RED + "Delete Region"), "delete");
				imm.show(p);
			}
		});
	}

	private void createRegion(Player player, Location[] c) throws SQLException {
		// First: Split region into single parts
		List<RegionPart> regionparts = PartCreator.createParts(c);
		// An empty list means the marks could not be divided into parts, and the region is
		// refused.
		if (regionparts.size() == 0) {
			// Sorry! Failed at creating region parts
			player.sendMessage(ChatColor.RED + "Could not split Region");
			return;
		}
		// Now: We have to make sure Regions don't overlap
		List<Location> corners = new ArrayList<>();
		// The four corner points of every new part, at Y 0, are tested against each existing
		// region.
		for (RegionPart rp : regionparts) {
			// loc[0], loc[2]
			corners.add(new Location(player.getWorld(), rp.getLocs()[0], 0, rp
					.getLocs()[2]));
			// loc[0], loc[3]
			corners.add(new Location(player.getWorld(), rp.getLocs()[0], 0, rp
					.getLocs()[3]));
			// loc[1], loc[2]
			corners.add(new Location(player.getWorld(), rp.getLocs()[1], 0, rp
					.getLocs()[2]));
			// loc[1], loc[3]
			corners.add(new Location(player.getWorld(), rp.getLocs()[1], 0, rp
					.getLocs()[3]));
		}
		for (Region r : regions.values()) {
			for (Location loc : corners) {
				if (r.contains(loc)) {
					player.sendMessage(ChatColor.RED
							+ "Sorry, but your region overlaps another region!");
					return;
				}
			}
		}
		// Then the reverse test: every corner of each existing region is tested against the new
		// parts, so a new area enclosing an old region's corner is refused too.
		for (Region r : regions.values()) {
			corners = r.getCorners(player.getWorld());
			for (Location loc : corners) {
				for (RegionPart rp : regionparts) {
					if (rp.contains(loc)) {
						player.sendMessage(ChatColor.RED
								+ "Sorry, but your region overlaps another region!!");
						return;
					}
				}
			}
		}

		// Now: Save the Region to both Server Mem and db
		Statement s = db.getConnection().createStatement();
		int PID = getPlayerID(player);
		// The ID column receives NULL and the database assigns the key, which is read back below.
		String sql = "INSERT INTO `prp_regions` (`ID`, `owner`, `flags`) VALUES (NULL, '"
				+ PID + "', '"+defaultflag+"')";
		// Stays 0 if the driver returns no generated key.
		int i = 0;
		s.executeUpdate(sql, Statement.RETURN_GENERATED_KEYS);
		ResultSet rs = s.getGeneratedKeys();
		if (rs.next()) {
			i = rs.getInt(1);
		}
		Region r = new Region(i, PID, regionparts, defaultflag);
		for (RegionPart rp : regionparts) {
			int[] t = rp.getLocs();
			sql = "INSERT INTO `prp_regionparts` (`ID`, `RID`, `X1`, "
					+ "`X2`, `Z1`, `Z2`) VALUES (NULL, '" + i + "', '" + t[0]
					+ "', '" + t[1] + "', '" + t[2] + "', '" + t[3] + "')";
			s.executeUpdate(sql);
		}
		// The region enters the map only after its row and every part row were inserted; an
		// exception midway leaves it out of memory.
		regions.put(i, r);
		
		player.sendMessage(ChatColor.GRAY + "Created Region");
	}

	/**
	 * Registers the player's names and makes sure the player has an integer ID, inserting a RID 0
	 * row the first time the key is seen.
	 */
	private void handleJoin(Player p) {
		String n = p.getName();
		if (useUUIDs) {
			String u = p.getUniqueId().toString();
			n = u;
			UUID_player_reg.put(u, p.getName());
			player_UUID_reg.put(p.getName(), u);
		}

		// getPlayerName(p) returns the same key as n here, because player_UUID_reg was just filled
		// in UUID mode.
		if (player_int_reg.containsKey(getPlayerName(p)))
			return; // It's ok, he already exists in db
		try {
			String sql = "INSERT INTO `prp_players` (`ID`, `UUID`, `RID`) VALUES (NULL, ?, '0')";
			PreparedStatement s = db.getConnection().prepareStatement(sql,
					Statement.RETURN_GENERATED_KEYS);
			s.setString(1, n);
			s.executeUpdate();

			ResultSet rs = s.getGeneratedKeys();

			if (rs.next()) {
				// The generated key becomes the player's ID in both directions.
				player_int_reg.put(n, rs.getInt(1));
				int_player_reg.put(rs.getInt(1), n);
				// We don't have to handle regions, since a new player is not in
				// any region :D
			}

		} catch (SQLException e1) {
			e1.printStackTrace();
		}
	}

	// Checks whether the clicked block is the top of a marker tower:
	// redstone torch on lapis block on chiseled stone brick
	private boolean checkTower(Block b) {
		if (!b.getType().equals(Material.REDSTONE_TORCH_ON))
			return false;
		if (!b.getRelative(BlockFace.DOWN).getType()
				.equals(Material.LAPIS_BLOCK))
			return false;
		// The bottom block must be SMOOTH_BRICK with data value 3; only the lit torch type is
		// accepted on top.
		if (b.getRelative(BlockFace.DOWN, 2).getType()
				.equals(Material.SMOOTH_BRICK)
				&& b.getRelative(BlockFace.DOWN, 2).getData() == 3)
			return true;
		return false;
	}

	/**
	 * In UUID mode an online name resolves through player_UUID_reg, any other name through
	 * Bukkit.getOfflinePlayer. Otherwise the name itself is the key.
	 */
	private String getPlayerName(String pn) {
		if (useUUIDs) {
			if (player_UUID_reg.containsKey(pn))
				return player_UUID_reg.get(pn);
			return Bukkit.getOfflinePlayer(pn).getUniqueId().toString();
		} else
			return pn;
	}

	/**
	 * Same key rule for a Player object, falling back to the player's own UUID when the name is
	 * not cached.
	 */
	private String getPlayerName(Player p) {
		if (useUUIDs) {
			if (player_UUID_reg.containsKey(p.getName())) {
				return player_UUID_reg.get(p.getName());
			}
			return p.getUniqueId().toString();
		} else
			return p.getName();
	}

	private int getPlayerID(Player p) {
		return getPlayerID(getPlayerName(p));
	}

	/**
	 * Map.get returns null for an unknown key, and unboxing it to int then throws a
	 * NullPointerException.
	 */
	private int getPlayerID(String key) {
		return player_int_reg.get(key);
	}

	/**
	 * Linear scan in HashMap order returning the first region that contains the location; the
	 * overlap checks in createRegion are what keep that first match the only one.
	 */
	private Region getRegionByBlock(Location loc) {
		for (Region r : this.regions.values()) {
			if (r.contains(loc))
				return r;
		}
		return null;
	}

	/**
	 * loadTables and onDisable both call this; regions is left null until loadTables assigns a new
	 * map.
	 */
	private void unloadRegions() {
		if (this.regions == null)
			return;
		for (Region r : regions.values()) {
			r.destroy();
			r = null;
		}
		regions.clear();
		regions = null;
	}

	/**
	 * Three passes in a fixed order: region rows, then parts, then players. Each part row's RID
	 * must name a region loaded in the first pass.
	 */
	private void loadTables() throws SQLException {
		unloadRegions();
		regions = new HashMap<Integer, Region>();

		Statement s = db.getConnection().createStatement();
		String sql = "SELECT * FROM `prp_regions`";
		ResultSet rs = s.executeQuery(sql);
		while (rs.next()) {
			int RID = rs.getInt("ID");
			Region r = new Region(RID, rs.getInt("owner"),
					(short) rs.getInt("flags"));
			regions.put(RID, r);
		}
		sql = "SELECT * FROM `prp_regionparts`";
		rs = s.executeQuery(sql);
		while (rs.next()) {
			regions.get(rs.getInt("RID")).addPart(
					new RegionPart(rs.getInt("X1"), rs.getInt("X2"), rs
							.getInt("Z1"), rs.getInt("Z2")));
		}
		s = db.getConnection().createStatement();
		// Sorting by RID puts the RID 0 identity rows before the membership rows, as long as no
		// RID is negative, so each membership finds the player's ID already in player_int_reg.
		sql = "SELECT * FROM  `prp_players`  ORDER BY RID";
		rs = s.executeQuery(sql);
		while (rs.next()) {
			int i = rs.getInt("ID");
			String p = rs.getString("UUID");
			int ri = rs.getInt("RID");
			// A RID 0 row is a player's identity record and sets his ID. Any other row is a
			// membership and adds that player's ID to its region.
			if (ri == 0) {
				player_int_reg.put(p, i);
				int_player_reg.put(i, p);
			} else {
				regions.get(ri).addPlayer(player_int_reg.get(p));
			}
		}
		getLogger().info("Successfully loaded all Regions!");
	}

	/**
	 * Creates the three tables only when absent, so it runs on every enable without touching
	 * existing data; inserts elsewhere pass NULL for ID and read the generated key back.
	 */
	private void setupTables() throws SQLException {
		Statement s = db.getConnection().createStatement();
		String sql = 
				"CREATE TABLE if not exists 'prp_players' ('ID'  INTEGER NOT NULL,'UUID'  TEXT NOT NULL,'RID'  INTEGER NOT NULL,PRIMARY KEY ('ID'));";
		s.executeUpdate(sql);
		sql = 
				"CREATE TABLE if not exists 'prp_regionparts' ('ID'  INTEGER NOT NULL,'RID'  INTEGER NOT NULL,'X1'  INTEGER NOT NULL,'X2'  INTEGER NOT NULL,'Z1'  INTEGER NOT NULL,'Z2'  INTEGER NOT NULL,PRIMARY KEY ('ID'));";
		s.executeUpdate(sql);
		sql = 
				"CREATE TABLE if not exists 'prp_regions' ('ID'  INTEGER NOT NULL,'owner'  INTEGER NOT NULL,'flags'  INTEGER NOT NULL DEFAULT 0,PRIMARY KEY ('ID'));";
		s.executeUpdate(sql);
	}

}
