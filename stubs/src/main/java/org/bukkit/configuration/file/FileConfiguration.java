// Stand-in for the Bukkit API, written from what this plug-in calls.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

// A YAML file whose nested keys are read by dotted paths; defaults answer for missing keys.
public class FileConfiguration {
	private final File file;
	private final Map<String, Object> values;
	private final Map<String, Object> defaults = new LinkedHashMap<>();
	private final Options options = new Options();

	/**
	 * Reads the file here, whereas Bukkit's FileConfiguration is abstract, takes no file and is
	 * filled by YamlConfiguration.loadConfiguration.
	 */
	public FileConfiguration(File file) {
		this.file = file;
		Map<String, Object> loaded = null;
		if (file.exists()) {
			try (Reader r = new FileReader(file)) {
				loaded = new Yaml().load(r);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		values = loaded != null ? loaded : new LinkedHashMap<>();
	}

	public void addDefault(String path, Object value) {
		defaults.put(path, value);
	}

	public Options options() {
		return options;
	}

	public String getString(String path) {
		return getString(path, null);
	}

	public String getString(String path, String def) {
		Object v = get(path);
		return v != null ? v.toString() : def;
	}

	public boolean getBoolean(String path) {
		return Boolean.TRUE.equals(get(path));
	}

	public int getInt(String path, int def) {
		Object v = get(path);
		return v instanceof Number ? ((Number) v).intValue() : def;
	}

	// With copyDefaults on, the keys missing from the file are written with their defaults.
	@SuppressWarnings("unchecked")
	public void save() throws IOException {
		if (options.copyDefaults) {
			for (Map.Entry<String, Object> d : defaults.entrySet()) {
				if (find(d.getKey()) != null)
					continue;
				Map<String, Object> node = values;
				String[] keys = d.getKey().split("\\.");
				for (int i = 0; i < keys.length - 1; i++)
					node = (Map<String, Object>) node.computeIfAbsent(keys[i], k -> new LinkedHashMap<String, Object>());
				node.put(keys[keys.length - 1], d.getValue());
			}
		}
		file.getParentFile().mkdirs();
		DumperOptions o = new DumperOptions();
		o.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		// Writes to the file given at construction, while Bukkit's save takes the target file as
		// its argument.
		try (Writer w = new FileWriter(file)) {
			new Yaml(o).dump(values, w);
		}
	}

	private Object get(String path) {
		Object v = find(path);
		return v != null ? v : defaults.get(path);
	}

	private Object find(String path) {
		Object node = values;
		for (String key : path.split("\\."))
			node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
		return node;
	}

	public static class Options {
		private boolean copyDefaults;

		public Options copyDefaults(boolean value) {
			copyDefaults = value;
			return this;
		}
	}
}
