/*
 * Runs one display for one user as a repeating task on the shared scheduled executor. startDisplay
 * first stops any earlier task. Then, if the enabled flag and the user's display config both
 * allow, it schedules tick at the configured rate with the settings and theme fixed at that
 * moment. Each start makes a new token object. A tick that was already queued or waiting for the
 * lock when a stop or restart happened sees a different token and returns without drawing.
 * Subclasses supply update and clear, and render turns a format and module list into text.
 */
package xyz.jpenilla.tabtps.common.display;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.function.ToLongFunction;

import xyz.jpenilla.tabtps.common.TabTPS;
import xyz.jpenilla.tabtps.common.User;
import xyz.jpenilla.tabtps.common.config.DisplayConfig;
import xyz.jpenilla.tabtps.common.config.PluginSettings;
import xyz.jpenilla.tabtps.common.config.Theme;
import xyz.jpenilla.tabtps.common.module.ModuleRenderer;
import xyz.jpenilla.tabtps.lib.net.kyori.adventure.text.Component;
import xyz.jpenilla.tabtps.lib.org.checkerframework.checker.nullness.qual.NonNull;
import xyz.jpenilla.tabtps.lib.org.checkerframework.checker.nullness.qual.Nullable;

/**
 * One of a user's displays: whether it is on, and the task that keeps it up to date.
 *
 * @param <S> the display's settings type
 */
public abstract class DisplayHandler<S extends DisplayConfig.DisplaySettings> {
  protected final TabTPS tabTPS;
  protected final User<?> user;
  private final Function<DisplayConfig, S> settings;
  private final ToLongFunction<PluginSettings.UpdateRates> updateRate;
  /**
   * Read and written without the lock by enabled() and enabled(boolean); volatile makes a change
   * visible to the thread that runs startDisplay.
   */
  private volatile boolean enabled;
  /**
   * Set on the first startDisplay even when nothing gets scheduled, so only that very first call
   * can use the login delay.
   */
  private boolean started;
  private @Nullable ScheduledFuture<?> task;
  /**
   * Identifies the running task's updates, so that none runs after the display was stopped.
   */
  private @Nullable Object run;

  protected DisplayHandler(
    final @NonNull TabTPS tabTPS,
    final @NonNull User<?> user,
    final @NonNull Function<DisplayConfig, S> settings,
    final @NonNull ToLongFunction<PluginSettings.UpdateRates> updateRate
  ) {
    this.tabTPS = tabTPS;
    this.user = user;
    this.settings = settings;
    this.updateRate = updateRate;
  }

  public boolean enabled() {
    return this.enabled;
  }

  /**
   * Only records the flag; {@link #startDisplay()} and {@link #stopDisplay()} act on it.
   */
  public void enabled(final boolean enabled) {
    this.enabled = enabled;
  }

  /**
   * (Re)starts the updates with the current configuration, if the display is enabled and the
   * user's display config allows it.
   */
  public synchronized void startDisplay() {
    this.stopDisplay();
    // Only the handler's first start waits loginDelayMillis; restarts, such as after a config
    // reload, begin drawing at once.
    final boolean first = !this.started;
    this.started = true;
    if (!this.enabled) {
      return;
    }
    // An absent display config, or one whose settings for this display do not allow it, leaves the
    // display stopped while the enabled flag stays as it is.
    final S settings = this.tabTPS.findDisplayConfig(this.user).map(this.settings).orElse(null);
    if (settings == null || !settings.allow()) {
      return;
    }
    final Theme theme = this.tabTPS.configManager().theme(settings.theme());
    final long rate = this.updateRate.applyAsLong(this.tabTPS.configManager().pluginSettings().updateRates());
    final Object run = new Object();
    this.run = run;
    // scheduleAtFixedRate throws IllegalArgumentException for a rate of zero or less. The lambda
    // captures the token, settings and theme, so a config change only takes effect through another
    // startDisplay.
    this.task = this.tabTPS.executor().scheduleAtFixedRate(
      () -> this.tick(run, settings, theme),
      first ? this.loginDelayMillis(settings) : 0L,
      rate,
      TimeUnit.MILLISECONDS
    );
  }

  /**
   * Stops the updates and clears what the display shows.
   */
  public synchronized void stopDisplay() {
    if (this.task == null) {
      return;
    }
    // cancel(false) lets a tick that is already running finish. Clearing run makes any later tick
    // return early. clear runs only when a task existed, so stopping an idle handler sends nothing
    // to the user.
    this.task.cancel(false);
    this.task = null;
    this.run = null;
    this.clear();
  }

  private synchronized void tick(final @NonNull Object run, final @NonNull S settings, final @NonNull Theme theme) {
    if (this.run != run) {
      return;
    }
    // An exception escaping a scheduleAtFixedRate task would cancel every later run. Catching it
    // here keeps the display updating after one failed tick.
    try {
      this.update(settings, theme);
    } catch (final RuntimeException e) {
      this.tabTPS.platform().logger().warn("Failed to update a display of " + this.user.name(), e);
    }
  }

  /**
   * How long the first start after the handler was created waits.
   */
  protected long loginDelayMillis(final @NonNull S settings) {
    return 0L;
  }

  /**
   * The format with its {@code <modules>} replaced by the named modules, rendered for the user.
   */
  protected final @NonNull Component render(final @NonNull String format, final @NonNull String modules, final @NonNull Theme theme) {
    return ModuleRenderer.format(format, ModuleRenderer.render(ModuleRenderer.modules(this.tabTPS, theme, this.user, modules), theme));
  }

  /**
   * Shows the current figures.
   */
  protected abstract void update(@NonNull S settings, @NonNull Theme theme);

  /**
   * Removes what {@link #update} showed.
   */
  protected abstract void clear();
}
