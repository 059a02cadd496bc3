// Stand-in for the Bukkit API (not the real server): static access to the running server.
package org.bukkit;

import java.util.Collection;
import java.util.List;
import java.util.logging.Logger;
import io.papermc.paper.threadedregions.scheduler.GlobalRegionScheduler;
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
import org.bukkit.scheduler.BukkitScheduler;

/** Static forms of the {@link Server} methods. */
public final class Bukkit {
  private static volatile Server server;

  private Bukkit() {
  }

  public static Server getServer() {
    return server;
  }

  /** Sets the running server; the stand-in host clears it (null) when a server closes. */
  public static void setServer(final Server newServer) {
    // Replaces any server and accepts null; Bukkit's setServer throws once a server is set.
    server = newServer;
  }

  public static String getName() {
    return server.getName();
  }

  public static String getBukkitVersion() {
    return server.getBukkitVersion();
  }

  public static Logger getLogger() {
    return server.getLogger();
  }

  public static Collection<? extends Player> getOnlinePlayers() {
    return server.getOnlinePlayers();
  }

  public static int getMaxPlayers() {
    return server.getMaxPlayers();
  }

  public static Player getPlayer(final String name) {
    return server.getPlayer(name);
  }

  public static List<World> getWorlds() {
    return server.getWorlds();
  }

  public static World getWorld(final String name) {
    return server.getWorld(name);
  }

  public static PluginManager getPluginManager() {
    return server.getPluginManager();
  }

  public static BukkitScheduler getScheduler() {
    return server.getScheduler();
  }

  public static GlobalRegionScheduler getGlobalRegionScheduler() {
    return server.getGlobalRegionScheduler();
  }

  public static ConsoleCommandSender getConsoleSender() {
    return server.getConsoleSender();
  }

  public static boolean dispatchCommand(final CommandSender sender, final String commandLine) {
    return server.dispatchCommand(sender, commandLine);
  }

  public static Inventory createInventory(final InventoryHolder owner, final int size, final String title) {
    return server.createInventory(owner, size, title);
  }

  public static BossBar createBossBar(final String title, final BarColor color, final BarStyle style, final BarFlag... flags) {
    return server.createBossBar(title, color, style, flags);
  }

  public static boolean isPrimaryThread() {
    return server.isPrimaryThread();
  }

  public static double[] getTPS() {
    return server.getTPS();
  }

  public static double getAverageTickTime() {
    return server.getAverageTickTime();
  }

  public static double[] getRegionTPS(final Location location) {
    return server.getRegionTPS(location);
  }
}
