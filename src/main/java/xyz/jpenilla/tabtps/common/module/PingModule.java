/*
 * Shows the viewing user's ping, coloured against the theme by PingUtil.coloredPing, with the
 * label in the theme's text colour. Modules built with a null user, as the factories allow, show a
 * placeholder in the secondary colour instead.
 */
package xyz.jpenilla.tabtps.common.module;

import xyz.jpenilla.tabtps.common.Messages;
import xyz.jpenilla.tabtps.common.TabTPS;
import xyz.jpenilla.tabtps.common.User;
import xyz.jpenilla.tabtps.common.config.Theme;
import xyz.jpenilla.tabtps.common.util.PingUtil;
import xyz.jpenilla.tabtps.lib.net.kyori.adventure.text.Component;
import xyz.jpenilla.tabtps.lib.org.checkerframework.checker.nullness.qual.NonNull;
import xyz.jpenilla.tabtps.lib.org.checkerframework.checker.nullness.qual.Nullable;

/**
 * The user's own ping; "N/A" without a user.
 */
public final class PingModule extends AbstractModule {
  private final @Nullable User<?> user;

  public PingModule(final @NonNull TabTPS tabTPS, final @NonNull Theme theme, final @Nullable User<?> user) {
    super(tabTPS, theme);
    this.user = user;
  }

  @Override
  public @NonNull Component label() {
    return Messages.LABEL_PING.styled(this.theme.colorScheme().text());
  }

  @Override
  public @NonNull Component display() {
    // This check must stay ahead of the PingUtil call, which is only ever given a non-null user.
    if (this.user == null) {
      return Component.text("N/A", this.theme.colorScheme().textSecondary());
    }
    return PingUtil.coloredPing(this.user, this.theme.colorScheme());
  }
}
