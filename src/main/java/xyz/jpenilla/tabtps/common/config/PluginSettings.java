/*
 * Turns the merged main.conf node into immutable values, read once per load. Each key is read with
 * a fallback equal to its default-file value. The update-rates and lag-alerts sections go to
 * nested classes; only the update rates are clamped, and the other values are kept as read.
 */
package xyz.jpenilla.tabtps.common.config;

import xyz.jpenilla.tabtps.lib.org.checkerframework.checker.nullness.qual.NonNull;
import xyz.jpenilla.tabtps.lib.org.spongepowered.configurate.ConfigurationNode;

/**
 * The settings of {@code main.conf}; a missing key takes its default.
 */
public final class PluginSettings {
  private final String guiStyle;
  private final boolean menuSounds;
  private final boolean consoleColors;
  private final boolean sendStatsToProxy;
  private final boolean updateChecker;
  private final boolean updateNotifyOnJoin;
  private final UpdateRates updateRates;
  private final LagAlerts lagAlerts;

  /**
   * Package-private: built in this package, as ConfigManager.load does, from a node already merged
   * with the defaults.
   */
  PluginSettings(final @NonNull ConfigurationNode node) {
    // Not checked against the three names; any string is kept as written.
    this.guiStyle = node.node("gui-style").getString("auto");
    this.menuSounds = node.node("menu-sounds").getBoolean(true);
    this.consoleColors = node.node("console-colors").getBoolean(true);
    this.sendStatsToProxy = node.node("send-stats-to-proxy").getBoolean(false);
    this.updateChecker = node.node("update-checker").getBoolean(true);
    this.updateNotifyOnJoin = node.node("update-notify-on-join").getBoolean(true);
    this.updateRates = new UpdateRates(node.node("update-rates"));
    // Each section reads its own sub-node, so a missing section yields a virtual node and every
    // value takes its default.
    this.lagAlerts = new LagAlerts(node.node("lag-alerts"));
  }

  /**
   * "auto", "dialog" or "chest".
   */
  public @NonNull String guiStyle() {
    return this.guiStyle;
  }

  public boolean menuSounds() {
    return this.menuSounds;
  }

  public boolean consoleColors() {
    return this.consoleColors;
  }

  public boolean sendStatsToProxy() {
    return this.sendStatsToProxy;
  }

  public boolean updateChecker() {
    return this.updateChecker;
  }

  public boolean updateNotifyOnJoin() {
    return this.updateNotifyOnJoin;
  }

  public @NonNull UpdateRates updateRates() {
    return this.updateRates;
  }

  public @NonNull LagAlerts lagAlerts() {
    return this.lagAlerts;
  }

  /**
   * How often each display is updated, in milliseconds (at least 50, one tick).
   */
  public static final class UpdateRates {
    private final long tab;
    private final long actionBar;
    private final long bossBar;

    /**
     * Values are milliseconds as written in the file. The minimum applies after the fallback, so a
     * missing key gives 1000 for the tab and 500 for the bars.
     */
    UpdateRates(final @NonNull ConfigurationNode node) {
      // Clamped to one tick: a rate of 20 becomes 50, while 1000 stays 1000.
      this.tab = Math.max(50L, node.node("tab").getLong(1000L));
      this.actionBar = Math.max(50L, node.node("action-bar").getLong(500L));
      this.bossBar = Math.max(50L, node.node("boss-bar").getLong(500L));
    }

    public long tab() {
      return this.tab;
    }

    public long actionBar() {
      return this.actionBar;
    }

    public long bossBar() {
      return this.bossBar;
    }
  }

  /**
   * When to warn about lag, and where to besides the players holding {@code tabtps.lagalert}.
   */
  public static final class LagAlerts {
    private final boolean enabled;
    private final double tpsBelow;
    private final double msptAbove;
    private final int seconds;
    private final int cooldownSeconds;
    private final boolean notifyRecovery;
    private final String discordWebhook;

    LagAlerts(final @NonNull ConfigurationNode node) {
      // None of these values is range-checked here; a negative seconds or cooldown value is passed
      // on as is.
      this.enabled = node.node("enabled").getBoolean(false);
      this.tpsBelow = node.node("tps-below").getDouble(18.0D);
      this.msptAbove = node.node("mspt-above").getDouble(0.0D);
      this.seconds = node.node("seconds").getInt(10);
      this.cooldownSeconds = node.node("cooldown-seconds").getInt(300);
      this.notifyRecovery = node.node("notify-recovery").getBoolean(true);
      // Kept as written; its form is not validated here.
      this.discordWebhook = node.node("discord-webhook").getString("");
    }

    public boolean enabled() {
      return this.enabled;
    }

    /**
     * 0 turns the TPS check off.
     */
    public double tpsBelow() {
      return this.tpsBelow;
    }

    /**
     * 0 turns the MSPT check off.
     */
    public double msptAbove() {
      return this.msptAbove;
    }

    public int seconds() {
      return this.seconds;
    }

    public int cooldownSeconds() {
      return this.cooldownSeconds;
    }

    public boolean notifyRecovery() {
      return this.notifyRecovery;
    }

    /**
     * Empty when alerts are not posted to Discord.
     */
    public @NonNull String discordWebhook() {
      return this.discordWebhook;
    }
  }
}
