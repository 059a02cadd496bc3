/*
 * Fills the user's tab list header and footer, each rendered from its own format and module list,
 * on every scheduled update. When the display stops, it replaces both with empty components.
 * Scheduling and enabling are handled by DisplayHandler.
 */
package xyz.jpenilla.tabtps.common.display;

import xyz.jpenilla.tabtps.common.TabTPS;
import xyz.jpenilla.tabtps.common.User;
import xyz.jpenilla.tabtps.common.config.DisplayConfig;
import xyz.jpenilla.tabtps.common.config.PluginSettings;
import xyz.jpenilla.tabtps.common.config.Theme;
import xyz.jpenilla.tabtps.lib.net.kyori.adventure.text.Component;
import xyz.jpenilla.tabtps.lib.org.checkerframework.checker.nullness.qual.NonNull;

/**
 * The tab list header and footer.
 */
public final class TabListDisplayHandler extends DisplayHandler<DisplayConfig.TabSettings> {

  public TabListDisplayHandler(final @NonNull TabTPS tabTPS, final @NonNull User<?> user) {
    super(tabTPS, user, DisplayConfig::tabSettings, PluginSettings.UpdateRates::tab);
  }

  @Override
  protected void update(final DisplayConfig.@NonNull TabSettings settings, final @NonNull Theme theme) {
    // Header and footer are sent together in one call. The modules are built anew for each, so the
    // two lists may name different modules.
    this.user.sendPlayerListHeaderAndFooter(
      this.render(settings.headerFormat(), settings.headerModules(), theme),
      this.render(settings.footerFormat(), settings.footerModules(), theme)
    );
  }

  @Override
  protected void clear() {
    this.user.sendPlayerListHeaderAndFooter(Component.empty(), Component.empty());
  }
}
