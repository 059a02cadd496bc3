// Stand-in for Folia (not the real server): tick report records computed from measured ticks.
package io.papermc.paper.threadedregions;

import java.util.Arrays;

public final class TickData {
  private TickData() {
  }

  public record TickReportData(double utilisation, SegmentedAverage tpsData, SegmentedAverage timePerTickData) {
  }

  public record SegmentedAverage(SegmentData segmentAll) {
  }

  public record SegmentData(double average) {
  }

  /** From {starts, durations} of the ticks in the window; null with fewer than two ticks. */
  static TickReportData report(final long[][] window, final long now, final long windowNanos) {
    final long[] starts = window[0];
    final int count = starts.length;
    if (count < 2) {
      return null;
    }
    final long total = Arrays.stream(window[1]).sum();
    final double tps = Math.min(20.0, (count - 1) * 1.0E9 / (starts[count - 1] - starts[0]));
    return new TickReportData(total / (double) Math.max(1, now - starts[0]),
      new SegmentedAverage(new SegmentData(tps)), new SegmentedAverage(new SegmentData(total / (double) count)));
  }
}
