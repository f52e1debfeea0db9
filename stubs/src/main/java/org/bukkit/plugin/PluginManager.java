// Stand-in for the Bukkit API, written from what this plug-in calls.
package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public class PluginManager {
	private final Map<Plugin, List<Listener>> listeners = new LinkedHashMap<>();

	public void registerEvents(Listener listener, Plugin plugin) {
		listeners.computeIfAbsent(plugin, p -> new ArrayList<>()).add(listener);
	}

	// Calls every @EventHandler method whose parameter takes the event, anonymous listeners included.
	public void callEvent(Event event) {
		for (List<Listener> list : listeners.values())
			for (Listener listener : list)
				for (Method m : listener.getClass().getDeclaredMethods())
					if (m.isAnnotationPresent(EventHandler.class) && m.getParameterCount() == 1
							&& m.getParameterTypes()[0].isInstance(event)) {
						try {
							m.setAccessible(true);
							m.invoke(listener, event);
						} catch (ReflectiveOperationException e) {
							throw new RuntimeException(e.getCause() != null ? e.getCause() : e);
						}
					}
	}

	public void enablePlugin(Plugin plugin) {
		plugin.onEnable();
	}

	// Disabling drops the plug-in's listeners, as a server does.
	public void disablePlugin(Plugin plugin) {
		try {
			plugin.onDisable();
		} finally {
			listeners.remove(plugin);
		}
	}
}
