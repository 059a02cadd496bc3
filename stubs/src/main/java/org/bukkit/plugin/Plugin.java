// Stand-in for the Bukkit/Paper API (not the real server): a loaded plug-in.
package org.bukkit.plugin;

import java.io.File;
import java.util.logging.Logger;
import org.bukkit.Server;

public interface Plugin {
  String getName();
  PluginDescriptionFile getDescription();
  Server getServer();
  File getDataFolder();
  Logger getLogger();

  /** Paper: the plug-in's SLF4J logger (same output as {@link #getLogger()}). */
  org.slf4j.Logger getSLF4JLogger();
  boolean isEnabled();
  void onLoad();
  void onEnable();
  void onDisable();
}
