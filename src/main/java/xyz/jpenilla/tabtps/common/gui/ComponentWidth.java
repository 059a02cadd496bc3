package xyz.jpenilla.tabtps.common.gui;

import java.util.Locale;

import xyz.jpenilla.tabtps.lib.net.kyori.adventure.text.Component;
import xyz.jpenilla.tabtps.lib.net.kyori.adventure.text.flattener.ComponentFlattener;
import xyz.jpenilla.tabtps.lib.net.kyori.adventure.translation.GlobalTranslator;
import xyz.jpenilla.tabtps.lib.org.checkerframework.checker.nullness.qual.NonNull;

/**
 * Approximates the rendered width of text using per-character pixel advances
 * of the default Minecraft font.
 */
final class ComponentWidth {

    /** Width budget for a chest inventory title, in font pixels. */
    static final int CHEST_TITLE = 160;
    /**
     * A character matches at most one of these strings; any character not listed is 6 pixels wide.
     */
    private static final String NARROW_2 = "!',.:;i|";
    private static final String NARROW_3 = "`l";
    private static final String NARROW_4 = " ()*I[]t{}\"";
    private static final String NARROW_5 = "<>fk";
    private static final String WIDE_7 = "@~";

    private ComponentWidth() {
    }

    /** Renders translations and flattens the component to plain text. */
    static @NonNull String plain(final @NonNull Component component, final @NonNull Locale locale) {
        final StringBuilder builder = new StringBuilder();
        // Translations are rendered before flattening, so the width reflects localized text.
        ComponentFlattener.basic().flatten(GlobalTranslator.render(component, locale), builder::append);
        return builder.toString();
    }

    static int width(final @NonNull String text) {
        int width = 0;
        for (int i = 0; i < text.length(); i++) {
            // For example, width("Hi!") is 6 + 2 + 2 = 10.
            width += width(text.charAt(i));
        }
        return width;
    }

    /**
     * Trims text to at most {@code max} pixels using the same width model,
     * appending an ellipsis when it is shortened.
     */
    static @NonNull String fit(final @NonNull String text, final int max) {
        if (width(text) <= max) {
            return text;
        }

        // Three dots at 2 pixels each make 6.
        final int ellipsis = width("...");
        final StringBuilder builder = new StringBuilder();
        int width = 0;
        for (int i = 0; i < text.length(); i++) {
            final int next = width(text.charAt(i));
            // Room for the ellipsis is reserved. The loop stops at the first character that does
            // not fit, even if a later, narrower one would.
            if (width + next + ellipsis > max) {
                break;
            }
            builder.append(text.charAt(i));
            width += next;
        }
        // Trailing spaces are dropped before the dots. For example, "Hello world" (55 px) with max
        // 30 becomes "Hello..." (30 px). When max is below 6 the result is still "...", which is
        // wider than max.
        return builder.toString().trim() + "...";
    }

    // Approximate pixel advances in the default font. Other characters are six
    // pixels wide.
    private static int width(final char c) {
        if (NARROW_2.indexOf(c) >= 0) {
            return 2;
        }
        if (NARROW_3.indexOf(c) >= 0) {
            return 3;
        }
        if (NARROW_4.indexOf(c) >= 0) {
            return 4;
        }
        if (NARROW_5.indexOf(c) >= 0) {
            return 5;
        }
        if (WIDE_7.indexOf(c) >= 0) {
            return 7;
        }
        return 6;
    }

}
