/*
 * Holds the eight text colours that displays and modules are drawn in, read from a theme file's
 * node. KEYS, the default array and Colors' accessors all share one index order, so accessor slot
 * 0 is "text", slot 1 is "text-secondary", and so on up to 7. load reads each key as a hex string
 * and takes the default's colour for any key it cannot parse. defaultFile writes the default back
 * out in the same key order. No method changes a theme once it is built.
 */
package xyz.jpenilla.tabtps.common.config;

import xyz.jpenilla.tabtps.lib.net.kyori.adventure.text.format.TextColor;
import xyz.jpenilla.tabtps.lib.org.checkerframework.checker.nullness.qual.NonNull;
import xyz.jpenilla.tabtps.lib.org.spongepowered.configurate.ConfigurationNode;

/**
 * The colours a display is drawn in; one file in {@code themes/}.
 */
public final class Theme {
  /**
   * The keys of a theme file, in the order of {@link Colors}' colours.
   */
  private static final String[] KEYS = {
    "text", "text-secondary",
    "good-performance", "good-performance-secondary",
    "medium-performance", "medium-performance-secondary",
    "low-performance", "low-performance-secondary"
  };
  /**
   * Built during class initialisation, after KEYS, and read by load for its fallbacks. Its array
   * must therefore have KEYS.length entries in KEYS order.
   */
  public static final Theme DEFAULT = new Theme(new Colors(new TextColor[] {
    TextColor.color(0xbbbbbb), TextColor.color(0x777777),
    TextColor.color(0x55ff55), TextColor.color(0x00aa00),
    TextColor.color(0xffff55), TextColor.color(0xffaa00),
    TextColor.color(0xff5555), TextColor.color(0xaa0000)
  }));

  private final Colors colors;

  private Theme(final @NonNull Colors colors) {
    this.colors = colors;
  }

  /**
   * Reads a theme file's colours ("#rrggbb"); a missing or unreadable one takes the default's.
   */
  static @NonNull Theme load(final @NonNull ConfigurationNode node) {
    final TextColor[] colors = new TextColor[KEYS.length];
    for (int i = 0; i < KEYS.length; i++) {
      // A missing key yields the empty default, which fromHexString cannot parse. A value not in
      // the "#rrggbb" form also gives null. For example, a node lacking "text-secondary" takes the
      // default's slot 1.
      final TextColor color = TextColor.fromHexString(node.node(KEYS[i]).getString(""));
      colors[i] = color == null ? DEFAULT.colors.colors[i] : color;
    }
    return new Theme(new Colors(colors));
  }

  /**
   * The default theme as the text of a theme file.
   */
  static @NonNull String defaultFile() {
    final StringBuilder builder = new StringBuilder("# Colours as \"#rrggbb\"\n");
    for (int i = 0; i < KEYS.length; i++) {
      // Each line has the form key = "#rrggbb", which load reads back to the same colour, so a
      // freshly written file loads as the default.
      builder.append(KEYS[i]).append(" = \"").append(DEFAULT.colors.colors[i].asHexString()).append("\"\n");
    }
    return builder.toString();
  }

  public @NonNull Colors colorScheme() {
    return this.colors;
  }

  /**
   * Each kind of text has a colour and a second one, the end of its gradients.
   */
  public static final class Colors {
    /**
     * Always eight entries, indexed in KEYS order; the accessors below read fixed slots.
     */
    private final TextColor[] colors;

    private Colors(final TextColor @NonNull [] colors) {
      this.colors = colors;
    }

    public @NonNull TextColor text() {
      return this.colors[0];
    }

    public @NonNull TextColor textSecondary() {
      return this.colors[1];
    }

    public @NonNull TextColor goodPerformance() {
      return this.colors[2];
    }

    public @NonNull TextColor goodPerformanceSecondary() {
      return this.colors[3];
    }

    public @NonNull TextColor mediumPerformance() {
      return this.colors[4];
    }

    public @NonNull TextColor mediumPerformanceSecondary() {
      return this.colors[5];
    }

    public @NonNull TextColor lowPerformance() {
      return this.colors[6];
    }

    public @NonNull TextColor lowPerformanceSecondary() {
      return this.colors[7];
    }
  }
}
