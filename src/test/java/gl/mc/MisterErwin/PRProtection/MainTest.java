/*
 * Tests the protection plug-in end to end through StandInServer. Each test enables it in a fresh
 * temporary folder and feeds it text lines for joins, rod clicks, breaks, hits, spawns and /prp
 * commands. It then compares the printed output, including the allowed or cancelled verdicts, with
 * expected text. Regions are drawn with towers and the rod, then checked through later events and
 * by reading the SQLite file. Tests that edit config.yml run a reload afterwards.
 */
package gl.mc.MisterErwin.PRProtection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.StandInServer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// Drives the stand-in server, with Main loaded from plugin.yml, by the lines the start reads.
class MainTest {
	@TempDir
	File dir;
	/**
	 * Collects all printed output; start attaches it with autoflush, and run resets it, so each
	 * result holds only the lines just run.
	 */
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	/**
	 * The material the helpers hold as the rod; a test that renames the rod in config.yml must
	 * change this too.
	 */
	private String rod = "BLAZE_ROD";

	@BeforeEach
	void start() throws Exception {
		StandInServer.out = new PrintStream(out, true);
		StandInServer.start(dir);
	}

	@AfterEach
	void stop() {
		StandInServer.stop();
	}

	// Runs the lines, split at ';', and gives what they printed.
	private String run(String lines) {
		out.reset();
		for (String line : lines.split(";"))
			StandInServer.run(line);
		return out.toString();
	}

	private static String tower(int x, int z) {
		// The rod is clicked on the torch at height 64; the brick below the lapis carries data 3.
		return "block " + x + " 62 " + z + " SMOOTH_BRICK 3;block " + x + " 63 " + z + " LAPIS_BLOCK;block " + x
				+ " 64 " + z + " REDSTONE_TORCH_ON;";
	}

	// Builds a tower on each mark and clicks it with the rod.
	private String outline(String owner, int[]... marks) {
		String lines = "hold " + owner + " " + rod + ";";
		for (int[] m : marks)
			lines += tower(m[0], m[1]) + "click " + owner + " " + m[0] + " 64 " + m[1] + ";";
		return run(lines);
	}

	// Outlines a rectangle, clicking the last corner twice.
	private String region(String owner, int x1, int z1, int x2, int z2) {
		// The fourth corner comes twice, and the second click closes the outline: region("Alice",
		// 10, 10, 20, 20) clicks 10 10, 20 10, 20 20, 10 20, 10 20.
		return outline(owner, new int[] { x1, z1 }, new int[] { x2, z1 }, new int[] { x2, z2 }, new int[] { x1, z2 },
				new int[] { x1, z2 });
	}

	private List<String> query(String sql) throws Exception {
		List<String> rows = new ArrayList<>();
		// Each row is cut to its first three columns joined by '|', so SELECT * on a wider table
		// shows only those.
		try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + db())) {
			ResultSet rs = c.createStatement().executeQuery(sql);
			while (rs.next())
				rows.add(rs.getString(1) + "|" + rs.getString(2) + "|" + rs.getString(3));
		}
		return rows;
	}

	private Path db() {
		return dir.toPath().resolve("plugins/PRProtection/prprotection.db");
	}

	private Path config() {
		return dir.toPath().resolve("plugins/PRProtection/config.yml");
	}

	private static String uuid(String name) {
		// Bukkit.getOfflinePlayer derives the id from the name alone, so this gives the expected
		// key of a player stored with useUUIDs true.
		return Bukkit.getOfflinePlayer(name).getUniqueId().toString();
	}

	@Test
	void enableWritesConfigUsesItAndLoadsRegionsBack() throws Exception {
		String config = Files.readString(config());
		for (String key : new String[] { "path: prprotection.db", "type: sqlite", "hostname: for_SQL", "port: 13306",
				"database: for_SQL", "username: for_SQL", "password: for_SQL", "material: BLAZE_ROD",
				"useUUIDs: true", "notallowed: '&cYou are not allowed", "default: 30" })
			assertTrue(config.contains(key), key);
		Files.writeString(config(), config.replace("BLAZE_ROD", "STICK").replace("default: 30", "default: 8")
				.replace("You are not allowed to break blocks in this region", "Keep out"));
		rod = "STICK";
		run("reload;join Alice;join Bob");
		assertTrue(region("Alice", 10, 10, 20, 20).endsWith("[Alice] Created Region\n"));
		String rules = "move Alice 15 64 15;move Bob 15 64 15;break Bob 15 64 15;hit Alice Bob;spawn ZOMBIE 15 64 15";
		// Under default: 8, the break is refused with the new message and the spawn is cancelled,
		// while the hit goes through.
		String expected = "[Bob] Keep out\ncancelled\nallowed\ncancelled\n";
		assertEquals(expected, run(rules));
		assertEquals(expected, run("reload;" + rules));
		// A file that is no database leaves no region, and events go on.
		Files.writeString(db(), "not a database");
		assertEquals("allowed\n", run("reload;break Bob 15 64 15"));
	}

	@Test
	void joinRegistersPlayersOnceAndQuitDropsRodCache() throws Exception {
		// A second join adds no row, even across a reload; the third column, RID, is 0 for a
		// player in no region.
		run("join Alice;quit Alice;reload;join Alice");
		assertEquals(List.of("1|" + uuid("Alice") + "|0"), query("SELECT * FROM prp_players"));

		// The click before quitting starts a cache, so the fresh-cache message after rejoining
		// shows that quitting dropped it.
		run(tower(10, 10) + "hold Alice BLAZE_ROD;click Alice 10 64 10;quit Alice;join Alice;hold Alice BLAZE_ROD");
		assertEquals("[Alice] Created your PRProtection cache!\n", run("click Alice 10 64 10"));

		// Without UUIDs players are keyed by name; Alice, online at the reload, is registered so.
		Files.writeString(config(), Files.readString(config()).replace("useUUIDs: true", "useUUIDs: false"));
		run("reload");
		assertEquals(List.of("1|" + uuid("Alice") + "|0", "2|Alice|0"), query("SELECT * FROM prp_players"));
	}

	@Test
	void rodOutlinesRegionSplitIntoRectanglesWithDefaultFlags() throws Exception {
		run("join Alice;join Bob");
		// An L shape: 0 0, 20 0, 20 10, 10 10, 10 20, 0 20, with the last mark clicked twice to
		// close it.
		int[][] marks = { { 0, 0 }, { 20, 0 }, { 20, 10 }, { 10, 10 }, { 10, 20 }, { 0, 20 }, { 0, 20 } };
		assertTrue(outline("Alice", marks).endsWith("[Alice] Click the mark again to create a region\n[Alice] Created Region\n"));
		assertEquals(List.of("1|1|30"), query("SELECT * FROM prp_regions"));
		// The L covers its two arms and leaves the notch at x 10..20, z 10..20 out.
		assertEquals("[Bob] You are not allowed to break blocks in this region\ncancelled\n"
				+ "[Bob] You are not allowed to break blocks in this region\ncancelled\nallowed\n",
				run("break Bob 5 64 15;break Bob 15 64 5;break Bob 15 64 15"));
		// Marks midway along edges: the whole rectangle is covered, and the L's notch is left out.
		outline("Alice", new int[][] { { 30, 0 }, { 40, 0 }, { 40, 10 }, { 40, 20 }, { 30, 20 }, { 30, 10 }, { 30, 10 } });
		// The bottom edge runs along z 0 from x 50 to 80, with 60 0 midway, and the inner edge
		// comes back along z 10, so the notch is x 50..70, z 10..20.
		outline("Alice", new int[][] { { 50, 0 }, { 60, 0 }, { 80, 0 }, { 80, 20 }, { 70, 20 }, { 70, 10 }, { 50, 10 },
				{ 50, 10 } });
		assertEquals("[Bob] You are not allowed to break blocks in this region\ncancelled\nallowed\n",
				run("break Bob 35 64 15;break Bob 60 64 15"));
	}

	@Test
	void rodRefusesBadMarks() {
		String lines = tower(10, 10) + tower(20, 10) + tower(20, 20) + tower(15, 20)
				+ "block 12 62 12 SMOOTH_BRICK 0;block 12 63 12 LAPIS_BLOCK;block 12 64 12 REDSTONE_TORCH_ON;"
				+ "join Alice;hold Alice BLAZE_ROD;click Alice 12 64 12;click Alice 10 64 10;click Alice 20 64 20;"
				+ "click Alice 20 64 10;click Alice 10 64 10;click Alice 20 64 20;click Alice 15 64 20;"
				+ "click Alice 15 64 20;sneak Alice on;click Alice 10 64 10;click Alice 10 64 10";
		assertEquals("[Alice] Created your PRProtection cache!\n[Alice] Towers must be in a straight line!\n"
				+ "[Alice] Added mark to your cache\n[Alice] You have already added this mark!\n"
				+ "[Alice] Added mark to your cache\n[Alice] Added mark to your cache\n"
				+ "[Alice] Click the mark again to create a region\n"
				+ "[Alice] Marks must be in a straight line (Can't find first mark)!\n[Alice] Cleared your cache\n"
				+ "[Alice] Created your PRProtection cache!\n", run(lines));
	}

	@Test
	void overlappingRegionsAreRefusedEitherWay() {
		run("join Alice;join Bob");
		region("Alice", 10, 10, 20, 20);
		assertTrue(region("Bob", 15, 15, 30, 30).endsWith("overlaps another region!\n"));
		// Enclosing Alice's region whole is refused with a doubled '!', a different message from
		// the partial overlap, so overlap is checked both ways; the separate region afterwards
		// still succeeds.
		assertTrue(region("Bob", 0, 0, 40, 40).endsWith("overlaps another region!!\n"));
		assertTrue(region("Bob", 30, 30, 40, 40).endsWith("[Bob] Created Region\n"));
	}

	@Test
	void breakingIsForOwnerMembersAndOperatorsButNotOnCorners() {
		run("join Alice;join Bob;join Carol;join Dave;op Dave");
		region("Alice", 10, 10, 20, 20);
		run("move Alice 15 64 15;Alice /prp add Carol");
		// Inside the region, Bob is refused while owner, member and operator may break; 10 63 10
		// and 20 62 20 are corner tower blocks, refused even for owner and operator; 50 64 50 lies
		// in no region.
		assertEquals("[Bob] You are not allowed to break blocks in this region\ncancelled\nallowed\nallowed\nallowed\n"
				+ "[Alice] Please destroy a region via the GUI!\ncancelled\n"
				+ "[Dave] Please destroy a region via the GUI!\ncancelled\nallowed\n",
				run("break Bob 15 64 15;break Alice 15 64 15;break Carol 16 64 16;break Dave 17 64 17;"
						+ "break Alice 10 63 10;break Dave 20 62 20;break Bob 50 64 50"));
	}

	@Test
	void flagsOffCancelSpawningPvpAndGriefing() {
		run("join Alice;join Bob");
		region("Alice", 10, 10, 20, 20);
		String events = "spawn ZOMBIE 15 64 15;hit Alice Bob;shoot Alice Bob;explode 15 64 15;grief 15 64 15";
		// With default flags all five events pass; both players stand inside for the hit and the
		// shot.
		assertEquals("allowed\n".repeat(5), run("move Alice 15 64 15;move Bob 16 64 16;" + events));
		// Each command toggles one flag, and after these three all five events are cancelled.
		run("Alice /prp flag F_MOB_SPAWNING;Alice /prp flag F_PVP;Alice /prp flag F_MOB_GRIEFING");
		assertEquals("cancelled\n".repeat(5), run(events));
		// Players are never kept from spawning; a hit from outside on a player inside is cancelled too.
		assertEquals("allowed\ncancelled\nallowed\n",
				run("spawn PLAYER 15 64 15;move Alice 50 64 50;hit Alice Bob;spawn ZOMBIE 50 64 50"));
	}

	@Test
	void commandsChangeTheRegionAndAreStored() throws Exception {
		run("join Alice;join Bob");
		region("Alice", 10, 10, 20, 20);
		assertEquals("[Alice] Added Bob\n[Alice] Updated flag\n", run("move Alice 15 64 15;Alice /prp add Bob;Alice /prp flag F_PVP"));
		// Adding Bob inserts a new row with RID 1, given ID 3 after the two join rows, instead of
		// changing his own row.
		assertEquals(List.of("3|" + uuid("Bob") + "|1"), query("SELECT * FROM prp_players WHERE RID = 1"));
		// Toggling F_PVP turns the stored flag value from the default 30 into 22.
		assertEquals(List.of("1|1|22"), query("SELECT * FROM prp_regions"));
		assertEquals("[Alice] Removed Bob\n[Alice] Deleted region 1\n", run("Alice /prp rem Bob;Alice /prp delete"));
		// Removing Bob deletes his membership row, and deleting the region leaves only the rows
		// from joining.
		assertEquals(List.of("1|" + uuid("Alice") + "|0", "2|" + uuid("Bob") + "|0"), query("SELECT * FROM prp_players"));
		assertEquals(List.of(), query("SELECT * FROM prp_regions"));
		assertEquals(List.of(), query("SELECT ID, RID, X1 FROM prp_regionparts"));
	}

	@Test
	void commandsRefuseWhatTheyCannotDo() {
		run("join Alice;join Bob");
		region("Alice", 10, 10, 20, 20);
		// Alice first stands at the join spot 0 64 0, in no region, so Zed fails on the name and
		// Bob fails on the place; lower-case pvp is no flag name.
		assertEquals("[Alice] Usage: /prp add <playername>\n[Alice] Usage: /prp rem <playername>\n"
				+ "[Alice] Sorry, but that player never joined!\n[Alice] Sorry, but this is not a region!\n"
				+ "[Bob] Sorry, but this is not your region!\n[Bob] Sorry, but this is not your region!\n"
				+ "[Alice] Sorry, but that player has no rights in this region!\n[Alice] Flag not found!\n",
				run("Alice /prp add;Alice /prp rem;Alice /prp add Zed;Alice /prp add Bob;move Alice 15 64 15;"
						+ "move Bob 15 64 15;Bob /prp flag F_PVP;Bob /prp delete;Alice /prp rem Bob;Alice /prp flag pvp"));
	}

	@Test
	void menuShowsFlagsTogglesThemAndDeletes() {
		run("join Alice;join Bob");
		region("Alice", 10, 10, 20, 20);
		// Slot 7 is left empty; each line gives slot, material and data, name and state, with
		// INK_SACK data 4 for allowed flags and 14 for denied ones.
		String menu = "[Alice] menu Protection\n[Alice]  0 WOOL:14 Remove Player []\n[Alice]  1 WOOL:13 Add Player []\n"
				+ "[Alice]  2 INK_SACK:14 Allow Build [Deny]\n[Alice]  3 INK_SACK:4 Player Entry [Allowed]\n"
				+ "[Alice]  4 INK_SACK:4 PVP [Allowed]\n[Alice]  5 INK_SACK:4 Mob Spawning [Allowed]\n"
				+ "[Alice]  6 INK_SACK:4 Mob Griefing [Allowed]\n[Alice]  8 REDSTONE_BLOCK:0 Delete Region []\n";
		assertEquals(menu, run("move Alice 15 64 15;Alice /prp"));
		String toggled = menu.replace("4 PVP [Allowed]", "14 PVP [Deny]");
		// Clicking slot 4 toggles PVP, shows the menu again with the new icon, and cancels the
		// click so the icon stays in place.
		assertEquals("[Alice] Updated flag\n" + toggled + "cancelled\n", run("slot Alice 4"));
		assertEquals("[Alice] Updated flag\n" + menu + "cancelled\n", run("slot Alice 4"));
		// Slot 7 holds no option, so that click is only cancelled; slot 8 deletes the region and
		// closes the menu.
		assertEquals("cancelled\n[Alice] Deleted region 1\n[Alice] menu closed\ncancelled\n",
				run("slot Alice 7;slot Alice 8"));
		assertEquals("allowed\n", run("break Bob 15 64 15"));
	}

	@Test
	void removedMemberIsRefusedAtOnce() {
		run("join Alice;join Bob");
		region("Alice", 10, 10, 20, 20);
		assertEquals("[Alice] Added Bob\nallowed\n[Alice] Removed Bob\n"
				+ "[Bob] You are not allowed to break blocks in this region\ncancelled\n",
				run("move Alice 15 64 15;Alice /prp add Bob;break Bob 15 64 15;Alice /prp rem Bob;break Bob 16 64 16"));
	}

	@Test
	void restartKeepsOwnersAndEveryMembership() {
		run("join Alice;join Bob;join Carol");
		region("Alice", 10, 10, 20, 20);
		region("Bob", 30, 10, 40, 20);
		region("Carol", 50, 10, 60, 20);
		run("move Alice 15 64 15;Alice /prp add Bob;move Carol 55 64 15;Carol /prp add Bob;reload");
		// Bob may break in all three regions, owning one and member of two, and still set flags in
		// his own.
		assertEquals("allowed\nallowed\nallowed\n[Bob] Updated flag\n",
				run("break Bob 15 64 15;break Bob 35 64 15;break Bob 55 64 15;move Bob 35 64 15;Bob /prp flag F_PVP"));
	}

	@Test
	void disableClosesMenusAndTheDatabase() throws Exception {
		run("join Alice");
		region("Alice", 10, 10, 20, 20);
		run("move Alice 15 64 15;Alice /prp");
		// Taken before stopping, so the check below sees this very connection even if disabling
		// drops the plug-in's reference.
		Connection c = ((Main) StandInServer.plugin).db.getConnection();
		out.reset();
		StandInServer.stop();
		assertEquals("[Alice] menu closed\n", out.toString());
		assertTrue(c.isClosed());
	}
}
