/*
 * Turns tick figures into coloured text. A figure is formatted to two decimals and rated on a
 * three-level scale by its own thresholds. colored then draws the text as a gradient between the
 * primary and secondary theme colours of that level.
 */
package xyz.jpenilla.tabtps.common.util;

import java.util.Locale;

import xyz.jpenilla.tabtps.common.config.Theme;
import xyz.jpenilla.tabtps.lib.net.kyori.adventure.text.Component;
import xyz.jpenilla.tabtps.lib.org.checkerframework.checker.nullness.qual.NonNull;

/**
 * Formats tick figures and colours them by how well the server performs.
 */
public final class TPSUtil {
  private TPSUtil() {
  }

  /**
   * How well a figure performs; each level has its pair of theme colours.
   */
  public enum Performance {
    GOOD, MEDIUM, LOW
  }

  /**
   * Two decimals, e.g. 19.97, whatever the default locale.
   */
  public static @NonNull String formatDouble(final double value) {
    // Locale.ROOT keeps the decimal separator a dot even where the default locale uses a comma.
    return String.format(Locale.ROOT, "%.2f", value);
  }

  /**
   * Good from 18 TPS, medium from 15, low below.
   */
  public static @NonNull Performance tpsPerformance(final double tps) {
    // Both thresholds are inclusive: 18.0 is good, 17.99 and 15.0 are medium, 14.99 is low.
    return tps >= 18.0D ? Performance.GOOD : tps >= 15.0D ? Performance.MEDIUM : Performance.LOW;
  }

  /**
   * Good up to 25 ms, medium up to 40, low above.
   */
  public static @NonNull Performance msptPerformance(final double mspt) {
    return mspt <= 25.0D ? Performance.GOOD : mspt <= 40.0D ? Performance.MEDIUM : Performance.LOW;
  }

  public static @NonNull Component coloredTps(final double tps, final Theme.@NonNull Colors colors) {
    // The level comes from the unrounded value. So 17.996 displays as "18.00" but is still
    // coloured medium.
    return colored(formatDouble(tps), tpsPerformance(tps), colors);
  }

  public static @NonNull Component coloredMspt(final double mspt, final Theme.@NonNull Colors colors) {
    return colored(formatDouble(mspt), msptPerformance(mspt), colors);
  }

  /**
   * The text as a gradient of the performance level's two theme colours.
   */
  public static @NonNull Component colored(final @NonNull String text, final @NonNull Performance performance, final Theme.@NonNull Colors colors) {
    // An exhaustive switch expression over the enum: adding a Performance level fails to compile
    // until it gets its own case here.
    return switch (performance) {
      case GOOD -> Components.gradient(text, colors.goodPerformance(), colors.goodPerformanceSecondary());
      case MEDIUM -> Components.gradient(text, colors.mediumPerformance(), colors.mediumPerformanceSecondary());
      case LOW -> Components.gradient(text, colors.lowPerformance(), colors.lowPerformanceSecondary());
    };
  }
}
