// Stand-in for Folia (not the real server): the region scheduler's handles and their tick reports.
package io.papermc.paper.threadedregions;

import standin.TickStats;

public final class TickRegionScheduler {
  private TickRegionScheduler() {
  }

  /** Reports over the last 5 s, 15 s, 1 m, 5 m and 15 m; null when fewer than two ticks were measured. */
  public abstract static class RegionScheduleHandle {
    private final TickStats ticks;

    protected RegionScheduleHandle(final TickStats ticks) {
      this.ticks = ticks;
    }

    private synchronized TickData.TickReportData report(final long now, final long window) {
      return TickData.report(this.ticks.window(now, window), now, window);
    }

    public final TickData.TickReportData getTickReport5s(final long currTime) {
      return this.report(currTime, 5 * TickStats.SECOND);
    }

    public final TickData.TickReportData getTickReport15s(final long currTime) {
      return this.report(currTime, 15 * TickStats.SECOND);
    }

    public final TickData.TickReportData getTickReport1m(final long currTime) {
      return this.report(currTime, 60 * TickStats.SECOND);
    }

    public final TickData.TickReportData getTickReport5m(final long currTime) {
      return this.report(currTime, 300 * TickStats.SECOND);
    }

    public final TickData.TickReportData getTickReport15m(final long currTime) {
      return this.report(currTime, 900 * TickStats.SECOND);
    }
  }
}
