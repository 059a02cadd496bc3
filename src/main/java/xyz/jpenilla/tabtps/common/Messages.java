/*
 * Defines one static, immutable handle per translatable message key, each paired with a single
 * shared resource-bundle name, so other code can refer to a message through a constant instead of
 * repeating key strings. Every constant is built through the private create helper when the class
 * is initialized. bundleName exposes that shared name, and load passes it to
 * TranslatableProvider.loadBundle. Because calling load is a static method invocation, Java
 * initializes the class first, so every constant already exists by the time loadBundle runs. The
 * class holds no mutable state and cannot be instantiated.
 */
package xyz.jpenilla.tabtps.common;

import xyz.jpenilla.tabtps.common.util.TranslatableProvider;
import xyz.jpenilla.tabtps.lib.org.checkerframework.checker.nullness.qual.NonNull;
import xyz.jpenilla.tabtps.lib.org.checkerframework.framework.qual.DefaultQualifier;

/**
 * With the Checker Framework default set to NonNull, every unannotated type in this class is
 * treated as non-null by the checker: the key parameter of create, its return value, and each
 * constant. A null key would be reported at compile time by the checker rather than tolerated.
 */
@DefaultQualifier(NonNull.class)
public final class Messages {
  /**
   * This is a compile-time constant, a static final String initialized with a literal, so it is
   * available before the constant fields below it are initialized. Static fields otherwise
   * initialize in textual order, so a non-constant value declared after the providers would still
   * be null when create read it. The same string is returned by bundleName and loaded by load, so
   * all three uses stay on one bundle.
   */
  private static final String BUNDLE_NAME = "xyz.jpenilla.tabtps.common.messages";
  /**
   * Constants from here on appear in ascending key order, comparing characters by code. For
   * example, '.' sorts before '_', so command.ping.text.* comes before
   * command.ping_all.description. Each constant name is its key upper-cased with dots turned into
   * underscores. For example, "command.ping_self.text.your_ping" becomes
   * COMMAND_PING_SELF_TEXT_YOUR_PING. When adding a key, check that the derived name does not
   * clash with an existing one, since "a.b_c" and "a_b.c" would map to the same name.
   */
  public static final TranslatableProvider COMMAND_ABOUT_DESCRIPTION = create("command.about.description");
  /**
   * The command.caption.argument.parse.failure.* keys are grouped by argument kind: number, two
   * selector cases and string. The selector keys add one more segment to tell a malformed selector
   * apart from a non-player match in a player selector.
   */
  public static final TranslatableProvider COMMAND_CAPTION_ARGUMENT_PARSE_FAILURE_NUMBER = create("command.caption.argument.parse.failure.number");
  public static final TranslatableProvider COMMAND_CAPTION_ARGUMENT_PARSE_FAILURE_SELECTOR_MALFORMED = create("command.caption.argument.parse.failure.selector.malformed");
  public static final TranslatableProvider COMMAND_CAPTION_ARGUMENT_PARSE_FAILURE_SELECTOR_NON_PLAYER_IN_PLAYER_SELECTOR = create("command.caption.argument.parse.failure.selector.non_player_in_player_selector");
  public static final TranslatableProvider COMMAND_CAPTION_ARGUMENT_PARSE_FAILURE_STRING = create("command.caption.argument.parse.failure.string");
  /**
   * The command.exception.* keys use one leaf per failure category: command_execution,
   * invalid_argument, invalid_sender_type, invalid_syntax and no_permission.
   */
  public static final TranslatableProvider COMMAND_EXCEPTION_COMMAND_EXECUTION = create("command.exception.command_execution");
  public static final TranslatableProvider COMMAND_EXCEPTION_INVALID_ARGUMENT = create("command.exception.invalid_argument");
  public static final TranslatableProvider COMMAND_EXCEPTION_INVALID_SENDER_TYPE = create("command.exception.invalid_sender_type");
  public static final TranslatableProvider COMMAND_EXCEPTION_INVALID_SYNTAX = create("command.exception.invalid_syntax");
  public static final TranslatableProvider COMMAND_EXCEPTION_NO_PERMISSION = create("command.exception.no_permission");
  /**
   * Keys ending in .description sit directly under a command segment, such as
   * command.gui.description. Keys under .text hold further strings for that command, and keys
   * under .arguments name its arguments.
   */
  public static final TranslatableProvider COMMAND_GUI_DESCRIPTION = create("command.gui.description");
  public static final TranslatableProvider COMMAND_HELP_ARGUMENTS_QUERY = create("command.help.arguments.query");
  public static final TranslatableProvider COMMAND_HELP_DESCRIPTION = create("command.help.description");
  public static final TranslatableProvider COMMAND_MEMORY_DESCRIPTION = create("command.memory.description");
  public static final TranslatableProvider COMMAND_MEMORY_TEXT_HEADER = create("command.memory.text.header");
  public static final TranslatableProvider COMMAND_MOBCAPS_DESCRIPTION = create("command.mobcaps.description");
  public static final TranslatableProvider COMMAND_MOBCAPS_TEXT_HEADER = create("command.mobcaps.text.header");
  public static final TranslatableProvider COMMAND_MOBCAPS_TEXT_UNSUPPORTED = create("command.mobcaps.text.unsupported");
  /**
   * For the ping command, arguments and text share the command.ping prefix. Variants such as
   * ping_all, ping_self and ping_target use an underscore-joined segment instead, which is why
   * they sort after every command.ping.* key.
   */
  public static final TranslatableProvider COMMAND_PING_ARGUMENTS_PAGE = create("command.ping.arguments.page");
  /**
   * Two keys cover the player count: amount_players and a separate amount_players_singular.
   * Choosing between them is left to the caller; nothing here selects one.
   */
  public static final TranslatableProvider COMMAND_PING_TEXT_AMOUNT_PLAYERS = create("command.ping.text.amount_players");
  public static final TranslatableProvider COMMAND_PING_TEXT_AMOUNT_PLAYERS_SINGULAR = create("command.ping.text.amount_players_singular");
  public static final TranslatableProvider COMMAND_PING_TEXT_AVERAGE_PING = create("command.ping.text.average_ping");
  public static final TranslatableProvider COMMAND_PING_TEXT_CONSOLE_MUST_PROVIDE_PLAYER = create("command.ping.text.console_must_provide_player");
  public static final TranslatableProvider COMMAND_PING_TEXT_PLAYER_PINGS = create("command.ping.text.player_pings");
  public static final TranslatableProvider COMMAND_PING_ALL_DESCRIPTION = create("command.ping_all.description");
  public static final TranslatableProvider COMMAND_PING_SELF_DESCRIPTION = create("command.ping_self.description");
  public static final TranslatableProvider COMMAND_PING_SELF_TEXT_YOUR_PING = create("command.ping_self.text.your_ping");
  public static final TranslatableProvider COMMAND_PING_TARGET_ARGUMENTS_TARGET = create("command.ping_target.arguments.target");
  public static final TranslatableProvider COMMAND_PING_TARGET_DESCRIPTION = create("command.ping_target.description");
  public static final TranslatableProvider COMMAND_PING_TARGET_TEXT_TARGETS_PING = create("command.ping_target.text.targets_ping");
  public static final TranslatableProvider COMMAND_REGIONS_DESCRIPTION = create("command.regions.description");
  /**
   * The regions group carries its text under command.regions.text.*. The teleport description
   * lives under the separate command.regions_teleport segment, so it sorts after teleport_failed.
   */
  public static final TranslatableProvider COMMAND_REGIONS_TEXT_CLICK_TO_TELEPORT = create("command.regions.text.click_to_teleport");
  public static final TranslatableProvider COMMAND_REGIONS_TEXT_HEADER = create("command.regions.text.header");
  public static final TranslatableProvider COMMAND_REGIONS_TEXT_NONE = create("command.regions.text.none");
  public static final TranslatableProvider COMMAND_REGIONS_TEXT_STATS = create("command.regions.text.stats");
  public static final TranslatableProvider COMMAND_REGIONS_TEXT_TELEPORT_FAILED = create("command.regions.text.teleport_failed");
  public static final TranslatableProvider COMMAND_REGIONS_TELEPORT_DESCRIPTION = create("command.regions_teleport.description");
  public static final TranslatableProvider COMMAND_RELOAD_DESCRIPTION = create("command.reload.description");
  public static final TranslatableProvider COMMAND_TICKINFO_DESCRIPTION = create("command.tickinfo.description");
  /**
   * The four *_hover keys (cpu, memory, mspt, tps) sit beside the tickinfo header under the same
   * text segment.
   */
  public static final TranslatableProvider COMMAND_TICKINFO_TEXT_CPU_HOVER = create("command.tickinfo.text.cpu_hover");
  public static final TranslatableProvider COMMAND_TICKINFO_TEXT_HEADER = create("command.tickinfo.text.header");
  public static final TranslatableProvider COMMAND_TICKINFO_TEXT_MEMORY_HOVER = create("command.tickinfo.text.memory_hover");
  public static final TranslatableProvider COMMAND_TICKINFO_TEXT_MSPT_HOVER = create("command.tickinfo.text.mspt_hover");
  public static final TranslatableProvider COMMAND_TICKINFO_TEXT_TPS_HOVER = create("command.tickinfo.text.tps_hover");
  /**
   * Toggle feedback comes in enabled/disabled pairs for each of actionbar, bossbar and tab, six
   * keys in all. Each display's command description is under its own command.toggle_<display>
   * segment further down.
   */
  public static final TranslatableProvider COMMAND_TOGGLE_ACTIONBAR_DISABLED = create("command.toggle.actionbar.disabled");
  public static final TranslatableProvider COMMAND_TOGGLE_ACTIONBAR_ENABLED = create("command.toggle.actionbar.enabled");
  public static final TranslatableProvider COMMAND_TOGGLE_BOSSBAR_DISABLED = create("command.toggle.bossbar.disabled");
  public static final TranslatableProvider COMMAND_TOGGLE_BOSSBAR_ENABLED = create("command.toggle.bossbar.enabled");
  public static final TranslatableProvider COMMAND_TOGGLE_TAB_DISABLED = create("command.toggle.tab.disabled");
  public static final TranslatableProvider COMMAND_TOGGLE_TAB_ENABLED = create("command.toggle.tab.enabled");
  public static final TranslatableProvider COMMAND_TOGGLE_ACTIONBAR_DESCRIPTION = create("command.toggle_actionbar.description");
  public static final TranslatableProvider COMMAND_TOGGLE_BOSSBAR_DESCRIPTION = create("command.toggle_bossbar.description");
  public static final TranslatableProvider COMMAND_TOGGLE_TAB_DESCRIPTION = create("command.toggle_tab.description");
  /**
   * From here the gui.* keys follow, split by second segment into action, display, module, page,
   * setting and text. Note that gui.action.reload and gui.action.reload.description are distinct
   * keys even though one is a prefix of the other.
   */
  public static final TranslatableProvider GUI_ACTION_BACK = create("gui.action.back");
  public static final TranslatableProvider GUI_ACTION_CLOSE = create("gui.action.close");
  public static final TranslatableProvider GUI_ACTION_DONE = create("gui.action.done");
  public static final TranslatableProvider GUI_ACTION_RELOAD = create("gui.action.reload");
  public static final TranslatableProvider GUI_ACTION_RELOAD_DESCRIPTION = create("gui.action.reload.description");
  public static final TranslatableProvider GUI_ACTION_SAVE = create("gui.action.save");
  /**
   * There are three gui.display keys, one per display: actionbar, bossbar and tab. These match the
   * three toggle pairs above.
   */
  public static final TranslatableProvider GUI_DISPLAY_ACTIONBAR = create("gui.display.actionbar");
  public static final TranslatableProvider GUI_DISPLAY_BOSSBAR = create("gui.display.bossbar");
  public static final TranslatableProvider GUI_DISPLAY_TAB = create("gui.display.tab");
  /**
   * The gui.module keys name individual modules. The three *_region_tps entries (highest, lowest,
   * median) are separate keys, not one parameterized key.
   */
  public static final TranslatableProvider GUI_MODULE_CPU = create("gui.module.cpu");
  public static final TranslatableProvider GUI_MODULE_HIGHEST_REGION_TPS = create("gui.module.highest_region_tps");
  public static final TranslatableProvider GUI_MODULE_LOWEST_REGION_TPS = create("gui.module.lowest_region_tps");
  public static final TranslatableProvider GUI_MODULE_MEDIAN_REGION_TPS = create("gui.module.median_region_tps");
  public static final TranslatableProvider GUI_MODULE_MEMORY = create("gui.module.memory");
  public static final TranslatableProvider GUI_MODULE_MOB_CAPS = create("gui.module.mob_caps");
  public static final TranslatableProvider GUI_MODULE_MSPT = create("gui.module.mspt");
  public static final TranslatableProvider GUI_MODULE_PING = create("gui.module.ping");
  public static final TranslatableProvider GUI_MODULE_PLAYERS = create("gui.module.players");
  public static final TranslatableProvider GUI_MODULE_TPS = create("gui.module.tps");
  public static final TranslatableProvider GUI_MODULE_UPTIME = create("gui.module.uptime");
  /**
   * Page keys come in up to three forms: the bare page name, a .body key and a .description key.
   * Not every page has all three; gui.page.modules has only a body and gui.page.lag has no body.
   */
  public static final TranslatableProvider GUI_PAGE_DISPLAYS = create("gui.page.displays");
  public static final TranslatableProvider GUI_PAGE_DISPLAYS_BODY = create("gui.page.displays.body");
  public static final TranslatableProvider GUI_PAGE_DISPLAYS_DESCRIPTION = create("gui.page.displays.description");
  public static final TranslatableProvider GUI_PAGE_GENERAL = create("gui.page.general");
  public static final TranslatableProvider GUI_PAGE_GENERAL_DESCRIPTION = create("gui.page.general.description");
  public static final TranslatableProvider GUI_PAGE_LAG = create("gui.page.lag");
  public static final TranslatableProvider GUI_PAGE_LAG_DESCRIPTION = create("gui.page.lag.description");
  public static final TranslatableProvider GUI_PAGE_MAIN = create("gui.page.main");
  public static final TranslatableProvider GUI_PAGE_MAIN_BODY = create("gui.page.main.body");
  public static final TranslatableProvider GUI_PAGE_MODULES_BODY = create("gui.page.modules.body");
  public static final TranslatableProvider GUI_PAGE_SELF = create("gui.page.self");
  public static final TranslatableProvider GUI_PAGE_SELF_BODY = create("gui.page.self.body");
  public static final TranslatableProvider GUI_PAGE_SELF_DESCRIPTION = create("gui.page.self.description");
  /**
   * Setting labels are each a single leaf under gui.setting. Compound names such as footer_format
   * and rate_actionbar are single segments joined by underscores, not nested keys.
   */
  public static final TranslatableProvider GUI_SETTING_ALLOW = create("gui.setting.allow");
  public static final TranslatableProvider GUI_SETTING_CONSOLE_COLORS = create("gui.setting.console_colors");
  public static final TranslatableProvider GUI_SETTING_COOLDOWN = create("gui.setting.cooldown");
  public static final TranslatableProvider GUI_SETTING_DELAY = create("gui.setting.delay");
  public static final TranslatableProvider GUI_SETTING_FILL_MODE = create("gui.setting.fill_mode");
  public static final TranslatableProvider GUI_SETTING_FOOTER = create("gui.setting.footer");
  public static final TranslatableProvider GUI_SETTING_FOOTER_FORMAT = create("gui.setting.footer_format");
  public static final TranslatableProvider GUI_SETTING_FORMAT = create("gui.setting.format");
  public static final TranslatableProvider GUI_SETTING_GUI_STYLE = create("gui.setting.gui_style");
  public static final TranslatableProvider GUI_SETTING_HEADER = create("gui.setting.header");
  public static final TranslatableProvider GUI_SETTING_HEADER_FORMAT = create("gui.setting.header_format");
  public static final TranslatableProvider GUI_SETTING_LAG_ENABLED = create("gui.setting.lag_enabled");
  public static final TranslatableProvider GUI_SETTING_LOGIN = create("gui.setting.login");
  public static final TranslatableProvider GUI_SETTING_MENU_SOUNDS = create("gui.setting.menu_sounds");
  public static final TranslatableProvider GUI_SETTING_MODULES = create("gui.setting.modules");
  public static final TranslatableProvider GUI_SETTING_MSPT_ABOVE = create("gui.setting.mspt_above");
  public static final TranslatableProvider GUI_SETTING_NOTIFY_JOIN = create("gui.setting.notify_join");
  public static final TranslatableProvider GUI_SETTING_OVERLAY = create("gui.setting.overlay");
  public static final TranslatableProvider GUI_SETTING_PROXY_STATS = create("gui.setting.proxy_stats");
  public static final TranslatableProvider GUI_SETTING_RATE_ACTIONBAR = create("gui.setting.rate_actionbar");
  public static final TranslatableProvider GUI_SETTING_RATE_BOSSBAR = create("gui.setting.rate_bossbar");
  public static final TranslatableProvider GUI_SETTING_RATE_TAB = create("gui.setting.rate_tab");
  public static final TranslatableProvider GUI_SETTING_RECOVERY = create("gui.setting.recovery");
  public static final TranslatableProvider GUI_SETTING_SECONDS = create("gui.setting.seconds");
  public static final TranslatableProvider GUI_SETTING_THEME = create("gui.setting.theme");
  public static final TranslatableProvider GUI_SETTING_TPS_BELOW = create("gui.setting.tps_below");
  public static final TranslatableProvider GUI_SETTING_UPDATE_CHECKER = create("gui.setting.update_checker");
  public static final TranslatableProvider GUI_SETTING_WEBHOOK = create("gui.setting.webhook");
  /**
   * Generic GUI status and prompt texts live under gui.text, including the click_* hints, on/off,
   * shown/hidden and the saved, reloaded, failed and cancelled outcomes.
   */
  public static final TranslatableProvider GUI_TEXT_CANCELLED = create("gui.text.cancelled");
  public static final TranslatableProvider GUI_TEXT_CLICK_EDIT = create("gui.text.click_edit");
  public static final TranslatableProvider GUI_TEXT_CLICK_NEXT = create("gui.text.click_next");
  public static final TranslatableProvider GUI_TEXT_CLICK_NUMBER = create("gui.text.click_number");
  public static final TranslatableProvider GUI_TEXT_CLICK_OPEN = create("gui.text.click_open");
  public static final TranslatableProvider GUI_TEXT_CLICK_RELOAD = create("gui.text.click_reload");
  public static final TranslatableProvider GUI_TEXT_CLICK_TOGGLE = create("gui.text.click_toggle");
  public static final TranslatableProvider GUI_TEXT_CURRENT = create("gui.text.current");
  public static final TranslatableProvider GUI_TEXT_EMPTY = create("gui.text.empty");
  public static final TranslatableProvider GUI_TEXT_FAILED = create("gui.text.failed");
  public static final TranslatableProvider GUI_TEXT_HIDDEN = create("gui.text.hidden");
  public static final TranslatableProvider GUI_TEXT_INVALID_WEBHOOK = create("gui.text.invalid_webhook");
  public static final TranslatableProvider GUI_TEXT_OFF = create("gui.text.off");
  public static final TranslatableProvider GUI_TEXT_ON = create("gui.text.on");
  public static final TranslatableProvider GUI_TEXT_RELOADED = create("gui.text.reloaded");
  public static final TranslatableProvider GUI_TEXT_SAVED = create("gui.text.saved");
  public static final TranslatableProvider GUI_TEXT_SHOWN = create("gui.text.shown");
  public static final TranslatableProvider GUI_TEXT_STATE = create("gui.text.state");
  public static final TranslatableProvider GUI_TEXT_TYPE_IN_CHAT = create("gui.text.type_in_chat");
  public static final TranslatableProvider GUI_TEXT_UNSUPPORTED = create("gui.text.unsupported");
  public static final TranslatableProvider GUI_TEXT_VALUE = create("gui.text.value");
  /**
   * The help.* keys sit at the top level, apart from command.help, and cover the help listing's
   * labels, pagination hints and query result texts.
   */
  public static final TranslatableProvider HELP_ARGUMENTS = create("help.arguments");
  public static final TranslatableProvider HELP_AVAILABLE_COMMANDS = create("help.available_commands");
  public static final TranslatableProvider HELP_CLICK_FOR_NEXT_PAGE = create("help.click_for_next_page");
  public static final TranslatableProvider HELP_CLICK_FOR_PREVIOUS_PAGE = create("help.click_for_previous_page");
  public static final TranslatableProvider HELP_CLICK_TO_SHOW_HELP = create("help.click_to_show_help");
  public static final TranslatableProvider HELP_COMMAND = create("help.command");
  public static final TranslatableProvider HELP_DESCRIPTION = create("help.description");
  public static final TranslatableProvider HELP_HELP = create("help.help");
  public static final TranslatableProvider HELP_NO_DESCRIPTION = create("help.no_description");
  public static final TranslatableProvider HELP_NO_RESULTS_FOR_QUERY = create("help.no_results_for_query");
  public static final TranslatableProvider HELP_OPTIONAL = create("help.optional");
  public static final TranslatableProvider HELP_PAGE_OUT_OF_RANGE = create("help.page_out_of_range");
  public static final TranslatableProvider HELP_SHOWING_RESULTS_FOR_QUERY = create("help.showing_results_for_query");
  /**
   * The label.* keys are short, reusable labels. The two CPU variants nest under label.cpu as
   * process_short and system_short alongside the plain label.cpu key.
   */
  public static final TranslatableProvider LABEL_ALLOCATED = create("label.allocated");
  public static final TranslatableProvider LABEL_AVERAGE = create("label.average");
  public static final TranslatableProvider LABEL_CPU = create("label.cpu");
  public static final TranslatableProvider LABEL_CPU_PROCESS_SHORT = create("label.cpu.process_short");
  public static final TranslatableProvider LABEL_CPU_SYSTEM_SHORT = create("label.cpu.system_short");
  public static final TranslatableProvider LABEL_INITIAL_AMOUNT = create("label.initial_amount");
  public static final TranslatableProvider LABEL_MAXIMUM = create("label.maximum");
  public static final TranslatableProvider LABEL_MAXIMUM_SHORT_LOWER = create("label.maximum_short_lower");
  public static final TranslatableProvider LABEL_MEMORY = create("label.memory");
  public static final TranslatableProvider LABEL_MILLISECONDS_SHORT = create("label.milliseconds_short");
  public static final TranslatableProvider LABEL_MINIMUM = create("label.minimum");
  public static final TranslatableProvider LABEL_MOB_CAPS = create("label.mob_caps");
  public static final TranslatableProvider LABEL_MSPT = create("label.mspt");
  public static final TranslatableProvider LABEL_PING = create("label.ping");
  public static final TranslatableProvider LABEL_PLAYER_COUNT = create("label.player_count");
  public static final TranslatableProvider LABEL_TPS = create("label.tps");
  public static final TranslatableProvider LABEL_UPTIME = create("label.uptime");
  public static final TranslatableProvider LABEL_USED = create("label.used");
  /**
   * Only one misc.command key exists. The misc.lag_alert and misc.text groups follow it.
   */
  public static final TranslatableProvider MISC_COMMAND_TEXT_NO_PLAYERS_FOUND = create("misc.command.text.no_players_found");
  /**
   * Lag-alert keys include separate title and title_recovered entries alongside high_mspt,
   * low_tps, recovered and region.
   */
  public static final TranslatableProvider MISC_LAG_ALERT_HIGH_MSPT = create("misc.lag_alert.high_mspt");
  public static final TranslatableProvider MISC_LAG_ALERT_LOW_TPS = create("misc.lag_alert.low_tps");
  public static final TranslatableProvider MISC_LAG_ALERT_RECOVERED = create("misc.lag_alert.recovered");
  public static final TranslatableProvider MISC_LAG_ALERT_REGION = create("misc.lag_alert.region");
  public static final TranslatableProvider MISC_LAG_ALERT_TITLE = create("misc.lag_alert.title");
  public static final TranslatableProvider MISC_LAG_ALERT_TITLE_RECOVERED = create("misc.lag_alert.title_recovered");
  public static final TranslatableProvider MISC_TEXT_CLICK_TO_COPY = create("misc.text.click_to_copy");
  public static final TranslatableProvider MISC_TEXT_CLICK_TO_TOGGLE = create("misc.text.click_to_toggle");
  public static final TranslatableProvider MISC_TEXT_UPDATE_AVAILABLE = create("misc.text.update_available");
  public static final TranslatableProvider MISC_TEXT_UPDATE_DOWNLOAD = create("misc.text.update_download");

  /**
   * Every constant above is produced by this helper, which passes the shared bundle name together
   * with the key to TranslatableProvider.create. Changing BUNDLE_NAME therefore moves all keys at
   * once. Whatever TranslatableProvider.create does with a key is decided outside this class, so a
   * misspelled key surfaces only where that provider is resolved.
   */
  private static TranslatableProvider create(final String key) {
    return TranslatableProvider.create(BUNDLE_NAME, key);
  }

  /**
   * Returns the same constant that create and load use, so callers needing the bundle name can
   * stay consistent with this class without copying the literal.
   */
  public static String bundleName() {
    return BUNDLE_NAME;
  }

  /**
   * Calling this static method first triggers class initialization if it has not happened yet,
   * which runs every create call above. Only after that is the bundle with BUNDLE_NAME passed to
   * TranslatableProvider.loadBundle. What repeated calls do depends on loadBundle.
   */
  public static void load() {
    TranslatableProvider.loadBundle(BUNDLE_NAME);
  }

  /**
   * The private constructor, with no other constructor present, means no instance can be created
   * from outside. All members are static and are reached through the class name.
   */
  private Messages() {
  }
}
