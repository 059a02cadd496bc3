/*
 * Holds the page ids, the fixed setting lists for the general and lag-alert pages, and helpers
 * that map display and module ids to config sections, translations and icons. Each Setting names
 * its config location as a section and key path, so rate_tab is read at update-rates/tab. The
 * switch helpers send any id they do not list to their last branch. displaySettings builds a fresh
 * list on each call, with contents chosen by the display id.
 */
package xyz.jpenilla.tabtps.common.gui;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import xyz.jpenilla.tabtps.common.Messages;
import xyz.jpenilla.tabtps.common.util.TranslatableProvider;
import xyz.jpenilla.tabtps.lib.org.checkerframework.checker.nullness.qual.NonNull;
import xyz.jpenilla.tabtps.lib.org.checkerframework.checker.nullness.qual.Nullable;

/**
 * Static page and settings metadata shared by the dialog and chest GUI flows.
 */
final class Pages {
  static final String MAIN = "main";
  static final String GENERAL = "general";
  static final String LAG = "lag";
  static final String DISPLAYS = "displays";
  static final String SELF = "self";
  static final String DISPLAY = "display";
  static final String MODULES = "modules";

  /**
   * The three update rates accept 50 to 2000 in steps of 50 as whole numbers. gui_style always
   * offers the same three options.
   */
  static final List<Setting> GENERAL_SETTINGS = Collections.unmodifiableList(Arrays.asList(
    Setting.toggle("update_checker", Messages.GUI_SETTING_UPDATE_CHECKER, "compass", "update-checker"),
    Setting.toggle("notify_join", Messages.GUI_SETTING_NOTIFY_JOIN, "bell", "update-notify-on-join"),
    Setting.toggle("console_colors", Messages.GUI_SETTING_CONSOLE_COLORS, "glow_ink_sac", "console-colors"),
    Setting.toggle("proxy_stats", Messages.GUI_SETTING_PROXY_STATS, "ender_eye", "send-stats-to-proxy"),
    Setting.number("rate_tab", Messages.GUI_SETTING_RATE_TAB, "clock", 50, 2000, 50, true, "update-rates", "tab"),
    Setting.number("rate_actionbar", Messages.GUI_SETTING_RATE_ACTIONBAR, "clock", 50, 2000, 50, true, "update-rates", "action-bar"),
    Setting.number("rate_bossbar", Messages.GUI_SETTING_RATE_BOSSBAR, "clock", 50, 2000, 50, true, "update-rates", "boss-bar"),
    Setting.choice("gui_style", Messages.GUI_SETTING_GUI_STYLE, "chest", tabTPS -> Arrays.asList("auto", "dialog", "chest"), "gui-style"),
    Setting.toggle("menu_sounds", Messages.GUI_SETTING_MENU_SOUNDS, "note_block", "menu-sounds")
  ));

  /**
   * tps_below moves in steps of 0.5 and is not an integer. The other numbers here are whole, such
   * as seconds from 1 to 120 and cooldown from 0 to 1800 in steps of 30.
   */
  static final List<Setting> LAG_SETTINGS = Collections.unmodifiableList(Arrays.asList(
    Setting.toggle("enabled", Messages.GUI_SETTING_LAG_ENABLED, "bell", "lag-alerts", "enabled"),
    Setting.number("tps_below", Messages.GUI_SETTING_TPS_BELOW, "redstone", 0, 20, 0.5, false, "lag-alerts", "tps-below"),
    Setting.number("mspt_above", Messages.GUI_SETTING_MSPT_ABOVE, "repeater", 0, 200, 5, false, "lag-alerts", "mspt-above"),
    Setting.number("seconds", Messages.GUI_SETTING_SECONDS, "clock", 1, 120, 1, true, "lag-alerts", "seconds"),
    Setting.number("cooldown", Messages.GUI_SETTING_COOLDOWN, "hopper", 0, 1800, 30, true, "lag-alerts", "cooldown-seconds"),
    Setting.toggle("recovery", Messages.GUI_SETTING_RECOVERY, "emerald", "lag-alerts", "notify-recovery"),
    Setting.text("webhook", Messages.GUI_SETTING_WEBHOOK, "writable_book", "lag-alerts", "discord-webhook")
  ));

  /**
   * The three display ids that section, displayName, displayIcon and displaySettings tell apart.
   */
  static final List<String> DISPLAY_NAMES = Collections.unmodifiableList(Arrays.asList("tab", "actionbar", "bossbar"));

  private Pages() {
  }

  /**
   * Maps a display id to its config section name.
   */
  static @NonNull String section(final @NonNull String display) {
    // Any string other than "tab" or "actionbar" gets the boss-bar section.
    switch (display) {
      case "tab": return "tab-settings";
      case "actionbar": return "action-bar-settings";
      default: return "boss-bar-settings";
    }
  }

  /** The translation for a display's name. */
  static @NonNull TranslatableProvider displayName(final @NonNull String display) {
    switch (display) {
      case "tab": return Messages.GUI_DISPLAY_TAB;
      case "actionbar": return Messages.GUI_DISPLAY_ACTIONBAR;
      default: return Messages.GUI_DISPLAY_BOSSBAR;
    }
  }

  /** The item id for a display's icon in the chest GUI. */
  static @NonNull String displayIcon(final @NonNull String display) {
    switch (display) {
      case "tab": return "painting";
      case "actionbar": return "oak_sign";
      default: return "nether_star";
    }
  }

  /** The settings for one display, including only the ones it actually has. */
  static @NonNull List<Setting> displaySettings(final @NonNull String display) {
    // Order and count depend on the display. "tab" gets allow, login, theme, header, footer,
    // header_format and footer_format, which is 7. "actionbar" gets allow, login, theme, modules
    // and format, which is 5. "bossbar" adds fill_mode, overlay and delay before format, for 8.
    final String section = section(display);
    final List<Setting> settings = new ArrayList<>();
    settings.add(Setting.toggle("allow", Messages.GUI_SETTING_ALLOW, "lime_dye", section, "allow"));
    settings.add(Setting.toggle("login", Messages.GUI_SETTING_LOGIN, "oak_door", section, "enable-on-login"));
    // Theme names are read from the config manager each time options is called, not when the list
    // is built.
    settings.add(Setting.choice("theme", Messages.GUI_SETTING_THEME, "painting", tabTPS -> tabTPS.configManager().themeNames(), section, "theme"));
    if (display.equals("tab")) {
      settings.add(Setting.modules("header", Messages.GUI_SETTING_HEADER, "item_frame", section, "header-modules"));
      settings.add(Setting.modules("footer", Messages.GUI_SETTING_FOOTER, "item_frame", section, "footer-modules"));
      settings.add(Setting.text("header_format", Messages.GUI_SETTING_HEADER_FORMAT, "writable_book", section, "header-format"));
      settings.add(Setting.text("footer_format", Messages.GUI_SETTING_FOOTER_FORMAT, "writable_book", section, "footer-format"));
    } else {
      settings.add(Setting.modules("modules", Messages.GUI_SETTING_MODULES, "item_frame", section, "modules"));
    }
    if (display.equals("bossbar")) {
      settings.add(Setting.choice("fill_mode", Messages.GUI_SETTING_FILL_MODE, "comparator",
        tabTPS -> Arrays.asList("MSPT", "TPS", "REVERSE_MSPT", "REVERSE_TPS"), section, "fill-mode"));
      settings.add(Setting.choice("overlay", Messages.GUI_SETTING_OVERLAY, "iron_chain|chain",
        tabTPS -> Arrays.asList("PROGRESS", "NOTCHED_6", "NOTCHED_10", "NOTCHED_12", "NOTCHED_20"), section, "overlay"));
      settings.add(Setting.number("delay", Messages.GUI_SETTING_DELAY, "clock", 0, 60, 1, true, section, "login-delay-seconds"));
    }
    // Every display except "tab" ends with a single format text field.
    if (!display.equals("tab")) {
      settings.add(Setting.text("format", Messages.GUI_SETTING_FORMAT, "writable_book", section, "format"));
    }
    return settings;
  }

  /** Finds a setting by id in a list, or {@code null}. */
  static @Nullable Setting find(final @NonNull List<Setting> settings, final @NonNull String id) {
    // A linear scan that returns the first setting whose id matches.
    for (final Setting setting : settings) {
      if (setting.id().equals(id)) {
        return setting;
      }
    }
    return null;
  }

  /** The translation for a module id. */
  static @NonNull TranslatableProvider moduleName(final @NonNull String module) {
    switch (module) {
      case "tps": return Messages.GUI_MODULE_TPS;
      case "mspt": return Messages.GUI_MODULE_MSPT;
      case "ping": return Messages.GUI_MODULE_PING;
      case "players": return Messages.GUI_MODULE_PLAYERS;
      case "cpu": return Messages.GUI_MODULE_CPU;
      case "memory": return Messages.GUI_MODULE_MEMORY;
      case "uptime": return Messages.GUI_MODULE_UPTIME;
      case "lowest_region_tps": return Messages.GUI_MODULE_LOWEST_REGION_TPS;
      case "median_region_tps": return Messages.GUI_MODULE_MEDIAN_REGION_TPS;
      case "highest_region_tps": return Messages.GUI_MODULE_HIGHEST_REGION_TPS;
      // Any id not listed above, including "mob_caps" or an unknown string, gets the mob-caps
      // translation.
      default: return Messages.GUI_MODULE_MOB_CAPS;
    }
  }

  /** The item id for a module's icon in the chest editor. */
  static @NonNull String moduleIcon(final @NonNull String module) {
    switch (module) {
      case "tps": return "clock";
      case "mspt": return "repeater";
      case "ping": return "compass";
      case "players": return "totem_of_undying";
      case "cpu": return "redstone";
      case "memory": return "chest_minecart";
      case "uptime": return "recovery_compass";
      // The three region TPS modules share the filled_map icon.
      case "lowest_region_tps":
      case "median_region_tps":
      case "highest_region_tps": return "filled_map";
      default: return "pig_spawn_egg";
    }
  }

}
