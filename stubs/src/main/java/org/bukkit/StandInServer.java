// Stand-in for a Minecraft server: it loads the plug-in that plugin.yml names and turns lines of
// standard input into players, blocks, events and commands, printing what comes back.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Map;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.entity.EntityChangeBlockEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class StandInServer {
	public static PrintStream out = System.out;
	public static JavaPlugin plugin;
	private static Map<String, Object> description;
	private static File dataFolder;
	private static World world;

	static {
		System.setProperty("java.util.logging.SimpleFormatter.format", "[%3$s] %5$s%n");
	}

	public static void main(String[] args) throws IOException, ReflectiveOperationException {
		start(new File("."));
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null && !line.trim().equals("stop");)
			run(line);
		stop();
	}

	// Enables the plug-in with the data folder plugins/<name>/ under base.
	public static void start(File base) throws ReflectiveOperationException {
		description = new Yaml().load(StandInServer.class.getResourceAsStream("/plugin.yml"));
		dataFolder = new File(base, "plugins/" + description.get("name"));
		world = new World();
		Bukkit.players.clear();
		enable();
	}

	@SuppressWarnings("unchecked")
	private static void enable() throws ReflectiveOperationException {
		plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
		plugin.init((String) description.get("name"), dataFolder,
				((Map<String, Object>) description.get("commands")).keySet());
		Bukkit.getPluginManager().enablePlugin(plugin);
	}

	public static void stop() {
		if (plugin != null)
			Bukkit.getPluginManager().disablePlugin(plugin);
		plugin = null;
	}

	public static void run(String line) {
		String[] w = line.trim().split("\\s+");
		try {
			Player p;
			switch (w[0]) {
			case "":
				break;
			case "join":
				// Every joining player is placed at 0 64 0, whereas a server puts a returning
				// player back where he left.
				p = new Player(w[1], new Location(world, 0, 64, 0));
				Bukkit.players.put(w[1], p);
				Bukkit.getPluginManager().callEvent(new PlayerJoinEvent(p));
				break;
			case "quit":
				Bukkit.getPluginManager().callEvent(new PlayerQuitEvent(player(w[1])));
				Bukkit.players.remove(w[1]);
				break;
			case "op":
				player(w[1]).setOp(true);
				break;
			case "move":
				player(w[1]).teleport(location(w, 2));
				break;
			case "hold":
				player(w[1]).setItemInHand(new ItemStack(Material.valueOf(w[2]), 1, (short) 0));
				break;
			case "sneak":
				player(w[1]).setSneaking(w[2].equals("on"));
				break;
			case "block":
				Block b = block(w, 1);
				b.setType(Material.valueOf(w[4]));
				b.setData(w.length > 5 ? Byte.parseByte(w[5]) : 0);
				break;
			case "click":
				p = player(w[1]);
				Bukkit.getPluginManager().callEvent(new PlayerInteractEvent(p, Action.RIGHT_CLICK_BLOCK, p.getItemInHand(), block(w, 2)));
				break;
			case "break":
				BlockBreakEvent e = new BlockBreakEvent(block(w, 2), player(w[1]));
				if (fire(e))
					e.getBlock().setType(Material.AIR);
				break;
			case "slot":
				p = player(w[1]);
				if (p.getOpenInventory() == null)
					out.println("no menu open");
				else
					fire(new InventoryClickEvent(p, p.getOpenInventory(), num(w[2])));
				break;
			case "spawn":
				// Any EntityType can be given, PLAYER included, though a server does not fire
				// CreatureSpawnEvent when a player spawns.
				fire(new CreatureSpawnEvent(new Entity(EntityType.valueOf(w[1]), location(w, 2))));
				break;
			case "explode":
				fire(new EntityExplodeEvent(location(w, 1)));
				break;
			case "grief":
				fire(new EntityChangeBlockEvent(block(w, 1)));
				break;
			case "hit":
				fire(new EntityDamageByEntityEvent(player(w[1]), player(w[2])));
				break;
			case "shoot":
				p = player(w[1]);
				fire(new EntityDamageByEntityEvent(new Projectile(EntityType.ARROW, p.getLocation(), p), player(w[2])));
				break;
			case "reload":
				stop();
				enable();
				break;
			default:
				if (w.length < 2 || !w[1].startsWith("/")) {
					out.println("unknown line: " + line);
					break;
				}
				String command = String.join(" ", Arrays.copyOfRange(w, 1, w.length)).substring(1);
				if (!Bukkit.dispatchCommand(player(w[0]), command))
					out.println("unknown command: " + command);
			}
		} catch (Exception e) {
			out.println("error: " + e);
			e.printStackTrace();
		}
	}

	private static Player player(String name) {
		Player p = Bukkit.players.get(name);
		if (p == null)
			throw new IllegalArgumentException("no player online named " + name);
		return p;
	}

	private static int num(String s) {
		return Integer.parseInt(s);
	}

	private static Location location(String[] w, int from) {
		return new Location(world, num(w[from]), num(w[from + 1]), num(w[from + 2]));
	}

	private static Block block(String[] w, int from) {
		return world.getBlockAt(num(w[from]), num(w[from + 1]), num(w[from + 2]));
	}

	// Prints whether the plug-in cancelled the event, and tells whether it goes on.
	private static boolean fire(Cancellable event) {
		Bukkit.getPluginManager().callEvent((Event) event);
		out.println(event.isCancelled() ? "cancelled" : "allowed");
		return !event.isCancelled();
	}
}
