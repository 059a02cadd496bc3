/*
 * Keeps one boss bar per handler and changes it in place on every update. Its title is the
 * rendered format, while its fill and colour come from the user's display TPS and average MSPT
 * under the configured fill mode. The bar is sent to the user only on the first update after a
 * start, and clear hides it again; shown records which of these happened last.
 */
package xyz.jpenilla.tabtps.common.display;

import xyz.jpenilla.tabtps.common.TabTPS;
import xyz.jpenilla.tabtps.common.User;
import xyz.jpenilla.tabtps.common.config.DisplayConfig;
import xyz.jpenilla.tabtps.common.config.DisplayConfig.BossBarSettings.FillMode;
import xyz.jpenilla.tabtps.common.config.PluginSettings;
import xyz.jpenilla.tabtps.common.config.Theme;
import xyz.jpenilla.tabtps.common.service.TickTimeService;
import xyz.jpenilla.tabtps.common.util.TPSUtil;
import xyz.jpenilla.tabtps.lib.net.kyori.adventure.bossbar.BossBar;
import xyz.jpenilla.tabtps.lib.net.kyori.adventure.text.Component;
import xyz.jpenilla.tabtps.lib.org.checkerframework.checker.nullness.qual.NonNull;

/**
 * A boss bar whose fill and colour follow the TPS or MSPT.
 */
public final class BossBarDisplayHandler extends DisplayHandler<DisplayConfig.BossBarSettings> {
  /**
   * One object is reused for the handler's lifetime, so each update alters the bar the client
   * already shows instead of adding another.
   */
  private final BossBar bar = BossBar.bossBar(Component.empty(), 0f, BossBar.Color.GREEN, BossBar.Overlay.PROGRESS);
  private boolean shown;

  public BossBarDisplayHandler(final @NonNull TabTPS tabTPS, final @NonNull User<?> user) {
    super(tabTPS, user, DisplayConfig::bossBarSettings, PluginSettings.UpdateRates::bossBar);
  }

  @Override
  protected long loginDelayMillis(final DisplayConfig.@NonNull BossBarSettings settings) {
    // The 1000L makes the product a long, giving the milliseconds DisplayHandler passes as the
    // initial delay of the first start.
    return settings.loginDelaySeconds() * 1000L;
  }

  @Override
  protected void update(final DisplayConfig.@NonNull BossBarSettings settings, final @NonNull Theme theme) {
    final TickTimeService ticks = this.tabTPS.platform().tickTimeService();
    final double tps = ticks.displayTps(this.user);
    final double mspt = ticks.averageMspt(this.user);
    // Overlay.valueOf throws for a name that is not an enum constant. DisplayHandler.tick catches
    // that RuntimeException, logs it and leaves the task running.
    this.bar.name(this.render(settings.format(), settings.modules(), theme))
      .progress(progress(settings.fillMode(), tps, mspt))
      .color(color(settings.fillMode(), tps, mspt))
      .overlay(BossBar.Overlay.valueOf(settings.overlay()));
    // Without this flag, every tick would send the bar to the user again; with it, a restart after
    // clear shows the bar once more.
    if (!this.shown) {
      this.user.showBossBar(this.bar);
      this.shown = true;
    }
  }

  @Override
  protected void clear() {
    this.user.hideBossBar(this.bar);
    this.shown = false;
  }

  /**
   * TPS fills tps/20, MSPT fills mspt/50, the REVERSE_ modes fill the rest; always within 0..1 (0 for an
   * unknown figure).
   */
  public static float progress(final @NonNull FillMode mode, final double tps, final double mspt) {
    final double fill = switch (mode) {
      case TPS -> tps / 20.0D;
      case MSPT -> mspt / 50.0D;
      case REVERSE_TPS -> 1.0D - tps / 20.0D;
      case REVERSE_MSPT -> 1.0D - mspt / 50.0D;
    };
    // Example: TPS mode at 19.5 TPS fills 0.975, and REVERSE_MSPT at 60 MSPT gives 1 - 1.2 = -0.2,
    // clamped to 0. NaN has to be caught before the clamp, because Math.min and Math.max return
    // NaN when given NaN.
    return Double.isNaN(fill) ? 0f : (float) Math.max(0.0D, Math.min(1.0D, fill));
  }

  /**
   * Green, yellow or red as the fill mode's figure performs well, medium or low.
   */
  public static BossBar.@NonNull Color color(final @NonNull FillMode mode, final double tps, final double mspt) {
    // The REVERSE_ modes are judged by the same figure as their plain mode. Only the fill runs the
    // other way, so the colour does not flip.
    final TPSUtil.Performance performance = mode == FillMode.TPS || mode == FillMode.REVERSE_TPS
      ? TPSUtil.tpsPerformance(tps)
      : TPSUtil.msptPerformance(mspt);
    return switch (performance) {
      case GOOD -> BossBar.Color.GREEN;
      case MEDIUM -> BossBar.Color.YELLOW;
      case LOW -> BossBar.Color.RED;
    };
  }
}
