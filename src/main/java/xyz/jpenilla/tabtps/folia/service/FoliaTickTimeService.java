/*
 * Reports tick rates and tick durations on a server that ticks in separate regions, drawing on the
 * FoliaRegionStatsService passed in and on Bukkit.getRegionTPS. The server-wide methods fold every
 * region into one pessimistic figure. The per-user methods find the user's player, look up the
 * region at that position, and return the server-wide figures whenever no player, world, region or
 * usable data turns up.
 */
package xyz.jpenilla.tabtps.folia.service;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;

import xyz.jpenilla.tabtps.common.User;
import xyz.jpenilla.tabtps.common.service.RegionStatsService;
import xyz.jpenilla.tabtps.common.service.TickTimeService;
import xyz.jpenilla.tabtps.lib.org.checkerframework.checker.nullness.qual.NonNull;
import xyz.jpenilla.tabtps.lib.org.checkerframework.checker.nullness.qual.Nullable;

/**
 * Tick times on Folia, from the tick regions.
 *
 * <p>Bukkit's getTPS() and getAverageTickTime() throw off the region threads, so they are never
 * called. Server-wide figures are the slowest region's TPS and the busiest region's MSPT; a
 * player's figures are those of the region the player stands in.</p>
 */
public final class FoliaTickTimeService implements TickTimeService {
  private final FoliaRegionStatsService regions;

  public FoliaTickTimeService(final @NonNull FoliaRegionStatsService regions) {
    this.regions = regions;
  }

  /**
   * The busiest region's MSPT, or 0 without regions.
   */
  @Override
  public double averageMspt() {
    // Starting at 0 makes the result 0 when there are no regions, and because max never lowers it,
    // a negative region value is never returned.
    double mspt = 0.0D;
    for (final RegionStatsService.Region region : this.regions.regions()) {
      mspt = Math.max(mspt, region.mspt());
    }
    return mspt;
  }

  /**
   * The slowest region's 5 s TPS, given for each of the four windows 5s, 1m, 5m and 15m.
   */
  @Override
  public double @NonNull [] recentTps() {
    // The one value is repeated so a caller indexing any of the four windows gets the same figure.
    final double tps = this.regions.lowestRegionTps();
    return new double[] {tps, tps, tps, tps};
  }

  /**
   * The MSPT of the user's region; the server-wide figure when that is unknown.
   */
  @Override
  public double averageMspt(final @Nullable User<?> user) {
    final Location location = location(user);
    // A player with no world also falls back, because the region lookup needs a world.
    if (location == null || location.getWorld() == null) {
      return this.averageMspt();
    }
    // Shifting right by 4 turns block coordinates into chunk coordinates of 16 blocks each, e.g.
    // block x 35 gives chunk 2 and block x -1 gives chunk -1; a negative result from msptAt is
    // treated as unknown on the next line.
    final double mspt = this.regions.msptAt(location.getWorld(), location.getBlockX() >> 4, location.getBlockZ() >> 4);
    return mspt < 0.0D ? this.averageMspt() : mspt;
  }

  /**
   * The TPS of the user's region as 5s, 1m, 5m and 15m; the server-wide figures when unknown.
   */
  @Override
  public double @NonNull [] recentTps(final @Nullable User<?> user) {
    final Location location = location(user);
    if (location == null) {
      return this.recentTps();
    }
    final double[] tps;
    try {
      // 5s, 15s, 1m, 5m, 15m; null when no region owns the location.
      tps = Bukkit.getRegionTPS(location);
    } catch (final RuntimeException e) {
      // A region without tick data yet can make the server's lookup fail.
      return this.recentTps();
    }
    // An array shorter than five entries can't be mapped to the windows below, so it counts as no
    // data.
    if (tps == null || tps.length < 5) {
      return this.recentTps();
    }
    // Index 1, the 15 s figure, is dropped so the result lines up with the four windows of
    // recentTps().
    return new double[] {tps[0], tps[2], tps[3], tps[4]};
  }

  /**
   * Only a user whose base is a Player has a location; any other sender yields null and so gets
   * the server-wide figures.
   */
  private static @Nullable Location location(final @Nullable User<?> user) {
    return user != null && user.base() instanceof Player player ? player.getLocation() : null;
  }
}
