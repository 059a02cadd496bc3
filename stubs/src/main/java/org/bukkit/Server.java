// Stand-in for the Bukkit/Paper API (not the real server): the server interface.
package org.bukkit;

import java.util.Collection;
import java.util.List;
import java.util.logging.Logger;
import io.papermc.paper.threadedregions.scheduler.GlobalRegionScheduler;
import io.papermc.paper.threadedregions.scheduler.RegionScheduler;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarFlag;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.messaging.Messenger;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {
  String getName();
  String getBukkitVersion();
  Logger getLogger();
  Collection<? extends Player> getOnlinePlayers();
  int getMaxPlayers();
  Player getPlayer(String name);
  List<World> getWorlds();
  World getWorld(String name);
  PluginManager getPluginManager();
  BukkitScheduler getScheduler();
  GlobalRegionScheduler getGlobalRegionScheduler();
  RegionScheduler getRegionScheduler();
  Messenger getMessenger();
  ConsoleCommandSender getConsoleSender();
  boolean dispatchCommand(CommandSender sender, String commandLine);
  Inventory createInventory(InventoryHolder owner, int size, String title);
  BossBar createBossBar(String title, BarColor color, BarStyle style, BarFlag... flags);
  boolean isPrimaryThread();

  /** TPS over the last 1, 5 and 15 minutes. */
  double[] getTPS();

  /** Average tick time in milliseconds over the last 5 seconds. */
  double getAverageTickTime();

  /** Folia: TPS over 5s, 15s, 1m, 5m, 15m of the region owning the location, or null. */
  double[] getRegionTPS(Location location);
}
