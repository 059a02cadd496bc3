/*
 * Reads the server's own tick figures straight from the Bukkit API on each call, with no state or
 * caching, and passes each value through unchanged.
 */
package xyz.jpenilla.tabtps.folia.service;

import org.bukkit.Bukkit;

import xyz.jpenilla.tabtps.common.service.TickTimeService;
import xyz.jpenilla.tabtps.lib.org.checkerframework.checker.nullness.qual.NonNull;

/**
 * Server-wide tick times on Paper, from the Bukkit API.
 */
public final class PaperTickTimeService implements TickTimeService {
  /**
   * Paper's 5 s average tick time.
   */
  @Override
  public double averageMspt() {
    return Bukkit.getAverageTickTime();
  }

  /**
   * Paper's three averages: 1m, 5m and 15m.
   */
  @Override
  public double @NonNull [] recentTps() {
    return Bukkit.getTPS();
  }
}
