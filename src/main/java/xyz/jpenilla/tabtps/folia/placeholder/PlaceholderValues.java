package xyz.jpenilla.tabtps.folia.placeholder;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.bukkit.entity.Player;

import xyz.jpenilla.tabtps.common.User;
import xyz.jpenilla.tabtps.common.config.Theme;
import xyz.jpenilla.tabtps.common.module.UptimeModule;
import xyz.jpenilla.tabtps.common.service.RegionStatsService;
import xyz.jpenilla.tabtps.common.service.TickTimeService;
import xyz.jpenilla.tabtps.common.util.MemoryUtil;
import xyz.jpenilla.tabtps.common.util.PingUtil;
import xyz.jpenilla.tabtps.common.util.TPSUtil;
import xyz.jpenilla.tabtps.folia.TabTPSFolia;
import xyz.jpenilla.tabtps.lib.net.kyori.adventure.text.Component;
import xyz.jpenilla.tabtps.lib.org.checkerframework.checker.nullness.qual.NonNull;
import xyz.jpenilla.tabtps.lib.org.checkerframework.checker.nullness.qual.Nullable;

/**
 * Resolves a TabTPS placeholder name (the part after {@code tabtps_}) to a {@link Component} for PlaceholderAPI /
 * MiniPlaceholders. Keys in {@link #COLORED_KEYS} also have a colored form, selected by the {@link #COLORED} suffix,
 * which applies the default theme's colors via {@link TPSUtil} / {@link PingUtil}.
 *
 * <p>An unknown placeholder returns {@code null}. Without a player, per-user values fall back to the server-wide
 * figures, and {@code ping} resolves to {@code N/A}.
 */
public final class PlaceholderValues {
  /** Placeholder keys (without the {@code tabtps_} prefix) whose value is per-user. */
  static final List<String> PLAYER_KEYS = Collections.unmodifiableList(Arrays.asList(
    "tps", "tps_5s", "tps_1m", "tps_5m", "tps_15m", "mspt", "ping"));

  /** Placeholder keys (without the {@code tabtps_} prefix) whose value is server- or region-wide. */
  static final List<String> GLOBAL_KEYS = Collections.unmodifiableList(Arrays.asList(
    "players", "max_players", "uptime", "lowest_region_tps", "median_region_tps", "highest_region_tps",
    "cpu_system", "cpu_process", "memory_used", "memory_allocated", "memory_max"));

  /** The subset of {@link #PLAYER_KEYS} + {@link #GLOBAL_KEYS} that also ships a {@link #COLORED} variant. */
  static final List<String> COLORED_KEYS = Collections.unmodifiableList(Arrays.asList(
    "tps", "tps_5s", "tps_1m", "tps_5m", "tps_15m", "mspt", "ping",
    "lowest_region_tps", "median_region_tps", "highest_region_tps"));

  /** Suffix selecting the colored form of the value. */
  static final String COLORED = "_colored";

  private static final String UNAVAILABLE = "N/A";

  private final TabTPSFolia plugin;

  /** @param plugin the running plugin, for service access */
  PlaceholderValues(final @NonNull TabTPSFolia plugin) {
    this.plugin = plugin;
  }

  /** Resolves {@code params} (the placeholder name, e.g. {@code tps_colored}) for {@code player}; {@code null} = unknown. */
  @Nullable Component resolve(final @Nullable Player player, final @NonNull String params) {
    // Locale.ROOT keeps matching independent of the server locale, making keys case-insensitive.
    final String key = params.toLowerCase(Locale.ROOT);
    final boolean colored = key.endsWith(COLORED);
    // For example, "TPS_Colored" becomes "tps_colored" and then "tps". A bare "_colored" leaves an
    // empty name, which resolves to null.
    final String name = colored ? key.substring(0, key.length() - COLORED.length()) : key;

    // Without a player, or for one without a user yet or any more (a quit message reading a
    // placeholder), services receive a null user. No user is made here, as one made after the quit
    // would stay, with the old player, when the player joins again.
    final User<?> user = player == null ? null : this.plugin.userService().existingUser(player);
    final TickTimeService ticks = this.plugin.tickTimeService();
    return switch (name) {
      case "tps" -> tps(ticks.displayTps(user), colored);
      // Windows 0 to 3 are 5s, 1m, 5m and 15m. tpsWindow remaps them when the array is shorter.
      case "tps_5s" -> tpsWindow(ticks.recentTps(user), 0, colored);
      case "tps_1m" -> tpsWindow(ticks.recentTps(user), 1, colored);
      case "tps_5m" -> tpsWindow(ticks.recentTps(user), 2, colored);
      case "tps_15m" -> tpsWindow(ticks.recentTps(user), 3, colored);
      case "mspt" -> colored
        ? TPSUtil.coloredMspt(ticks.averageMspt(user), colors())
        : Component.text(TPSUtil.formatDouble(ticks.averageMspt(user)));
      // The colored flag has no effect without a user: both forms give N/A.
      case "ping" -> user == null
        ? Component.text(UNAVAILABLE) // no user, no ping
        : (colored ? PingUtil.coloredPing(user, colors()) : Component.text(user.ping()));
      case "players" -> Component.text(this.plugin.userService().onlinePlayers());
      case "max_players" -> Component.text(this.plugin.maxPlayers());
      case "uptime" -> Component.text(UptimeModule.format(this.plugin.tabTPS().uptime()));
      // regionTps re-dispatches on name, and any unmatched name falls to highest. A new region key
      // must be added there too.
      case "lowest_region_tps", "median_region_tps", "highest_region_tps" -> regionTps(name, colored);
      case "cpu_system" -> Component.text(this.plugin.tabTPS().cpuMonitor().recentSystemCpuLoadSnapshot());
      case "cpu_process" -> Component.text(this.plugin.tabTPS().cpuMonitor().recentProcessCpuLoadSnapshot());
      case "memory_used" -> Component.text(MemoryUtil.usedMemory());
      case "memory_allocated" -> Component.text(MemoryUtil.committedMemory());
      case "memory_max" -> Component.text(MemoryUtil.maxMemory());
      default -> null;
    };
  }

  /** A region-wide TPS figure; degrades to {@code N/A} when no region stats service is present. */
  private @NonNull Component regionTps(final @NonNull String name, final boolean colored) {
    // This service may be absent, so null is checked.
    final RegionStatsService stats = this.plugin.regionStatsService();
    if (stats == null) {
      return Component.text(UNAVAILABLE); // no region stats service available
    }
    return switch (name) {
      case "lowest_region_tps" -> tps(stats.lowestRegionTps(), colored);
      case "median_region_tps" -> tps(stats.medianRegionTps(), colored);
      default -> tps(stats.highestRegionTps(), colored);
    };
  }

  /** One rolling-window TPS figure; a three-entry array has no 5s window, so every other window shifts down by one. */
  private static @NonNull Component tpsWindow(final double @NonNull [] recent, final int window, final boolean colored) {
    // With three entries, 1m maps to index 0 and 5s to -1, which yields N/A. With four entries,
    // indices are used as given. Any index outside the array gives N/A rather than throwing.
    final int index = recent.length == 3 ? window - 1 : window;
    return index >= 0 && index < recent.length ? tps(recent[index], colored) : Component.text(UNAVAILABLE);
  }

  private static @NonNull Component tps(final double tps, final boolean colored) {
    return colored ? TPSUtil.coloredTps(tps, colors()) : Component.text(TPSUtil.formatDouble(tps));
  }

  private static Theme.@NonNull Colors colors() {
    // The default theme is always used, never a user's own theme.
    return Theme.DEFAULT.colorScheme();
  }
}
