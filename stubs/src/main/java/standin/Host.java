// Stand-in server host (not the real server): starts a Paper or Folia stand-in, loads a plug-in and runs input lines.
package standin;

import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import io.papermc.paper.connection.PlayerGameConnection;
import io.papermc.paper.event.player.PlayerCustomClickEvent;
import me.clip.placeholderapi.PlaceholderAPI;
import net.kyori.adventure.key.Key;
import net.kyori.adventure.nbt.api.BinaryTagHolder;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.craftbukkit.CraftServer;
import org.bukkit.craftbukkit.entity.CraftPlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.java.JavaPluginLoader;
import org.bukkit.plugin.java.PluginClassLoader;

/**
 * A running stand-in server. Every input line is a console command, except {@code @name ...}
 * lines for simulated players, {@code wait <seconds>}, empty lines and {@code #} comments.
 */
public final class Host implements AutoCloseable {
  private final CraftServer server;
  private final List<Plugin> plugins = new ArrayList<>();
  private final Map<String, ClientRecord> clients = new ConcurrentHashMap<>();
  private final ExecutorService chat = Executors.newSingleThreadExecutor(runnable -> {
    final Thread thread = new Thread(runnable, "Async Chat Thread");
    thread.setDaemon(true);
    return thread;
  });
  private volatile boolean stopped;
  private boolean closed;

  private Host(final CraftServer server) {
    this.server = server;
  }

  /**
   * Starts a server and enables the one plug-in found in the given jars or class folders.
   *
   * @param mode {@code paper} or {@code folia}
   * @param gameVersion e.g. {@code 1.21.8}
   * @param dataFolder holds the plug-in's data folder
   */
  public static Host start(final String mode, final String gameVersion, final Path dataFolder, final List<Path> pluginPaths,
                           final PrintStream out) {
    if (!mode.equals("paper") && !mode.equals("folia")) {
      throw new IllegalArgumentException("mode must be paper or folia: " + mode);
    }
    if (Bukkit.getServer() != null) {
      throw new IllegalStateException("Another stand-in server is running in this JVM; close it first");
    }
    final boolean folia = mode.equals("folia");
    final CraftServer server = new CraftServer(folia, gameVersion, new Output(out), folia ? FoliaTicking::new : Ticking.Paper::new);
    Bukkit.setServer(server);
    resetPlaceholders();
    final Host host = new Host(server);
    HostCommands.register(server, () -> host.stopped = true);
    server.ticking().start();
    server.getLogger().info("Starting " + server.getName() + " stand-in for Minecraft " + gameVersion);
    server.ticking().global().call(() -> host.load(dataFolder, pluginPaths));
    server.ticking().threads().forEach(thread -> thread.stats().clear());
    server.getLogger().info("Done! Lines: console commands, @<player> <chat|/command|click ..|dialog ..|quit>, wait <seconds>");
    return host;
  }

  /** Loads the built-in plug-ins and the given one (Paper: Folia's classes hidden from it), then enables them. */
  private Void load(final Path dataFolder, final List<Path> pluginPaths) throws ReflectiveOperationException {
    for (final String name : List.of("PlaceholderAPI", "MiniPlaceholders")) {
      this.plugins.add(JavaPluginLoader.create(this.server, new PluginDescriptionFile(name, "stand-in", BuiltinPlugin.class.getName()),
        dataFolder.toFile(), BuiltinPlugin.class));
    }
    try {
      final JavaPlugin plugin = pluginPaths.isEmpty() ? null : JavaPluginLoader.load(this.server, pluginPaths, dataFolder.toFile(),
        Host.class.getClassLoader(), this.server.isFolia() ? name -> false : name -> name.startsWith("io.papermc.paper.threadedregions.")
          && !name.startsWith("io.papermc.paper.threadedregions.scheduler."));
      if (plugin != null && this.server.isFolia() && !plugin.getDescription().isFoliaSupported()) {
        this.server.getLogger().severe("Could not load " + plugin.getName() + ": it is not marked as folia-supported");
      } else if (plugin != null) {
        this.plugins.add(plugin);
      }
    } catch (final Exception | LinkageError exception) {
      this.server.getLogger().log(Level.SEVERE, "Could not load plugin from " + pluginPaths, exception);
    }
    this.plugins.forEach(this.server.getPluginManager()::addPlugin);
    this.plugins.forEach(Plugin::onLoad);
    this.plugins.forEach(this.server.getPluginManager()::enablePlugin);
    return null;
  }

  /** Runs one line as {@code Main} would and waits for its effects on the tick threads. */
  public void line(final String input) {
    final String line = input.strip();
    if (line.isEmpty() || line.startsWith("#")) {
      return;
    }
    this.server.output().println("> " + line);
    try {
      if (line.startsWith("@")) {
        this.player(line.substring(1).split(" ", 2)[0], line.contains(" ") ? line.substring(line.indexOf(' ') + 1).strip() : "");
      } else if (line.equals("wait") || line.startsWith("wait ")) {
        Thread.sleep((long) (1000 * Double.parseDouble(line.length() > 5 ? line.substring(5) : "1")));
      } else {
        this.server.ticking().global().call(() -> this.server.dispatchCommand(this.server.getConsoleSender(), line));
      }
    } catch (final InterruptedException exception) {
      Thread.currentThread().interrupt();
    } catch (final RuntimeException | ExecutionException exception) {
      this.server.getLogger().log(Level.SEVERE, "Line failed: " + line, exception);
    }
    this.settle();
  }

  /** Waits until every tick thread has run three more ticks (tasks scheduled for the next tick ran). */
  public void settle() {
    this.server.ticking().threads().forEach(thread -> thread.awaitTicks(3));
  }

  private void player(final String name, final String rest) throws InterruptedException, ExecutionException {
    if (!name.matches("\\w{1,16}")) {
      this.server.output().println("Invalid player name: " + name);
    } else if (rest.equals("quit")) {
      this.quit(name);
    } else if (rest.startsWith("/")) {
      final CraftPlayer player = this.join(name);
      this.onPlayer(player, () -> {
        this.server.getLogger().info(name + " issued server command: " + rest);
        player.performCommand(rest.substring(1));
      });
    } else if (rest.startsWith("click ") || rest.startsWith("dialog ")) {
      final CraftPlayer player = this.join(name);
      final String[] args = rest.split(" +");
      this.onPlayer(player, () -> {
        if (args[0].equals("click")) {
          this.click(player, Integer.parseInt(args[1]), args.length > 2 ? ClickType.valueOf(args[2].toUpperCase(Locale.ROOT)) : ClickType.LEFT);
        } else {
          this.dialog(player, args);
        }
      });
    } else {
      final CraftPlayer player = this.join(name);
      if (!rest.isEmpty()) {
        this.chat.submit(() -> this.chat(player, rest)).get();
      }
    }
  }

  private void onPlayer(final CraftPlayer player, final Runnable action) {
    final TickThread owner = this.server.ticking().owner(player);
    (owner == null ? this.server.ticking().global() : owner).call(() -> {
      action.run();
      return null;
    });
  }

  /** The online player, joining first if needed (PlayerLoginEvent, then PlayerJoinEvent). */
  private CraftPlayer join(final String name) {
    final CraftPlayer online = this.server.getPlayerExact(name);
    if (online != null) {
      return online;
    }
    // Every new player joins at 0, 64, 0 in the world named world. A real server places a
    // first-time player at the world spawn and a returning one where it logged out.
    final CraftPlayer player = new CraftPlayer(this.server, name, new Location(this.server.getWorld("world"), 0, 64, 0));
    this.clients.put(name.toLowerCase(Locale.ROOT), player.client());
    this.server.ticking().global().call(() -> {
      this.server.addPlayer(player);
      this.server.ticking().refresh();
      return null;
    });
    this.onPlayer(player, () -> {
      // The login event fires here after the player is already online, and its result is ignored.
      // On a real server PlayerLoginEvent fires before the player is added to the online players,
      // and disallowing it refuses the login.
      this.server.getPluginManager().callEvent(new PlayerLoginEvent(player));
      final PlayerJoinEvent event = new PlayerJoinEvent(player, "\u00A7e" + name + " joined the game");
      this.server.getPluginManager().callEvent(event);
      if (event.getJoinMessage() != null) {
        this.server.getLogger().info(event.getJoinMessage());
      }
    });
    return player;
  }

  private void quit(final String name) {
    final CraftPlayer player = this.server.getPlayerExact(name);
    if (player == null) {
      this.server.output().println(name + " is not online");
      return;
    }
    this.onPlayer(player, () -> {
      player.closeInventory();
      final PlayerQuitEvent event = new PlayerQuitEvent(player, "\u00A7e" + name + " left the game");
      this.server.getPluginManager().callEvent(event);
      if (event.getQuitMessage() != null) {
        this.server.getLogger().info(event.getQuitMessage());
      }
    });
    this.server.ticking().global().call(() -> {
      this.server.removePlayer(player);
      player.disconnect();
      this.server.ticking().refresh();
      return null;
    });
  }

  /** Off the tick threads: AsyncPlayerChatEvent, then, unless cancelled, the line to every recipient. */
  private void chat(final CraftPlayer player, final String message) {
    // Only Bukkit's AsyncPlayerChatEvent is fired here, while Paper also fires its own
    // AsyncChatEvent for every chat message.
    final AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(true, player, message, new LinkedHashSet<Player>(this.server.getOnlinePlayers()));
    this.server.getPluginManager().callEvent(event);
    if (!event.isCancelled()) {
      final String text = String.format(event.getFormat(), player.getDisplayName(), event.getMessage());
      this.server.getLogger().info(text);
      event.getRecipients().forEach(recipient -> recipient.sendMessage(text));
    }
  }

  /** Clicks a slot of the open menu; unless cancelled, an item of the top inventory moves to the cursor. */
  private void click(final CraftPlayer player, final int slot, final ClickType type) {
    final InventoryView view = player.getOpenInventory();
    if (player.client().inventoryTitle() == null) {
      this.server.output().println("[" + player.getName() + "] no menu open");
      return;
    }
    final InventoryClickEvent event = new InventoryClickEvent(view, slot, type);
    this.server.getPluginManager().callEvent(event);
    // Whatever the click type, an uncancelled click only moves the slot's item to an empty cursor.
    // A real server applies each click type's own rules, such as a shift-click moving the item to
    // the other inventory.
    final ItemStack item = slot >= 0 && slot < view.getTopInventory().getSize() ? view.getTopInventory().getItem(slot) : null;
    if (!event.isCancelled() && item != null && view.getCursor() == null) {
      view.getTopInventory().setItem(slot, null);
      view.setCursor(item);
      this.server.output().println("[" + player.getName() + "] took " + ClientRecord.describe(item) + " from slot " + slot);
    }
  }

  /** Presses button {@code args[1]} of the open dialog as the game client would; {@code key=value} sets inputs. */
  private void dialog(final CraftPlayer player, final String[] args) {
    final DialogClient.Press press = DialogClient.press(player.client().dialog(), Integer.parseInt(args[1]),
      List.of(args).subList(2, args.length));
    if (press.error() != null) {
      this.server.output().println("[" + player.getName() + "] " + press.error());
      return;
    }
    if (press.close()) {
      player.client().dialogDismissed();
    }
    if (press.command() != null) {
      player.performCommand(press.command().startsWith("/") ? press.command().substring(1) : press.command());
    } else if (press.id() != null) {
      final PlayerGameConnection connection = () -> player;
      this.server.getPluginManager().callEvent(new PlayerCustomClickEvent(Key.key(press.id()),
        press.payload() == null ? null : BinaryTagHolder.binaryTagHolder(press.payload()), connection));
    }
  }

  /** What the named player's client received; null if that player never joined. */
  public ClientRecord client(final String playerName) {
    return this.clients.get(playerName.toLowerCase(Locale.ROOT));
  }

  /** Every line printed so far (log, console messages, player records, echoed input). */
  public List<String> consoleLines() {
    return this.server.output().lines();
  }

  /** Suggestions for a command line ({@code "tabtps "}) from {@code console} or a player (joining if needed). */
  public List<String> complete(final String sender, final String input) {
    final String line = input.startsWith("/") ? input.substring(1) : input;
    final CommandSender source = sender.equalsIgnoreCase("console") ? this.server.getConsoleSender() : this.join(sender);
    final TickThread owner = source instanceof CraftPlayer player ? this.server.ticking().owner(player) : null;
    final List<String> result = (owner == null ? this.server.ticking().global() : owner)
      .call(() -> this.server.getCommandMap().tabComplete(source, line));
    return result == null ? List.of() : result;
  }

  public CraftServer server() {
    return this.server;
  }

  /** True once {@code stop} was run. */
  public boolean stopped() {
    return this.stopped;
  }

  /** Disables the plug-ins (last loaded first), disconnects players and stops the tick threads. */
  @Override
  public synchronized void close() {
    if (this.closed) {
      return;
    }
    this.closed = true;
    this.server.ticking().global().call(() -> {
      new ArrayList<>(this.plugins).reversed().forEach(this.server.getPluginManager()::disablePlugin);
      this.server.getOnlinePlayers().forEach(player -> {
        this.server.removePlayer(player);
        player.disconnect();
      });
      return null;
    });
    this.server.ticking().stop();
    this.chat.shutdownNow();
    for (final Plugin plugin : this.plugins) {
      if (plugin.getClass().getClassLoader() instanceof PluginClassLoader loader) {
        try {
          loader.close();
        } catch (final IOException ignored) {
          // already closed
        }
      }
    }
    this.server.getLogger().info("Stopped");
    resetPlaceholders();
    Bukkit.setServer(null);
  }

  /** PlaceholderAPI's and MiniPlaceholders' registries are static: each server starts with none. */
  private static void resetPlaceholders() {
    PlaceholderAPI.unregisterAll();
    try {
      final Field expansions = Class.forName("io.github.miniplaceholders.api.MiniPlaceholders").getDeclaredField("expansions");
      expansions.setAccessible(true);
      ((Collection<?>) expansions.get(null)).clear();
    } catch (final ReflectiveOperationException | RuntimeException ignored) {
      // another miniplaceholders-api: nothing to clear
    }
  }
}
