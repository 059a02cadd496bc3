/*
 * Builds and holds the platform-independent services for one server run. The constructor loads the
 * configuration first, then starts a two-thread daemon scheduler, the GUI service, the CPU monitor
 * and the lag alerts, all sharing this object. reload swaps the configuration in place and
 * restarts displays, and shutdown stops the scheduler's threads. Display configs are chosen per
 * user from the loaded set.
 */
package xyz.jpenilla.tabtps.common;

import java.time.Duration;
import java.time.Instant;
import java.util.Optional;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import xyz.jpenilla.tabtps.common.config.ConfigManager;
import xyz.jpenilla.tabtps.common.config.DisplayConfig;
import xyz.jpenilla.tabtps.common.gui.GuiService;
import xyz.jpenilla.tabtps.common.util.CpuMonitor;
import xyz.jpenilla.tabtps.common.util.LagAlerts;
import xyz.jpenilla.tabtps.lib.org.checkerframework.checker.nullness.qual.NonNull;
import xyz.jpenilla.tabtps.lib.org.spongepowered.configurate.ConfigurateException;

/**
 * The platform-independent core: configuration, the executor the displays and checks run on, the
 * settings GUI and the lag alerts.
 */
public final class TabTPS {
  private final TabTPSPlatform<?, ?> platform;
  /**
   * Captured when this object is built, so uptime counts from the core's creation, not from the
   * JVM's start.
   */
  private final Instant startTime = Instant.now();
  private final ConfigManager configManager;
  private final ScheduledExecutorService executor;
  private final GuiService gui;
  private final CpuMonitor cpuMonitor;

  public TabTPS(final @NonNull TabTPSPlatform<?, ?> platform) throws ConfigurateException {
    this.platform = platform;
    this.configManager = new ConfigManager(platform.dataDirectory());
    // Runs before anything else starts, so a broken file makes the constructor throw before any
    // thread exists.
    this.configManager.load();
    this.executor = Executors.newScheduledThreadPool(2, runnable -> {
      final Thread thread = new Thread(runnable, "TabTPS");
      // Daemon threads do not keep the JVM alive if shutdown is never called.
      thread.setDaemon(true);
      return thread;
    });
    this.gui = new GuiService(this);
    this.cpuMonitor = CpuMonitor.start(this.executor);
    new LagAlerts(this).start();
  }

  public @NonNull TabTPSPlatform<?, ?> platform() {
    return this.platform;
  }

  public @NonNull ConfigManager configManager() {
    return this.configManager;
  }

  public @NonNull ScheduledExecutorService executor() {
    return this.executor;
  }

  public @NonNull GuiService gui() {
    return this.gui;
  }

  public @NonNull CpuMonitor cpuMonitor() {
    return this.cpuMonitor;
  }

  public @NonNull Duration uptime() {
    return Duration.between(this.startTime, Instant.now());
  }

  /**
   * Reads the configuration again and restarts the online users' displays with it. A broken file
   * keeps the previous settings, and false is returned.
   */
  public boolean reload() {
    try {
      this.configManager.load();
    } catch (final ConfigurateException e) {
      this.platform.logger().warn("Failed to reload the configuration", e);
      return false;
    }
    this.platform.userService().restartDisplays();
    return true;
  }

  /**
   * The first display config, by file name, whose permission is empty or held by the user.
   */
  public @NonNull Optional<DisplayConfig> findDisplayConfig(final @NonNull User<?> user) {
    // Relies on displayConfigs keeping file-name order. With vip.conf needing a permission and
    // default.conf open to all, default sorts first and wins for everyone, so a restricted file
    // must sort before the open one, as a-vip.conf does. The result is empty when every config
    // needs a permission the user lacks.
    return this.configManager.displayConfigs().values().stream()
      .filter(config -> config.permission().isEmpty() || user.hasPermission(config.permission()))
      .findFirst();
  }

  public void shutdown() {
    // Interrupts running tasks and discards waiting ones; later submissions to this executor are
    // rejected.
    this.executor.shutdownNow();
  }
}
