/*
 * Base for modules that keep the plugin, for reading figures, and the theme, whose colour scheme
 * styles their label and value.
 */
package xyz.jpenilla.tabtps.common.module;

import xyz.jpenilla.tabtps.common.TabTPS;
import xyz.jpenilla.tabtps.common.config.Theme;
import xyz.jpenilla.tabtps.lib.org.checkerframework.checker.nullness.qual.NonNull;

/**
 * A module drawn in a theme's colours.
 */
public abstract class AbstractModule implements Module {
  protected final TabTPS tabTPS;
  protected final Theme theme;

  protected AbstractModule(final @NonNull TabTPS tabTPS, final @NonNull Theme theme) {
    this.tabTPS = tabTPS;
    this.theme = theme;
  }
}
