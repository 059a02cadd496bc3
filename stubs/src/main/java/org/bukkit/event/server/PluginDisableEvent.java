// Stand-in for the Bukkit API (not the real server): a plug-in is being disabled.
package org.bukkit.event.server;

import org.bukkit.event.Event;
import org.bukkit.plugin.Plugin;

public class PluginDisableEvent extends Event {
  private final Plugin plugin;

  public PluginDisableEvent(final Plugin plugin) {
    this.plugin = plugin;
  }

  public Plugin getPlugin() {
    return this.plugin;
  }
}
