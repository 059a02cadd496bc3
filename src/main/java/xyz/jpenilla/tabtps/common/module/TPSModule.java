/*
 * Shows the tick-time service's display TPS for the stored user, coloured against the theme by
 * TPSUtil.coloredTps. A null user is passed to the service as it is, and the label uses the
 * theme's text colour.
 */
package xyz.jpenilla.tabtps.common.module;

import xyz.jpenilla.tabtps.common.Messages;
import xyz.jpenilla.tabtps.common.TabTPS;
import xyz.jpenilla.tabtps.common.User;
import xyz.jpenilla.tabtps.common.config.Theme;
import xyz.jpenilla.tabtps.common.util.TPSUtil;
import xyz.jpenilla.tabtps.lib.net.kyori.adventure.text.Component;
import xyz.jpenilla.tabtps.lib.org.checkerframework.checker.nullness.qual.NonNull;
import xyz.jpenilla.tabtps.lib.org.checkerframework.checker.nullness.qual.Nullable;

/**
 * The TPS where the user is (server-wide without a user).
 */
public final class TPSModule extends AbstractModule {
  /**
   * Null when the module is created with no viewer.
   */
  private final @Nullable User<?> user;

  public TPSModule(final @NonNull TabTPS tabTPS, final @NonNull Theme theme, final @Nullable User<?> user) {
    super(tabTPS, theme);
    this.user = user;
  }

  @Override
  public @NonNull Component label() {
    return Messages.LABEL_TPS.styled(this.theme.colorScheme().text());
  }

  @Override
  public @NonNull Component display() {
    return TPSUtil.coloredTps(this.tabTPS.platform().tickTimeService().displayTps(this.user), this.theme.colorScheme());
  }
}
