/*
 * Holds the shared chat prefix: dark grey brackets around the plug-in name, which
 * Components.gradient draws between two colours. It is built once, when the class loads.
 */
package xyz.jpenilla.tabtps.common.util;

import xyz.jpenilla.tabtps.lib.net.kyori.adventure.text.Component;
import xyz.jpenilla.tabtps.lib.net.kyori.adventure.text.format.NamedTextColor;
import xyz.jpenilla.tabtps.lib.net.kyori.adventure.text.format.TextColor;

public final class Constants {
  /**
   * "[TabTPS]", put before the plug-in's chat messages.
   */
  public static final Component PREFIX = Components.ofChildren(
    Component.text("[", NamedTextColor.DARK_GRAY),
    Components.gradient("TabTPS", TextColor.color(0x55ffff), TextColor.color(0x5555ff)),
    Component.text("]", NamedTextColor.DARK_GRAY)
  );

  private Constants() {
  }
}
