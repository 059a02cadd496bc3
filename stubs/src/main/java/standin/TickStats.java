// Stand-in server host (not the real server): measured tick start times and durations of one tick thread.
package standin;

import java.util.Arrays;

/** Keeps the last 15 minutes of ticks (at 20 TPS); every figure is computed from these measurements. */
public final class TickStats {
  public static final long SECOND = 1_000_000_000L;
  private static final int CAPACITY = 20 * 60 * 15 + 20;
  private final long[] starts = new long[CAPACITY];
  private final long[] durations = new long[CAPACITY];
  private int next;
  private int size;

  public synchronized void record(final long start, final long duration) {
    this.starts[this.next] = start;
    this.durations[this.next] = duration;
    this.next = (this.next + 1) % CAPACITY;
    this.size = Math.min(this.size + 1, CAPACITY);
  }

  /** Forgets every tick (Paper enables plug-ins before its tick loop: startup is not measured). */
  public synchronized void clear() {
    this.next = 0;
    this.size = 0;
  }

  /** The ticks that started within the window before now, oldest first: {starts, durations}. */
  public synchronized long[][] window(final long now, final long windowNanos) {
    int count = 0;
    while (count < this.size && now - this.starts[this.index(count)] <= windowNanos) {
      count++;
    }
    final long[] windowStarts = new long[count];
    final long[] windowDurations = new long[count];
    for (int i = 0; i < count; i++) {
      windowStarts[count - 1 - i] = this.starts[this.index(i)];
      windowDurations[count - 1 - i] = this.durations[this.index(i)];
    }
    return new long[][] {windowStarts, windowDurations};
  }

  /** Position of the i-th newest tick. */
  private int index(final int i) {
    return Math.floorMod(this.next - 1 - i, CAPACITY);
  }

  /** Ticks per second from start-to-start intervals in the window, at most 20; 20 without two ticks. */
  public double tps(final long windowNanos) {
    final long[] windowStarts = this.window(System.nanoTime(), windowNanos)[0];
    if (windowStarts.length < 2) {
      return 20.0;
    }
    final double tps = (windowStarts.length - 1) * (double) SECOND / (windowStarts[windowStarts.length - 1] - windowStarts[0]);
    return Math.min(20.0, tps);
  }

  /** Average tick duration in the window, in milliseconds; 0 without ticks. */
  public double mspt(final long windowNanos) {
    return Arrays.stream(this.window(System.nanoTime(), windowNanos)[1]).average().orElse(0) / 1.0E6;
  }

  /** Paper's {1m, 5m, 15m}. */
  public double[] tps3() {
    return new double[] {this.tps(60 * SECOND), this.tps(300 * SECOND), this.tps(900 * SECOND)};
  }

  /** Folia's {5s, 15s, 1m, 5m, 15m}. */
  public double[] tps5() {
    return new double[] {this.tps(5 * SECOND), this.tps(15 * SECOND), this.tps(60 * SECOND), this.tps(300 * SECOND),
      this.tps(900 * SECOND)};
  }
}
