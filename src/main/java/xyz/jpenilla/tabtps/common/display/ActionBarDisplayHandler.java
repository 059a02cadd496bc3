/*
 * Draws the configured format and modules into the user's action bar on each scheduled update, and
 * sends an empty component to blank it when the display stops. Scheduling, the enabled flag and
 * the theme choice all come from DisplayHandler.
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
 * The line above the hot bar.
 */
public final class ActionBarDisplayHandler extends DisplayHandler<DisplayConfig.ActionBarSettings> {

  public ActionBarDisplayHandler(final @NonNull TabTPS tabTPS, final @NonNull User<?> user) {
    // Supplies the accessors that pick this display's settings out of a DisplayConfig and its
    // update period out of the plugin's update rates.
    super(tabTPS, user, DisplayConfig::actionBarSettings, PluginSettings.UpdateRates::actionBar);
  }

  @Override
  protected void update(final DisplayConfig.@NonNull ActionBarSettings settings, final @NonNull Theme theme) {
    this.user.sendActionBar(this.render(settings.format(), settings.modules(), theme));
  }

  @Override
  protected void clear() {
    this.user.sendActionBar(Component.empty());
  }
}
