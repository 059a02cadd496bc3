package xyz.jpenilla.tabtps;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Host;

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
}
