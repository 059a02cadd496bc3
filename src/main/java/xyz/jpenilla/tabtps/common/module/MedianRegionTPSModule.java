/*
 * Shows the median per-region TPS as a labelled module, reading the platform's region stats
 * service on every display call and coloring the value through TPSUtil with the theme's color
 * scheme.
 */
package xyz.jpenilla.tabtps.common.module;

import xyz.jpenilla.tabtps.common.TabTPS;
import xyz.jpenilla.tabtps.common.config.Theme;
import xyz.jpenilla.tabtps.common.service.RegionStatsService;
import xyz.jpenilla.tabtps.common.util.TPSUtil;
import xyz.jpenilla.tabtps.lib.net.kyori.adventure.text.Component;
import xyz.jpenilla.tabtps.lib.org.checkerframework.checker.nullness.qual.NonNull;

public final class MedianRegionTPSModule extends AbstractModule {

  public MedianRegionTPSModule(final @NonNull TabTPS tabTPS, final @NonNull Theme theme) {
    super(tabTPS, theme);
  }

  @Override
  public @NonNull Component label() {
    return Component.text("Median Region TPS", this.theme.colorScheme().text());
  }

  @Override
  public boolean available() {
    // Availability is decided only by the presence of a region stats service on the platform, with
    // no caching.
    return this.tabTPS.platform().regionStatsService() != null;
  }

  @Override
  public @NonNull Component display() {
    final RegionStatsService service = this.tabTPS.platform().regionStatsService();
    // Because display looks the service up again, a null result is handled here by returning N/A
    // in the secondary text color.
    if (service == null) {
      return Component.text("N/A", this.theme.colorScheme().textSecondary());
    }
    return TPSUtil.coloredTps(service.medianRegionTps(), this.theme.colorScheme());
  }
}
