// Stand-in for Folia (not the real server): tick report records computed from measured ticks.
package io.papermc.paper.threadedregions;

import java.util.Arrays;

public final class TickData {
  private TickData() {
  }

  public record TickReportData(int collectedTicks, long collectedTickIntervalStart, long collectedTickIntervalEnd,
                               long totalTimeTicking, double utilisation, SegmentedAverage tpsData,
                               SegmentedAverage timePerTickData, SegmentedAverage missingCPUTimeData) {
  }

  public record SegmentedAverage(SegmentData segmentAll, SegmentData segment99PercentBest, SegmentData segment95PercentBest,
                                 SegmentData segment5PercentWorst, SegmentData segment1PercentWorst) {
  }

  public record SegmentData(int count, double average, double median, double least, double greatest) {
  }

  /** From {starts, durations} of the ticks in the window; null with fewer than two ticks. */
  static TickReportData report(final long[][] window, final long now, final long windowNanos) {
    final long[] starts = window[0];
    final long[] durations = window[1];
    final int count = starts.length;
    if (count < 2) {
      return null;
    }
    final double[] tps = new double[count - 1];
    for (int i = 1; i < count; i++) {
      tps[i - 1] = 1.0E9 / (starts[i] - starts[i - 1]);
    }
    final double[] times = Arrays.stream(durations).asDoubleStream().toArray();
    final long total = Arrays.stream(durations).sum();
    final long intervalStart = starts[0];
    final double allTps = Math.min(20.0, (count - 1) * 1.0E9 / (starts[count - 1] - starts[0]));
    final SegmentedAverage tpsData = segmented(tps, true, allTps);
    final SegmentedAverage timeData = segmented(times, false, total / (double) count);
    final SegmentedAverage missing = segmented(new double[count], false, 0);
    return new TickReportData(count, intervalStart, now, total, total / (double) Math.max(1, now - intervalStart), tpsData, timeData, missing);
  }

  private static SegmentedAverage segmented(final double[] values, final boolean higherIsBetter, final double average) {
    final double[] sorted = values.clone();
    Arrays.sort(sorted);
    if (higherIsBetter) {
      for (int i = 0; i < sorted.length / 2; i++) {
        final double swap = sorted[i];
        sorted[i] = sorted[sorted.length - 1 - i];
        sorted[sorted.length - 1 - i] = swap;
      }
    }
    final SegmentData all = new SegmentData(sorted.length, average, median(sorted), min(sorted), max(sorted));
    return new SegmentedAverage(all, segment(sorted, 0.99, true), segment(sorted, 0.95, true),
      segment(sorted, 0.05, false), segment(sorted, 0.01, false));
  }

  /** The best (first) or worst (last) share of values sorted best first. */
  private static SegmentData segment(final double[] sortedBestFirst, final double share, final boolean best) {
    final int size = Math.max(1, (int) Math.ceil(sortedBestFirst.length * share));
    final double[] part = best ? Arrays.copyOfRange(sortedBestFirst, 0, size)
      : Arrays.copyOfRange(sortedBestFirst, sortedBestFirst.length - size, sortedBestFirst.length);
    return new SegmentData(part.length, Arrays.stream(part).average().orElse(0), median(part), min(part), max(part));
  }

  private static double median(final double[] values) {
    final double[] sorted = values.clone();
    Arrays.sort(sorted);
    return sorted.length == 0 ? 0 : sorted[sorted.length / 2];
  }

  private static double min(final double[] values) {
    return Arrays.stream(values).min().orElse(0);
  }

  private static double max(final double[] values) {
    return Arrays.stream(values).max().orElse(0);
  }
}
