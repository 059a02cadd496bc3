/*
 * Builds Adventure text components for the other utilities. ofChildren groups parts under an
 * unstyled parent. gradient splits a string into one child per character, each coloured by linear
 * interpolation between two colours.
 */
package xyz.jpenilla.tabtps.common.util;

import xyz.jpenilla.tabtps.lib.net.kyori.adventure.text.Component;
import xyz.jpenilla.tabtps.lib.net.kyori.adventure.text.ComponentLike;
import xyz.jpenilla.tabtps.lib.net.kyori.adventure.text.TextComponent;
import xyz.jpenilla.tabtps.lib.net.kyori.adventure.text.format.TextColor;
import xyz.jpenilla.tabtps.lib.org.checkerframework.checker.nullness.qual.NonNull;

public final class Components {
  private Components() {
  }

  /**
   * An unstyled component holding the given ones in order.
   */
  public static @NonNull Component ofChildren(final @NonNull ComponentLike @NonNull... children) {
    return Component.textOfChildren(children);
  }

  /**
   * The text with each character coloured along a straight line from {@code from} (first
   * character) to {@code to} (last character).
   */
  public static @NonNull Component gradient(final @NonNull String text, final @NonNull TextColor from, final @NonNull TextColor to) {
    // Works on code points rather than chars, so a character made of a surrogate pair stays in one
    // child and gets a single colour.
    final int[] codePoints = text.codePoints().toArray();
    final TextComponent.Builder builder = Component.text();
    for (int i = 0; i < codePoints.length; i++) {
      // Position along the gradient, 0 for the first code point and 1 for the last; e.g. 5 code
      // points give steps 0, 0.25, 0.5, 0.75 and 1. A single code point takes 0 instead of
      // dividing by zero, and empty text yields an empty component.
      final float step = codePoints.length == 1 ? 0f : (float) i / (codePoints.length - 1);
      builder.append(Component.text(new String(codePoints, i, 1), TextColor.lerp(step, from, to)));
    }
    return builder.build();
  }
}
