/*
 * Wraps one HOCON file that Configurate loads once, in the constructor. Getters read from the
 * in-memory root node at each Setting's path, and setters change that same tree. Nothing reaches
 * disk until save writes the whole root back through the same loader. Numbers are clamped and
 * rounded before they are stored, and module lists are kept as one comma-separated string.
 */
package xyz.jpenilla.tabtps.common.gui;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import xyz.jpenilla.tabtps.lib.org.checkerframework.checker.nullness.qual.NonNull;
import xyz.jpenilla.tabtps.lib.org.spongepowered.configurate.CommentedConfigurationNode;
import xyz.jpenilla.tabtps.lib.org.spongepowered.configurate.ConfigurateException;
import xyz.jpenilla.tabtps.lib.org.spongepowered.configurate.hocon.HoconConfigurationLoader;

/**
 * Reads and writes settings in a HOCON configuration file.
 */
final class ConfigEditor {

    /**
     * The list is unmodifiable, so calling add or remove on it throws
     * UnsupportedOperationException.
     */
    static final List<String> MODULES = Collections.unmodifiableList(Arrays.asList(
            "tps",
            "mspt",
            "ping",
            "players",
            "cpu",
            "memory",
            "uptime",
            "lowest_region_tps",
            "median_region_tps",
            "highest_region_tps",
            "mob_caps"
    ));

    private final Path file;
    private final HoconConfigurationLoader loader;
    private final CommentedConfigurationNode root;

    ConfigEditor(final @NonNull Path file) throws ConfigurateException {
        this.file = file;
        this.loader = HoconConfigurationLoader.builder().path(file).build();
        // The file is read and parsed here, and a failure surfaces as ConfigurateException from
        // the constructor.
        this.root = this.loader.load();
    }

    @NonNull Path file() {
        return this.file;
    }

    private CommentedConfigurationNode node(final Setting setting) {
        // Each element of the setting's path becomes one level of node lookup.
        return this.root.node(setting.path().toArray());
    }

    boolean bool(final @NonNull Setting setting, final boolean fallback) {
        return this.node(setting).getBoolean(fallback);
    }

    double number(final @NonNull Setting setting) {
        // An absent value, or one that cannot be read as a number, comes back as the setting's
        // minimum.
        return this.node(setting).getDouble(setting.min());
    }

    @NonNull String string(final @NonNull Setting setting) {
        final String value = this.node(setting).getString();
        // An absent value becomes "", and modules then turns that into an empty list.
        return value == null ? "" : value;
    }

    @NonNull List<String> modules(final @NonNull Setting setting) {
        final List<String> modules = new ArrayList<>();
        // Entries are trimmed, lower-cased and stripped of blanks, so " TPS, ,mspt " yields [tps,
        // mspt].
        for (final String module : this.string(setting).split(",")) {
            final String trimmed = module.trim().toLowerCase(Locale.ROOT);
            if (!trimmed.isEmpty()) {
                modules.add(trimmed);
            }
        }
        return modules;
    }

    /**
     * Sets a value in memory; {@link #save()} writes it to the file.
     */
    void set(final @NonNull Setting setting, final @NonNull Object value) throws ConfigurateException {
        this.node(setting).set(value);
    }

    /** Clamps the value to the setting's range and rounds it to an integer
     * or to two decimal places. */
    void setNumber(final @NonNull Setting setting, final double value) throws ConfigurateException {
        // With min 0 and max 20, an input of 25.6 is clamped to 20. An integer setting rounds 7.5
        // to 8. Otherwise 3.14159 becomes 314.159, rounds to 314 and is stored as 3.14.
        final double clamped = Math.max(setting.min(), Math.min(setting.max(), value));
        if (setting.integer()) {
            this.set(setting, (int) Math.round(clamped));
        } else {
            this.set(setting, Math.round(clamped * 100.0D) / 100.0D);
        }
    }

    void setModules(final @NonNull Setting setting, final @NonNull List<String> modules) throws ConfigurateException {
        // Joined without spaces, so [tps, ping] is stored as "tps,ping", the form modules splits
        // back.
        this.set(setting, String.join(",", modules));
    }

    void save() throws IOException {
        // Writes the entire in-memory tree, including every value changed through set since
        // loading.
        this.loader.save(this.root);
    }
}
