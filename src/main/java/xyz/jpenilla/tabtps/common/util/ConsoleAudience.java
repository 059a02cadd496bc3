/*
 * Passes messages on to another Audience unchanged when the plugin's console-colors setting is on,
 * and otherwise renders them with the default locale and flattens them to plain text with no
 * colour. Both sendMessage overloads go through the same prepare step.
 */
package xyz.jpenilla.tabtps.common.util;

import java.util.Locale;

import xyz.jpenilla.tabtps.common.TabTPS;
import xyz.jpenilla.tabtps.lib.net.kyori.adventure.audience.Audience;
import xyz.jpenilla.tabtps.lib.net.kyori.adventure.audience.MessageType;
import xyz.jpenilla.tabtps.lib.net.kyori.adventure.identity.Identity;
import xyz.jpenilla.tabtps.lib.net.kyori.adventure.text.Component;
import xyz.jpenilla.tabtps.lib.net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import xyz.jpenilla.tabtps.lib.net.kyori.adventure.translation.GlobalTranslator;
import xyz.jpenilla.tabtps.lib.org.checkerframework.checker.nullness.qual.NonNull;

/**
 * An {@link Audience} wrapper, handling console colors.
 */
public final class ConsoleAudience implements Audience {
    private final TabTPS tabTPS;
    private final Audience delegate;

    private ConsoleAudience(final @NonNull TabTPS tabTPS, final @NonNull Audience delegate) {
        this.tabTPS = tabTPS;
        this.delegate = delegate;
    }

    /**
     * The constructor is private, so this factory is the only way to build the wrapper, and it
     * returns it typed as a plain Audience.
     */
    public static @NonNull Audience wrap(final @NonNull TabTPS tabTPS, final @NonNull Audience delegate) {
        return new ConsoleAudience(tabTPS, delegate);
    }

    /**
     * The setting is read on every call, so a config change applies to later messages without
     * wrapping again. Translatable parts are rendered with the JVM default locale before the plain
     * serializer drops all styling.
     */
    private @NonNull Component prepare(final @NonNull Component message) {
        if (this.tabTPS.configManager().pluginSettings().consoleColors()) {
            return message;
        }

        return Component.text(PlainTextComponentSerializer.plainText().serialize(GlobalTranslator.render(message, Locale.getDefault())));
    }

    @Override
    public void sendMessage(final @NonNull Component message) {
        this.delegate.sendMessage(this.prepare(message));
    }

    /**
     * The identity and message type are not passed on; the message takes the same path as the
     * single-argument overload.
     */
    @Override
    public void sendMessage(final @NonNull Identity source, final @NonNull Component message, final @NonNull MessageType type) {
        this.delegate.sendMessage(this.prepare(message));
    }
}
