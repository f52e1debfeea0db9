// Replacement for the husky database library, written from what this plug-in calls.
package husky.sqlite;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.bukkit.plugin.Plugin;

import husky.Database;

// Opens a SQLite file inside the plug-in's data folder.
public class SQLite extends Database {
	private final String dbLocation;

	public SQLite(Plugin plugin, String dbLocation) {
		super(plugin);
		this.dbLocation = dbLocation;
	}

	@Override
	public Connection openConnection() throws ClassNotFoundException, SQLException {
		plugin.getDataFolder().mkdirs();
		Class.forName("org.sqlite.JDBC");
		connection = DriverManager.getConnection("jdbc:sqlite:" + new File(plugin.getDataFolder(), dbLocation).getPath());
		return connection;
	}
}
