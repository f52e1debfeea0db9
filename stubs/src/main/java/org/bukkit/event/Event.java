// Stand-in for the Bukkit API, written from what this plug-in calls.
package org.bukkit.event;

public abstract class Event {
}
