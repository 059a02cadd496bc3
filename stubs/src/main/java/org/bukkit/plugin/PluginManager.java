// Stand-in for the Bukkit API (not the real server): plug-ins and event dispatch.
package org.bukkit.plugin;

import org.bukkit.event.Event;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;

public interface PluginManager {
  Plugin getPlugin(String name);
  Plugin[] getPlugins();
  boolean isPluginEnabled(String name);
  void enablePlugin(Plugin plugin);
  void disablePlugin(Plugin plugin);

  /** Calls the listeners by priority, LOWEST first, skipping ignoreCancelled ones once cancelled. */
  void callEvent(Event event);

  /** Registers every {@code @EventHandler} method of the listener, package-private ones included. */
  void registerEvents(Listener listener, Plugin plugin);
  void registerEvent(Class<? extends Event> event, Listener listener, EventPriority priority, EventExecutor executor, Plugin plugin);
  void registerEvent(Class<? extends Event> event, Listener listener, EventPriority priority, EventExecutor executor, Plugin plugin, boolean ignoreCancelled);
}
