/*
 * Starts Paper-mode hosts to check three things. The plugin writes its default files and lists its
 * commands. It fills the keys missing from partial config files while keeping the given values. A
 * reload that meets an unparsable main.conf is not shown as done.
 */
package xyz.jpenilla.tabtps;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Host;
import xyz.jpenilla.tabtps.lib.org.spongepowered.configurate.CommentedConfigurationNode;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class StartTest {
  @TempDir
  Path data;

  @Test
  void enablesWritesItsFilesAndListsItsCommands() throws Exception {
    try (Host host = Servers.paper(this.data)) {
      final Path folder = this.data.resolve("TabTPS");
      assertTrue(Files.exists(folder.resolve("main.conf")));
      assertTrue(Files.exists(folder.resolve("display-configs/default.conf")));
      assertTrue(Files.exists(folder.resolve("themes/default.conf")));

      host.line("tabtps help");
      final String console = Servers.console(host);
      assertTrue(console.contains("/tabtps toggle tab <player>"), console);
      assertTrue(console.contains("/tabtps mobcaps"), console);
    }
  }

  @Test
  void filesThatLackKeysKeepTheirValuesAndGetTheDefaults() throws Exception {
    // These partial files exist before start, so the plugin must merge its defaults into them.
    Servers.configure(this.data, "main.conf", "gui-style = chest\n");
    Servers.configure(this.data, "display-configs/default.conf", "permission = \"\"\n");
    try (Host host = Servers.paper(this.data)) {
      final CommentedConfigurationNode main = Servers.config(this.data, "main.conf");
      assertEquals("chest", main.node("gui-style").getString());
      // These keys were missing and take their defaults: menu-sounds true, update-rates.tab 1000,
      // and header-modules "tps,mspt".
      assertTrue(main.node("menu-sounds").getBoolean());
      assertEquals(1000, main.node("update-rates", "tab").getInt());
      assertEquals("tps,mspt", Servers.config(this.data, "display-configs/default.conf").node("tab-settings", "header-modules").getString());
      // The theme file, created from defaults, keeps its colours as quoted hex strings.
      assertTrue(Files.readString(this.data.resolve("TabTPS/themes/default.conf")).contains("text = \"#"), "a complete file stays as written");
    }
  }

  @Test
  void aReloadThatFailsIsNotReportedAsDone() throws Exception {
    try (Host host = Servers.paper(this.data)) {
      host.line("op Op1");
      // An unclosed brace appended to main.conf makes it fail to parse.
      Files.writeString(this.data.resolve("TabTPS/main.conf"), "update-rates {", StandardOpenOption.APPEND);
      host.line("@Op1 /tabtps gui");
      host.line("@Op1 dialog 5");
      // Whatever the dialog shows, it must not claim the reload finished.
      assertFalse(host.client("Op1").dialog().contains("Configuration reloaded."), host.client("Op1").dialog());
    }
  }
}
