// Replacement for the husky database library, written from what this plug-in calls.
package husky;

import java.sql.Connection;
import java.sql.SQLException;

import org.bukkit.plugin.Plugin;

public abstract class Database {
	protected final Plugin plugin;
	protected Connection connection;

	protected Database(Plugin plugin) {
		this.plugin = plugin;
	}

	public abstract Connection openConnection() throws ClassNotFoundException, SQLException;

	public Connection getConnection() {
		return connection;
	}

	public void closeConnection() throws SQLException {
		if (connection != null)
			connection.close();
		connection = null;
	}
}
