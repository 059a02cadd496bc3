/*
 * Tracks one user per player UUID in a concurrent map and ties each user's three display handlers
 * to join, quit and reload. handleJoin creates the user, reads its enabled flags from a per-UUID
 * HOCON file, with the display config's enable-on-login as the fallback, and then starts the
 * displays. handleQuit removes and stops the user, writing the flags only when the user's state is
 * dirty. DISPLAYS, the onLogin array and handlers() must list tab, action bar and boss bar in the
 * same order, because flags are matched by index.
 */
package xyz.jpenilla.tabtps.common.service;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import xyz.jpenilla.tabtps.common.TabTPS;
import xyz.jpenilla.tabtps.common.User;
import xyz.jpenilla.tabtps.common.config.DisplayConfig;
import xyz.jpenilla.tabtps.common.display.DisplayHandler;
import xyz.jpenilla.tabtps.lib.org.checkerframework.checker.nullness.qual.NonNull;
import xyz.jpenilla.tabtps.lib.org.checkerframework.checker.nullness.qual.Nullable;
import xyz.jpenilla.tabtps.lib.org.spongepowered.configurate.CommentedConfigurationNode;
import xyz.jpenilla.tabtps.lib.org.spongepowered.configurate.ConfigurateException;
import xyz.jpenilla.tabtps.lib.org.spongepowered.configurate.hocon.HoconConfigurationLoader;

/**
 * The online users, with their display state kept under {@code userdata/} in the data folder.
 *
 * @param <P> the platform's player type
 * @param <U> the user type
 */
public final class UserService<P, U extends User<P>> {
  /**
   * These are the keys in each user's file; index i belongs to handlers(user)[i].
   */
  private static final String[] DISPLAYS = {"tab", "action-bar", "boss-bar"};

  private final TabTPS tabTPS;
  private final Function<P, UUID> uuid;
  private final Function<P, U> factory;
  private final Map<UUID, U> users = new ConcurrentHashMap<>();

  public UserService(final @NonNull TabTPS tabTPS, final @NonNull Function<P, UUID> uuid, final @NonNull Function<P, U> factory) {
    this.tabTPS = tabTPS;
    this.uuid = uuid;
    this.factory = factory;
  }

  public @NonNull U user(final @NonNull P player) {
    // computeIfAbsent keeps one user per UUID even when calls race, and the factory runs only for
    // a UUID not yet present.
    return this.users.computeIfAbsent(this.uuid.apply(player), id -> this.factory.apply(player));
  }

  /**
   * The player's user, or null when there is none (before the join, or after the quit); none is made.
   */
  public @Nullable U existingUser(final @NonNull P player) {
    return this.users.get(this.uuid.apply(player));
  }

  public @NonNull Collection<U> onlineUsers() {
    return this.users.values();
  }

  public int onlinePlayers() {
    return this.users.size();
  }

  /**
   * Restores the saved display state, or each display's enable-on-login for a player with none,
   * and starts the enabled displays.
   */
  public void handleJoin(final @NonNull P player) {
    final U user = this.user(player);
    final DisplayHandler<?>[] handlers = handlers(user);
    try {
      final CommentedConfigurationNode saved = this.loader(user).load();
      final DisplayConfig config = this.tabTPS.findDisplayConfig(user).orElse(null);
      // With no display config for the user, all three fallbacks are false.
      final boolean[] onLogin = config == null ? new boolean[3] : new boolean[] {
        config.tabSettings().enableOnLogin(), config.actionBarSettings().enableOnLogin(), config.bossBarSettings().enableOnLogin()
      };
      for (int i = 0; i < handlers.length; i++) {
        // A saved flag wins over the fallback. For example, a file holding tab = false keeps the
        // tab list off even when its enable-on-login is true.
        handlers[i].enabled(saved.node(DISPLAYS[i]).getBoolean(onLogin[i]));
      }
    } catch (final ConfigurateException e) {
      this.tabTPS.platform().logger().warn("Failed to load the display state of " + user.name(), e);
    }
    // Started after all flags are set, and even when loading failed; startDisplay itself skips
    // disabled or disallowed displays.
    for (final DisplayHandler<?> handler : handlers) {
      handler.startDisplay();
    }
  }

  public void handleQuit(final @NonNull P player) {
    // Removed before stopping, so existingUser returns null and restartDisplays skips this player
    // while the save runs.
    final U user = this.users.remove(this.uuid.apply(player));
    if (user != null) {
      this.stop(user);
    }
  }

  /**
   * Stops every display and saves the changed state, as on shutdown.
   */
  public void flush() {
    // Users stay in the map; only their displays stop and their changed flags are saved.
    this.users.values().forEach(this::stop);
  }

  /**
   * Starts every online user's enabled displays again, with the current configuration.
   */
  public void restartDisplays() {
    for (final U user : this.users.values()) {
      for (final DisplayHandler<?> handler : handlers(user)) {
        handler.startDisplay();
      }
    }
  }

  private void stop(final U user) {
    final DisplayHandler<?>[] handlers = handlers(user);
    for (final DisplayHandler<?> handler : handlers) {
      handler.stopDisplay();
    }
    // The dirty flag is cleared only after a successful save. A failed save leaves it set, so a
    // later stop tries again.
    if (!user.state().dirty()) {
      return;
    }
    try {
      final HoconConfigurationLoader loader = this.loader(user);
      // A fresh node, so the saved file holds exactly the three flags and whatever it held before
      // is replaced.
      final CommentedConfigurationNode node = loader.createNode();
      for (int i = 0; i < handlers.length; i++) {
        node.node(DISPLAYS[i]).set(handlers[i].enabled());
      }
      loader.save(node);
      user.state().dirty(false);
    } catch (final ConfigurateException e) {
      this.tabTPS.platform().logger().warn("Failed to save the display state of " + user.name(), e);
    }
  }

  private HoconConfigurationLoader loader(final U user) throws ConfigurateException {
    // The file is named by the UUID's string form plus ".conf". createDirectories does nothing
    // when the folder exists, and its IOException is wrapped so callers handle one exception type.
    final Path file = this.tabTPS.platform().dataDirectory().resolve("userdata").resolve(user.uuid() + ".conf");
    try {
      Files.createDirectories(file.getParent());
    } catch (final IOException e) {
      throw new ConfigurateException(e);
    }
    return HoconConfigurationLoader.builder().path(file).build();
  }

  private static DisplayHandler<?>[] handlers(final User<?> user) {
    // A new array on each call, in DISPLAYS order.
    return new DisplayHandler<?>[] {user.tab(), user.actionBar(), user.bossBar()};
  }
}
