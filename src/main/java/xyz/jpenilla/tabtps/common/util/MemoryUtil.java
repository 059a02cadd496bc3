/*
 * Reads heap sizes from Runtime and divides them by 1,048,576 with integer division, so every
 * figure is rounded down to whole megabytes.
 */
package xyz.jpenilla.tabtps.common.util;

/**
 * The JVM's heap figures, in megabytes.
 */
public final class MemoryUtil {
  private static final long MEGABYTE = 1024L * 1024L;

  private MemoryUtil() {
  }

  public static long usedMemory() {
    final Runtime runtime = Runtime.getRuntime();
    // Used heap is committed minus free; e.g. 512 MB committed with 200.7 MB free gives 311.
    return (runtime.totalMemory() - runtime.freeMemory()) / MEGABYTE;
  }

  /**
   * The heap the JVM has reserved from the system.
   */
  public static long committedMemory() {
    return Runtime.getRuntime().totalMemory() / MEGABYTE;
  }

  public static long maxMemory() {
    return Runtime.getRuntime().maxMemory() / MEGABYTE;
  }
}
