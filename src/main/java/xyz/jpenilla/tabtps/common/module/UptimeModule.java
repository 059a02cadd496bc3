/*
 * Displays server uptime as a gradient in the theme's good-performance colors, using the static
 * format helper to turn the duration into text.
 */
package xyz.jpenilla.tabtps.common.module;

import java.time.Duration;

import xyz.jpenilla.tabtps.common.Messages;
import xyz.jpenilla.tabtps.common.TabTPS;
import xyz.jpenilla.tabtps.common.config.Theme;
import xyz.jpenilla.tabtps.common.util.Components;
import xyz.jpenilla.tabtps.lib.net.kyori.adventure.text.Component;
import xyz.jpenilla.tabtps.lib.org.checkerframework.checker.nullness.qual.NonNull;

public final class UptimeModule extends AbstractModule {

  public UptimeModule(final @NonNull TabTPS tabTPS, final @NonNull Theme theme) {
    super(tabTPS, theme);
  }

  public static @NonNull String format(final @NonNull Duration uptime) {
    // Negative durations clamp to zero, and fractional seconds are dropped because only getSeconds
    // is read.
    final long totalSeconds = Math.max(0L, uptime.getSeconds());
    final long days = totalSeconds / 86400L;
    final String time = String.format("%02d:%02d:%02d",
      totalSeconds % 86400L / 3600L,
      totalSeconds % 3600L / 60L,
      totalSeconds % 60L
    );
    // Days appear only when nonzero; e.g. 90061 seconds is 1 day with 3661 left, giving "1d
    // 01:01:01", while 3661 seconds gives "01:01:01".
    return days > 0L ? (days + "d " + time) : time;
  }

  @Override
  public @NonNull Component label() {
    return Messages.LABEL_UPTIME.styled(this.theme.colorScheme().text());
  }

  @Override
  public @NonNull Component display() {
    return Components.gradient(
      format(this.tabTPS.uptime()),
      this.theme.colorScheme().goodPerformance(),
      this.theme.colorScheme().goodPerformanceSecondary()
    );
  }
}
