/*
 * Loads the plugin's HOCON files from the data folder. load writes any missing default file, then
 * reads main.conf and every .conf file in display-configs and themes, merging in default values
 * for keys a file lacks. Only after all reads succeed does it publish the results by replacing
 * each whole map. Readers on other threads see each map either wholly old or wholly new, and a
 * failed load leaves the previous values in place.
 */
package xyz.jpenilla.tabtps.common.config;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.stream.Stream;

import xyz.jpenilla.tabtps.lib.org.checkerframework.checker.nullness.qual.NonNull;
import xyz.jpenilla.tabtps.lib.org.spongepowered.configurate.ConfigurateException;
import xyz.jpenilla.tabtps.lib.org.spongepowered.configurate.ConfigurationNode;
import xyz.jpenilla.tabtps.lib.org.spongepowered.configurate.hocon.HoconConfigurationLoader;

/**
 * The HOCON files in the data folder: {@code main.conf}, the display configs in
 * {@code display-configs/} and the themes in {@code themes/}.
 */
public final class ConfigManager {
  private static final String EXTENSION = ".conf";
  /**
   * Written when main.conf is missing and merged into every read of it, so keys added here reach
   * existing files on the next load.
   */
  private static final String DEFAULT_MAIN = """
    # GUI of /tabtps gui: auto, dialog or chest
    gui-style = auto
    menu-sounds = true
    console-colors = true
    send-stats-to-proxy = false
    update-checker = true
    update-notify-on-join = true
    # How often each display is updated, in milliseconds
    update-rates {
      tab = 1000
      action-bar = 500
      boss-bar = 500
    }
    lag-alerts {
      enabled = false
      # A threshold of 0 turns that check off
      tps-below = 18.0
      mspt-above = 0
      # How long the lag must last before an alert
      seconds = 10
      cooldown-seconds = 300
      notify-recovery = true
      # Empty, or https://discord.com/api/webhooks/<id>/<token>
      discord-webhook = ""
    }
    """;
  /**
   * Serves as the defaults for every file in display-configs, not just default.conf, so each
   * display config gets all keys.
   */
  private static final String DEFAULT_DISPLAY_CONFIG = """
    # Display configs are tried by file name; a player gets the first whose permission
    # is empty or held by them.
    permission = ""
    # Module lists are comma-separated: tps, mspt, ping, players, cpu, memory, uptime,
    # lowest_region_tps, median_region_tps, highest_region_tps, mob_caps.
    # Formats are MiniMessage text; <modules> stands for the modules.
    tab-settings {
      allow = true
      enable-on-login = false
      theme = default
      header-modules = "tps,mspt"
      footer-modules = "ping,players"
      header-format = "<modules>"
      footer-format = "<modules>"
    }
    action-bar-settings {
      allow = true
      enable-on-login = false
      theme = default
      modules = "tps,mspt,ping"
      format = "<modules>"
    }
    boss-bar-settings {
      allow = true
      enable-on-login = false
      theme = default
      modules = "tps,mspt"
      format = "<modules>"
      # MSPT, TPS, REVERSE_MSPT or REVERSE_TPS
      fill-mode = MSPT
      # PROGRESS, NOTCHED_6, NOTCHED_10, NOTCHED_12 or NOTCHED_20
      overlay = PROGRESS
      login-delay-seconds = 0
    }
    """;

  private final Path dataDirectory;
  /**
   * Null until load first succeeds; TabTPS calls load in its constructor before handing this
   * object to anything.
   */
  private volatile PluginSettings pluginSettings;
  /**
   * Volatile and replaced whole, never changed in place; each map is unmodifiable once published.
   */
  private volatile Map<String, Path> displayConfigPaths = Map.of();
  private volatile Map<String, DisplayConfig> displayConfigs = Map.of();
  private volatile Map<String, Theme> themes = Map.of();

  public ConfigManager(final @NonNull Path dataDirectory) {
    this.dataDirectory = dataDirectory;
  }

  /**
   * Writes the default files that are missing, then reads every file, filling in the keys it lacks.
   * When a file can not be read, the exception is thrown and the settings loaded before stay in place.
   */
  public void load() throws ConfigurateException {
    writeDefault(this.mainConfigPath(), DEFAULT_MAIN);
    // Only default.conf is restored: deleting it brings it back on the next load, while other
    // names are left alone.
    writeDefault(this.displayConfigDirectory().resolve("default" + EXTENSION), DEFAULT_DISPLAY_CONFIG);
    writeDefault(this.themeDirectory().resolve("default" + EXTENSION), Theme.defaultFile());

    final PluginSettings settings = new PluginSettings(read(this.mainConfigPath(), DEFAULT_MAIN));
    final Map<String, Path> paths = files(this.displayConfigDirectory());
    final Map<String, DisplayConfig> displays = new LinkedHashMap<>();
    for (final Map.Entry<String, Path> entry : paths.entrySet()) {
      displays.put(entry.getKey(), new DisplayConfig(read(entry.getValue(), DEFAULT_DISPLAY_CONFIG)));
    }
    final Map<String, Theme> themes = new LinkedHashMap<>();
    for (final Map.Entry<String, Path> entry : files(this.themeDirectory()).entrySet()) {
      // Themes merge with Theme.defaultFile() the same way, so a partial theme is filled in from
      // the default theme.
      themes.put(entry.getKey(), Theme.load(read(entry.getValue(), Theme.defaultFile())));
    }

    this.pluginSettings = settings;
    this.displayConfigPaths = Collections.unmodifiableMap(paths);
    this.displayConfigs = Collections.unmodifiableMap(displays);
    this.themes = Collections.unmodifiableMap(themes);
  }

  public @NonNull PluginSettings pluginSettings() {
    return this.pluginSettings;
  }

  public @NonNull Path mainConfigPath() {
    return this.dataDirectory.resolve("main" + EXTENSION);
  }

  /**
   * The display config files, keyed by file name without {@code .conf}, in name order.
   */
  public @NonNull Map<String, Path> displayConfigPaths() {
    return this.displayConfigPaths;
  }

  /**
   * The display configs, with the keys and order of {@link #displayConfigPaths()}.
   */
  public @NonNull Map<String, DisplayConfig> displayConfigs() {
    return this.displayConfigs;
  }

  /**
   * The names of the theme files, without {@code .conf}, in name order.
   */
  public @NonNull List<String> themeNames() {
    // A copy, so callers may change the list without touching the loaded themes.
    return new ArrayList<>(this.themes.keySet());
  }

  /**
   * The named theme, or {@link Theme#DEFAULT} when there is none of that name.
   */
  public @NonNull Theme theme(final @NonNull String name) {
    // An unknown name, such as a typo, gives Theme.DEFAULT rather than null.
    return this.themes.getOrDefault(name, Theme.DEFAULT);
  }

  private Path displayConfigDirectory() {
    return this.dataDirectory.resolve("display-configs");
  }

  private Path themeDirectory() {
    return this.dataDirectory.resolve("themes");
  }

  /**
   * Reads a file; the keys it lacks get their values from the default text, and then it is saved.
   */
  private static ConfigurationNode read(final Path file, final String defaults) throws ConfigurateException {
    final HoconConfigurationLoader loader = HoconConfigurationLoader.builder().path(file).build();
    final ConfigurationNode node = loader.load();
    // raw() is taken before merging, so comparing it afterwards shows whether the defaults added
    // anything.
    final Object values = node.raw();
    // mergeFrom only fills in keys the file lacks; values set in the file are kept.
    node.mergeFrom(HoconConfigurationLoader.builder().buildAndLoadString(defaults));
    if (!Objects.equals(values, node.raw())) {
      // Saving only when something was added means complete files are never rewritten.
      loader.save(node);
    }
    return node;
  }

  private static void writeDefault(final Path file, final String content) throws ConfigurateException {
    try {
      if (Files.notExists(file)) {
        // The folders are created too, so files() can list display-configs and themes on a first
        // start.
        Files.createDirectories(file.getParent());
        Files.writeString(file, content, StandardCharsets.UTF_8);
      }
    } catch (final IOException e) {
      // Wrapped so that load has a single exception type for read, write and list failures.
      throw new ConfigurateException("Failed to write " + file, e);
    }
  }

  /**
   * The {@code .conf} files of a folder, keyed by name without the extension, sorted by name.
   */
  private static Map<String, Path> files(final Path directory) throws ConfigurateException {
    // TreeMap sorts keys in case-sensitive string order: B.conf sorts before a.conf, and 10.conf
    // before 9.conf.
    final Map<String, Path> files = new TreeMap<>();
    try (final Stream<Path> stream = Files.list(directory)) {
      // Files.list is not recursive; sub-folders and files with other extensions are skipped.
      stream.filter(path -> Files.isRegularFile(path) && path.getFileName().toString().endsWith(EXTENSION))
        .forEach(path -> {
          final String name = path.getFileName().toString();
          // Strips the extension: vip.conf becomes vip.
          files.put(name.substring(0, name.length() - EXTENSION.length()), path);
        });
    } catch (final IOException e) {
      throw new ConfigurateException("Failed to list " + directory, e);
    }
    return files;
  }
}
