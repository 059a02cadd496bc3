/*
 * Shows the count returned by the platform's user service as a gradient in the good-performance
 * colours. The value is not judged, so its colour stays the same at any count.
 */
package xyz.jpenilla.tabtps.common.module;

import xyz.jpenilla.tabtps.common.Messages;
import xyz.jpenilla.tabtps.common.TabTPS;
import xyz.jpenilla.tabtps.common.config.Theme;
import xyz.jpenilla.tabtps.common.util.Components;
import xyz.jpenilla.tabtps.lib.net.kyori.adventure.text.Component;
import xyz.jpenilla.tabtps.lib.org.checkerframework.checker.nullness.qual.NonNull;

/**
 * How many players are online.
 */
public final class PlayerCountModule extends AbstractModule {

  public PlayerCountModule(final @NonNull TabTPS tabTPS, final @NonNull Theme theme) {
    super(tabTPS, theme);
  }

  @Override
  public @NonNull Component label() {
    return Messages.LABEL_PLAYER_COUNT.styled(this.theme.colorScheme().text());
  }

  @Override
  public @NonNull Component display() {
    return Components.gradient(
      String.valueOf(this.tabTPS.platform().userService().onlinePlayers()),
      this.theme.colorScheme().goodPerformance(),
      this.theme.colorScheme().goodPerformanceSecondary()
    );
  }
}
