// Stand-in for the Bukkit API (not the real server): marks event listeners.
package org.bukkit.event;

public interface Listener {
}
