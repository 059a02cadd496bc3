/*
 * Keeps the latest system and process CPU load as percentages. start schedules sample on the
 * caller's executor every second, with the first run at once. The two snapshot getters return
 * whatever the last sample wrote, which is 0 before it first runs. If a sample throws, the
 * executor suppresses all later runs, and the figures freeze at their last values.
 */
package xyz.jpenilla.tabtps.common.util;

import java.lang.management.ManagementFactory;
import java.lang.management.OperatingSystemMXBean;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import xyz.jpenilla.tabtps.lib.org.checkerframework.checker.nullness.qual.NonNull;

/**
 * The system's and this process's CPU load, sampled once a second.
 */
public final class CpuMonitor {
  /**
   * Volatile because the executor thread writes these fields while other threads read them without
   * locking.
   */
  private volatile double systemCpuLoad;
  private volatile double processCpuLoad;

  private CpuMonitor() {
  }

  /**
   * Starts sampling on the executor; shutting the executor down stops it.
   */
  public static @NonNull CpuMonitor start(final @NonNull ScheduledExecutorService executor) {
    final CpuMonitor monitor = new CpuMonitor();
    executor.scheduleAtFixedRate(monitor::sample, 0L, 1L, TimeUnit.SECONDS);
    return monitor;
  }

  /**
   * The whole system's load at the last sample, in percent, e.g. 12.34.
   */
  public double recentSystemCpuLoadSnapshot() {
    return this.systemCpuLoad;
  }

  /**
   * This JVM's load at the last sample, in percent.
   */
  public double recentProcessCpuLoadSnapshot() {
    return this.processCpuLoad;
  }

  private void sample() {
    final OperatingSystemMXBean bean = ManagementFactory.getOperatingSystemMXBean();
    // Without the com.sun extension the figures stay at 0.
    if (bean instanceof com.sun.management.OperatingSystemMXBean os) {
      this.systemCpuLoad = percent(os.getCpuLoad());
      this.processCpuLoad = percent(os.getProcessCpuLoad());
    }
  }

  /**
   * A 0..1 load as a percentage with two decimals; a negative (unavailable) load gives 0.
   */
  private static double percent(final double load) {
    // Worked through: a load of 0.12345 becomes 1234.5, rounds to 1235, then divides to 12.35; a
    // full load of 1.0 gives 100.0.
    return load < 0.0D ? 0.0D : Math.round(load * 10000.0D) / 100.0D;
  }
}
