/*
 * Turns one merged display-config node into immutable settings. The constructor reads the
 * permission and hands each display's section to its settings class. The shared base reads allow,
 * enable-on-login and theme, and each subclass reads its own modules and formats, with fallbacks
 * equal to the default file's values. Only the boss bar section validates anything: unknown fill
 * mode and overlay names fall back, and the login delay is clamped.
 */
package xyz.jpenilla.tabtps.common.config;

import java.util.Locale;

import xyz.jpenilla.tabtps.lib.net.kyori.adventure.bossbar.BossBar;
import xyz.jpenilla.tabtps.lib.org.checkerframework.checker.nullness.qual.NonNull;
import xyz.jpenilla.tabtps.lib.org.spongepowered.configurate.ConfigurationNode;

/**
 * One file of {@code display-configs/}: who it is for and how its three displays look. Module
 * lists are comma-separated module names; formats are MiniMessage text in which
 * {@code <modules>} stands for the rendered modules.
 */
public final class DisplayConfig {
  private final String permission;
  private final TabSettings tabSettings;
  private final ActionBarSettings actionBarSettings;
  private final BossBarSettings bossBarSettings;

  /**
   * Package-private, so it is built in this package, as ConfigManager does, from a node already
   * merged with the defaults.
   */
  DisplayConfig(final @NonNull ConfigurationNode node) {
    // An empty string marks the config as open to everyone; TabTPS.findDisplayConfig tests it with
    // isEmpty.
    this.permission = node.node("permission").getString("");
    this.tabSettings = new TabSettings(node.node("tab-settings"));
    this.actionBarSettings = new ActionBarSettings(node.node("action-bar-settings"));
    this.bossBarSettings = new BossBarSettings(node.node("boss-bar-settings"));
  }

  /**
   * The permission a player needs for this config; empty means everyone.
   */
  public @NonNull String permission() {
    return this.permission;
  }

  public @NonNull TabSettings tabSettings() {
    return this.tabSettings;
  }

  public @NonNull ActionBarSettings actionBarSettings() {
    return this.actionBarSettings;
  }

  public @NonNull BossBarSettings bossBarSettings() {
    return this.bossBarSettings;
  }

  /**
   * What the three displays have in common.
   */
  public abstract static class DisplaySettings {
    private final boolean allow;
    private final boolean enableOnLogin;
    private final String theme;

    DisplaySettings(final @NonNull ConfigurationNode node) {
      this.allow = node.node("allow").getBoolean(true);
      this.enableOnLogin = node.node("enable-on-login").getBoolean(false);
      // A theme name, not checked here; ConfigManager.theme returns Theme.DEFAULT for a name it
      // lacks.
      this.theme = node.node("theme").getString("default");
    }

    /**
     * Whether players may turn the display on.
     */
    public boolean allow() {
      return this.allow;
    }

    /**
     * Whether it is on for a player who has not toggled it yet.
     */
    public boolean enableOnLogin() {
      return this.enableOnLogin;
    }

    public @NonNull String theme() {
      return this.theme;
    }
  }

  public static final class TabSettings extends DisplaySettings {
    private final String headerModules;
    private final String footerModules;
    private final String headerFormat;
    private final String footerFormat;

    TabSettings(final @NonNull ConfigurationNode node) {
      super(node);
      // Module lists stay raw comma-separated strings; nothing here splits them or checks the
      // names.
      this.headerModules = node.node("header-modules").getString("tps,mspt");
      this.footerModules = node.node("footer-modules").getString("ping,players");
      this.headerFormat = node.node("header-format").getString("<modules>");
      this.footerFormat = node.node("footer-format").getString("<modules>");
    }

    public @NonNull String headerModules() {
      return this.headerModules;
    }

    public @NonNull String footerModules() {
      return this.footerModules;
    }

    public @NonNull String headerFormat() {
      return this.headerFormat;
    }

    public @NonNull String footerFormat() {
      return this.footerFormat;
    }
  }

  public static final class ActionBarSettings extends DisplaySettings {
    private final String modules;
    private final String format;

    ActionBarSettings(final @NonNull ConfigurationNode node) {
      super(node);
      this.modules = node.node("modules").getString("tps,mspt,ping");
      this.format = node.node("format").getString("<modules>");
    }

    public @NonNull String modules() {
      return this.modules;
    }

    public @NonNull String format() {
      return this.format;
    }
  }

  public static final class BossBarSettings extends DisplaySettings {
    private final String modules;
    private final String format;
    private final FillMode fillMode;
    private final String overlay;
    private final int loginDelaySeconds;

    BossBarSettings(final @NonNull ConfigurationNode node) {
      super(node);
      this.modules = node.node("modules").getString("tps,mspt");
      this.format = node.node("format").getString("<modules>");
      // A missing key reads as empty, which no constant matches, so it gets MSPT like any other
      // unknown name.
      this.fillMode = enumValue(FillMode.class, node.node("fill-mode").getString(""), FillMode.MSPT);
      // Parsed against BossBar.Overlay to reject unknown names, then stored by name: notched_10 is
      // kept as NOTCHED_10, while bars becomes PROGRESS.
      this.overlay = enumValue(BossBar.Overlay.class, node.node("overlay").getString(""), BossBar.Overlay.PROGRESS).name();
      // Negative delays become 0: -5 gives 0, and 30 stays 30.
      this.loginDelaySeconds = Math.max(0, node.node("login-delay-seconds").getInt(0));
    }

    public @NonNull String modules() {
      return this.modules;
    }

    public @NonNull String format() {
      return this.format;
    }

    public @NonNull FillMode fillMode() {
      return this.fillMode;
    }

    /**
     * The name of a {@link BossBar.Overlay}: PROGRESS, NOTCHED_6, NOTCHED_10, NOTCHED_12 or
     * NOTCHED_20.
     */
    public @NonNull String overlay() {
      return this.overlay;
    }

    /**
     * How long after joining the bar first shows.
     */
    public int loginDelaySeconds() {
      return this.loginDelaySeconds;
    }

    /**
     * What the bar's progress shows.
     */
    public enum FillMode {
      MSPT, TPS, REVERSE_MSPT, REVERSE_TPS
    }

    private static <E extends Enum<E>> @NonNull E enumValue(final @NonNull Class<E> type, final @NonNull String name, final @NonNull E fallback) {
      try {
        // Trimming and upper-casing with Locale.ROOT accepts any case and surrounding spaces, and
        // avoids locale-specific case rules such as the Turkish dotless i.
        return Enum.valueOf(type, name.trim().toUpperCase(Locale.ROOT));
      } catch (final IllegalArgumentException e) {
        // valueOf throws IllegalArgumentException for a name that is not a constant, including the
        // empty string.
        return fallback;
      }
    }
  }
}
