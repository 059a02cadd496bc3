/*
 * Wraps a platform player for the common code and gives each one a State holding its tab list,
 * action bar and boss bar handlers plus a dirty flag. The default accessors all read that State,
 * so an implementation supplies state() and must return the same State on each call for handlers
 * and the dirty flag to persist.
 */
package xyz.jpenilla.tabtps.common;

import java.util.UUID;

import xyz.jpenilla.tabtps.common.command.Commander;
import xyz.jpenilla.tabtps.common.display.ActionBarDisplayHandler;
import xyz.jpenilla.tabtps.common.display.BossBarDisplayHandler;
import xyz.jpenilla.tabtps.common.display.DisplayHandler;
import xyz.jpenilla.tabtps.common.display.TabListDisplayHandler;
import xyz.jpenilla.tabtps.lib.io.leangen.geantyref.TypeToken;
import xyz.jpenilla.tabtps.lib.net.kyori.adventure.text.Component;
import xyz.jpenilla.tabtps.lib.org.checkerframework.checker.nullness.qual.NonNull;

/**
 * An online player, as the common code sees it.
 *
 * @param <P> the platform's player type
 */
public interface User<P> extends Commander {
  /**
   * An anonymous subclass keeps the generic argument User<?> at runtime, which a plain Class
   * object can not express.
   */
  TypeToken<User<?>> TYPE = new TypeToken<User<?>>() {
  };

  @NonNull UUID uuid();

  @NonNull String name();

  @NonNull Component displayName();

  boolean online();

  int ping();

  @NonNull P base();

  @NonNull State state();

  default @NonNull DisplayHandler<?> tab() {
    return this.state().tab;
  }

  default @NonNull DisplayHandler<?> actionBar() {
    return this.state().actionBar;
  }

  default @NonNull DisplayHandler<?> bossBar() {
    return this.state().bossBar;
  }

  /**
   * Marks the display state as changed, so it is saved.
   */
  default void markDirty() {
    // Writes State's private field directly, which Java allows because State is nested in this
    // interface; clearing it is left to callers of State.dirty(false).
    this.state().dirty = true;
  }

  /**
   * Per-player state: the three displays and whether their enabled flags need saving.
   */
  final class State {
    private final DisplayHandler<?> tab;
    private final DisplayHandler<?> actionBar;
    private final DisplayHandler<?> bossBar;
    /**
     * Volatile, so a write on one thread is seen by a read on another without locking.
     */
    private volatile boolean dirty;

    public State(final @NonNull TabTPS tabTPS, final @NonNull User<?> user) {
      this.tab = new TabListDisplayHandler(tabTPS, user);
      this.actionBar = new ActionBarDisplayHandler(tabTPS, user);
      this.bossBar = new BossBarDisplayHandler(tabTPS, user);
    }

    public boolean dirty() {
      return this.dirty;
    }

    public void dirty(final boolean dirty) {
      this.dirty = dirty;
    }
  }
}
