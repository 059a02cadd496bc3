/*
 * Helpers shared by the tests. start runs a Host in the given mode and game version, with the
 * plugin's compiled classes plus the location of its relocated libraries, and discards the Host's
 * printed output. configure writes config files under the data folder before start. config reads
 * them back with Configurate's HOCON loader. await polls a condition, and console and chat render
 * output as plain text.
 */
package xyz.jpenilla.tabtps;

import java.io.OutputStream;
import java.io.PrintStream;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.ClientRecord;
import standin.Host;
import xyz.jpenilla.tabtps.lib.org.spongepowered.configurate.CommentedConfigurationNode;
import xyz.jpenilla.tabtps.lib.org.spongepowered.configurate.hocon.HoconConfigurationLoader;

import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Starts the stand-in server with the plug-in as built by this module (its classes and the
 * relocated libraries), as the server would load its jar.
 */
final class Servers {
  private Servers() {
  }

  static Host start(final String mode, final String gameVersion, final Path data) throws Exception {
    // A PrintStream over nullOutputStream throws away everything written to it.
    return Host.start(mode, gameVersion, data, List.of(Path.of("target/classes"), libraries()), new PrintStream(OutputStream.nullOutputStream()));
  }

  static Host paper(final Path data) throws Exception {
    return start("paper", "1.21.8", data);
  }

  /**
   * Writes a setting into a config file before the server starts (the file is created with its
   * defaults first).
   */
  static void configure(final Path data, final String file, final String hocon) throws Exception {
    // Every file lives under data/TabTPS, the plugin's data folder.
    final Path path = data.resolve("TabTPS").resolve(file);
    Files.createDirectories(path.getParent());
    // writeString replaces the whole file, so a second configure call for the same file discards
    // the first snippet.
    Files.writeString(path, hocon);
  }

  /** A config file of the plug-in's data folder as it is on disk now. */
  static CommentedConfigurationNode config(final Path data, final String file) throws Exception {
    return HoconConfigurationLoader.builder().path(data.resolve("TabTPS").resolve(file)).build().load();
  }

  static void await(final String what, final BooleanSupplier condition) throws InterruptedException {
    // Conditions are polled every 50 ms for 15 s. A condition may run commands itself, so it runs
    // again on every poll.
    final long end = System.currentTimeMillis() + 15_000L;
    while (!condition.getAsBoolean()) {
      // The deadline is checked before each sleep, so a timeout fails with the what text instead
      // of hanging.
      assertTrue(System.currentTimeMillis() < end, "timed out waiting for " + what);
      Thread.sleep(50L);
    }
  }

  /**
   * The console's output as plain text.
   */
  static String console(final Host host) {
    // Lines are joined with newlines before plain, so patterns can span several lines.
    return ClientRecord.plain(String.join("\n", host.consoleLines()));
  }

  /**
   * What the player was sent in chat, as plain text.
   */
  static String chat(final Host host, final String player) {
    return ClientRecord.plain(String.join("\n", host.client(player).chat()));
  }

  private static Path libraries() throws ClassNotFoundException, URISyntaxException {
    // The code source of a relocated Adventure class gives the folder or jar that holds the
    // relocated libraries, wherever the build put them.
    return Path.of(Class.forName("xyz.jpenilla.tabtps.lib.net.kyori.adventure.text.Component")
      .getProtectionDomain().getCodeSource().getLocation().toURI());
  }
}
