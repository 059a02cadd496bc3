/*
 * Rates ping on the same Performance levels as tick figures and colours it through
 * TPSUtil.colored, so ping uses the theme's good, medium and low gradients.
 */
package xyz.jpenilla.tabtps.common.util;

import xyz.jpenilla.tabtps.common.User;
import xyz.jpenilla.tabtps.common.config.Theme;
import xyz.jpenilla.tabtps.lib.net.kyori.adventure.text.Component;
import xyz.jpenilla.tabtps.lib.org.checkerframework.checker.nullness.qual.NonNull;

public final class PingUtil {
  private PingUtil() {
  }

  /**
   * Good up to 100 ms, medium up to 250, low above.
   */
  public static TPSUtil.@NonNull Performance performance(final int ping) {
    // Both bounds are inclusive: 100 is good, 101 and 250 are medium, 251 is low.
    return ping <= 100 ? TPSUtil.Performance.GOOD : ping <= 250 ? TPSUtil.Performance.MEDIUM : TPSUtil.Performance.LOW;
  }

  /**
   * The user's ping as e.g. "42ms".
   */
  public static @NonNull Component coloredPing(final @NonNull User<?> user, final Theme.@NonNull Colors colors) {
    final int ping = user.ping();
    return TPSUtil.colored(ping + "ms", performance(ping), colors);
  }
}
