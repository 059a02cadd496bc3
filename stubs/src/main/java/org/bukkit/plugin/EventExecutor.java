// Stand-in for the Bukkit API (not the real server): calls a listener with an event.
package org.bukkit.plugin;

import org.bukkit.event.Event;
import org.bukkit.event.EventException;
import org.bukkit.event.Listener;

@FunctionalInterface
public interface EventExecutor {
  void execute(Listener listener, Event event) throws EventException;
}
