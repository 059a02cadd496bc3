/*
 * Turns an Adventure component into a Gson JSON object. json first renders it for a locale through
 * GlobalTranslator, then convert walks the rendered tree recursively. Each node becomes an object
 * holding its text, a hex color when one is set, and boolean flags for bold, italic, underlined
 * and strikethrough when their state is explicit. Children become an "extra" array in their
 * original order.
 */
package xyz.jpenilla.tabtps.common.gui;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Locale;

import xyz.jpenilla.tabtps.lib.net.kyori.adventure.text.Component;
import xyz.jpenilla.tabtps.lib.net.kyori.adventure.text.TextComponent;
import xyz.jpenilla.tabtps.lib.net.kyori.adventure.text.format.Style;
import xyz.jpenilla.tabtps.lib.net.kyori.adventure.text.format.TextColor;
import xyz.jpenilla.tabtps.lib.net.kyori.adventure.text.format.TextDecoration;
import xyz.jpenilla.tabtps.lib.net.kyori.adventure.translation.GlobalTranslator;
import xyz.jpenilla.tabtps.lib.org.checkerframework.checker.nullness.qual.NonNull;
import xyz.jpenilla.tabtps.lib.org.checkerframework.checker.nullness.qual.Nullable;

/** Converts globally translated Adventure components to text component JSON. */
final class ComponentJson {

    private ComponentJson() {
    }

    /** Converts a component to the JSON shape expected by vanilla text storage. */
    static @NonNull JsonObject json(final @NonNull Component component, final @NonNull Locale locale) {
        // Rendering first resolves translations registered with GlobalTranslator, because convert
        // keeps only the text content of each node.
        return convert(GlobalTranslator.render(component, locale), null);
    }

    // Only text content is kept; other component types are written with empty text.
    private static JsonObject convert(final Component component, final @Nullable Style parent) {
        final JsonObject json = new JsonObject();
        // Any node that is not a TextComponent still gets a "text" key, set to the empty string,
        // so every object has one.
        json.addProperty("text", component instanceof TextComponent text ? text.content() : "");

        final Style style = component.style();
        final TextColor color = style.color();
        if (color != null) {
            // asHexString gives the six-digit form, for example #ff5555, even for colors that have
            // a name.
            json.addProperty("color", color.asHexString());
        }

        // Write only decorations whose state is explicitly set.
        for (final TextDecoration decoration : new TextDecoration[] {
                TextDecoration.BOLD,
                TextDecoration.ITALIC,
                TextDecoration.UNDERLINED,
                TextDecoration.STRIKETHROUGH
        }) {
            final TextDecoration.State state = style.decoration(decoration);
            if (state != TextDecoration.State.NOT_SET) {
                // The key is the enum name in lower case, so UNDERLINED becomes "underlined". A
                // FALSE state is written as false instead of being left out.
                json.addProperty(decoration.name().toLowerCase(Locale.ROOT), state == TextDecoration.State.TRUE);
            }
        }

        // A leaf node gets no "extra" key at all rather than an empty array.
        if (!component.children().isEmpty()) {
            final JsonArray extra = new JsonArray();
            for (final Component child : component.children()) {
                extra.add(convert(child, style));
            }
            json.add("extra", extra);
        }

        return json;
    }
}
