// Stand-in for CraftBukkit (not the real server): the server; cloud and adventure look for this name and getCommandMap().
package org.bukkit.craftbukkit;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;
import java.util.logging.Level;
import java.util.logging.Logger;
import io.papermc.paper.threadedregions.scheduler.GlobalRegionScheduler;
import io.papermc.paper.threadedregions.scheduler.RegionScheduler;
import net.minecraft.server.MinecraftServer;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarFlag;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.SimpleCommandMap;
import org.bukkit.craftbukkit.entity.CraftEntity;
import org.bukkit.craftbukkit.entity.CraftPlayer;
import org.bukkit.craftbukkit.inventory.CraftInventory;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.permissions.PermissionDefault;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.SimplePluginManager;
import org.bukkit.plugin.messaging.StandardMessenger;
import org.bukkit.scheduler.BukkitScheduler;
import standin.BossBarImpl;
import standin.BukkitSchedulerImpl;
import standin.ConsoleSender;
import standin.Output;
import standin.RegionSchedulers;
import standin.TickStats;
import standin.TickThread;
import standin.Ticking;

/** Paper mode ticks everything on one main thread; Folia mode ticks regions on their own threads. */
public final class CraftServer implements Server {
  private final boolean folia;
  private final String gameVersion;
  private final Output output;
  private final Logger logger = Logger.getAnonymousLogger();
  private final MinecraftServer minecraftServer = new MinecraftServer();
  private final ConsoleSender console;
  private final SimplePluginManager pluginManager = new SimplePluginManager(this);
  private final SimpleCommandMap commandMap = new SimpleCommandMap();
  private final StandardMessenger messenger = new StandardMessenger();
  private final List<World> worlds = new ArrayList<>();
  private final List<CraftPlayer> players = new CopyOnWriteArrayList<>();
  private final Set<String> operators = ConcurrentHashMap.newKeySet();
  private final Ticking ticking;
  private final BukkitSchedulerImpl scheduler;
  private final RegionSchedulers regionSchedulers;

  /** @param ticking makes this server's tick threads ({@link Ticking.Paper} or Folia's) */
  public CraftServer(final boolean folia, final String gameVersion, final Output output, final Function<CraftServer, Ticking> ticking) {
    this.folia = folia;
    this.gameVersion = gameVersion;
    this.output = output;
    this.logger.setUseParentHandlers(false);
    this.logger.setLevel(Level.INFO);
    this.logger.addHandler(output);
    this.console = new ConsoleSender(this, output);
    // Only these two worlds exist in this stub; there is no end world, which a default server also
    // loads.
    this.worlds.add(new CraftWorld(this, "world"));
    this.worlds.add(new CraftWorld(this, "world_nether"));
    this.ticking = ticking.apply(this);
    this.scheduler = new BukkitSchedulerImpl(this.ticking, folia);
    this.regionSchedulers = new RegionSchedulers(this.ticking);
  }

  /** Cloud reflects on this method (declared here, not inherited). */
  public SimpleCommandMap getCommandMap() {
    return this.commandMap;
  }

  public boolean isFolia() {
    return this.folia;
  }

  public Output output() {
    return this.output;
  }

  public Ticking ticking() {
    return this.ticking;
  }

  public MinecraftServer getServer() {
    return this.minecraftServer;
  }

  /** Every entity of every world, players first. */
  public List<CraftEntity> entities() {
    final List<CraftEntity> entities = new ArrayList<>(this.players);
    this.worlds.forEach(world -> entities.addAll(((CraftWorld) world).mobs()));
    return entities;
  }

  public void addPlayer(final CraftPlayer player) {
    this.players.add(player);
  }

  public void removePlayer(final CraftPlayer player) {
    this.players.remove(player);
  }

  public boolean isOperator(final String name) {
    return this.operators.contains(name.toLowerCase(Locale.ROOT));
  }

  public void setOperator(final String name, final boolean op) {
    if (op) {
      this.operators.add(name.toLowerCase(Locale.ROOT));
    } else {
      this.operators.remove(name.toLowerCase(Locale.ROOT));
    }
  }

  /**
   * Bukkit's rule: an explicit setting wins; else the default a plug-in declares; a permission no
   * plug-in declares needs op.
   */
  public boolean hasPermission(final Map<String, Boolean> explicit, final boolean op, final String name) {
    final String node = name.toLowerCase(Locale.ROOT);
    // Only the exact node is checked here; Bukkit also grants the children that a granted parent
    // permission declares.
    if (explicit.containsKey(node)) {
      return explicit.get(node);
    }
    boolean declared = false;
    for (final Plugin plugin : this.pluginManager.getPlugins()) {
      final PermissionDefault value = plugin.getDescription().getPermissionDefaults().get(node);
      if (value != null && value.getValue(op)) {
        return true;
      }
      declared |= value != null;
    }
    return !declared && op;
  }

  @Override
  public String getName() {
    return this.folia ? "Folia" : "Paper";
  }

  @Override
  public String getBukkitVersion() {
    return this.gameVersion + "-R0.1-SNAPSHOT";
  }

  @Override
  public Logger getLogger() {
    return this.logger;
  }

  @Override
  public List<CraftPlayer> getOnlinePlayers() {
    return List.copyOf(this.players);
  }

  @Override
  public int getMaxPlayers() {
    // Fixed in this stub, where Bukkit reads max-players from server.properties, whose default is
    // also 20.
    return 20;
  }

  @Override
  public CraftPlayer getPlayer(final String name) {
    final CraftPlayer exact = this.getPlayerExact(name);
    // The first prefix match in join order wins here, where Bukkit picks the matching name closest
    // in length to the one given.
    return exact != null ? exact : this.players.stream()
      .filter(player -> player.getName().toLowerCase(Locale.ROOT).startsWith(name.toLowerCase(Locale.ROOT))).findFirst().orElse(null);
  }

  public CraftPlayer getPlayerExact(final String name) {
    return this.players.stream().filter(player -> player.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
  }

  @Override
  public List<World> getWorlds() {
    return List.copyOf(this.worlds);
  }

  @Override
  public CraftWorld getWorld(final String name) {
    return (CraftWorld) this.worlds.stream().filter(world -> world.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
  }

  @Override
  public SimplePluginManager getPluginManager() {
    return this.pluginManager;
  }

  @Override
  public BukkitScheduler getScheduler() {
    return this.scheduler;
  }

  @Override
  public GlobalRegionScheduler getGlobalRegionScheduler() {
    return this.regionSchedulers;
  }

  @Override
  public RegionScheduler getRegionScheduler() {
    return this.regionSchedulers;
  }

  @Override
  public StandardMessenger getMessenger() {
    return this.messenger;
  }

  @Override
  public ConsoleCommandSender getConsoleSender() {
    return this.console;
  }

  /** Only on a tick thread (Folia: the console's on the global one); an unknown command says so. */
  @Override
  public boolean dispatchCommand(final CommandSender sender, final String commandLine) {
    if (!this.isPrimaryThread() || this.folia && sender instanceof ConsoleCommandSender && !this.isGlobalTickThread()) {
      throw new IllegalStateException("Command dispatched off its thread: " + commandLine);
    }
    if (this.commandMap.dispatch(sender, commandLine)) {
      return true;
    }
    sender.sendMessage("Unknown command");
    return false;
  }

  @Override
  public Inventory createInventory(final InventoryHolder owner, final int size, final String title) {
    if (size <= 0 || size > 54 || size % 9 != 0) {
      throw new IllegalArgumentException("Chests must have a size that is a multiple of 9 between 9 and 54 slots (got " + size + ")");
    }
    return new CraftInventory(owner, size, title);
  }

  @Override
  public BossBar createBossBar(final String title, final BarColor color, final BarStyle style, final BarFlag... flags) {
    // The flags are ignored in this stub, where Bukkit adds each one to the new bar.
    return new BossBarImpl(title, color, style);
  }

  /** Paper: the main thread; Folia: any region thread or the global one. */
  @Override
  public boolean isPrimaryThread() {
    return this.folia ? this.ticking.threads().contains(Thread.currentThread()) : this.isGlobalTickThread();
  }

  public boolean isGlobalTickThread() {
    return Thread.currentThread() == this.ticking.global();
  }

  /** Folia: the current region's figures, and only on a tick thread. */
  private TickStats stats() {
    if (!this.folia) {
      return this.ticking.global().stats();
    }
    if (Thread.currentThread() instanceof TickThread thread && this.ticking.threads().contains(thread)) {
      return thread.stats();
    }
    throw new UnsupportedOperationException("Not on any region");
  }

  @Override
  public double[] getTPS() {
    return this.stats().tps3();
  }

  @Override
  public double getAverageTickTime() {
    return this.stats().mspt(5 * TickStats.SECOND);
  }

  /** Folia only (null on Paper); null when no region owns the location. */
  @Override
  public double[] getRegionTPS(final Location location) {
    final TickThread owner = this.folia ? this.ticking.owner(location.getWorld(), location.getBlockX() >> 4, location.getBlockZ() >> 4) : null;
    return owner == null ? null : owner.stats().tps5();
  }
}
