/*
 * Checks TabTPS's PlaceholderAPI and MiniPlaceholders keys through their parse commands on the
 * console. Output is matched against regex shapes, since TPS and MSPT vary from run to run. parse
 * notes how many console lines exist, runs the command, and returns only the newer lines with
 * section signs turned into ampersands, so patterns can name colour codes. The tests cover player
 * and server keys, unknown keys left as written, unregistering on disable, and a lookup made while
 * a player quits.
 */
package xyz.jpenilla.tabtps;

import java.nio.file.Path;
import java.util.List;

import io.github.miniplaceholders.api.MiniPlaceholders;
import me.clip.placeholderapi.PlaceholderAPI;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Host;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class PlaceholdersTest {
  /**
   * A figure with exactly two decimals, such as 19.98.
   */
  private static final String FIGURE = "\\d+\\.\\d{2}";
  /**
   * One or more colour codes (digits, a to f, or x) followed by the coloured text, such as
   * "&a19.98".
   */
  private static final String COLOURED = "(&[0-9a-fx])+\\S*";

  @TempDir
  Path data;

  /** The lines the console shows for one command: what it shows, then its colour codes written with {@code &}. */
  private static List<String> parse(final Host host, final String command) {
    final int from = host.consoleLines().size();
    host.line(command);
    final List<String> lines = host.consoleLines();
    // The + 1 skips the first new line, which the tests treat as the command's echo. The output is
    // read as soon as line returns.
    return lines.subList(from + 1, lines.size()).stream().map(line -> line.replace('\u00A7', '&')).toList();
  }

  @Test
  void placeholderApiResolvesPlayerAndServerKeysPlainAndColoured() throws Exception {
    Servers.configure(this.data, "main.conf", "update-checker = false\n");
    try (Host host = Servers.start("folia", "1.21.8", this.data)) {
      host.line("@P1 hi");
      final List<String> player = parse(host, "papi parse P1 %tabtps_tps% %tabtps_tps_colored% %tabtps_ping% %tabtps_players%"
        + " %tabtps_lowest_region_tps% %tabtps_lowest_region_tps_colored% %tabtps_nope%");
      final String line = player.get(player.size() - 1);
      // In order, the line holds TPS, coloured TPS, ping, a player count of 1, lowest region TPS,
      // its coloured form, and the unknown key unchanged.
      assertTrue(line.matches("legacy: " + FIGURE + " " + COLOURED + " \\d+ 1 " + FIGURE + " " + COLOURED + " %tabtps_nope%"), line);

      // With --null there is no player, so ping gives N/A while the TPS and MSPT figures still
      // resolve.
      final List<String> server = parse(host, "papi parse --null %tabtps_ping% %tabtps_tps_1m% %tabtps_mspt%");
      assertTrue(server.get(0).matches("N/A " + FIGURE + " " + FIGURE), server.toString());
    }
  }

  @Test
  void miniPlaceholdersRegistersItsKeysAndUnregistersOnDisable() throws Exception {
    Servers.configure(this.data, "main.conf", "update-checker = false\n");
    try (Host host = Servers.paper(this.data)) {
      host.line("@P1 hi");
      final List<String> player = parse(host, "miniplaceholders parse P1 <tabtps_tps> <tabtps_mspt_colored> <tabtps_max_players> <tabtps_nope>");
      final String line = player.get(player.size() - 1);
      // Max players is 20, and the unknown key keeps its angle brackets.
      assertTrue(line.matches("legacy: " + FIGURE + " " + COLOURED + " 20 <tabtps_nope>"), line);
      // On Paper the lowest region TPS has no value and shows N/A.
      assertEquals(List.of("1 N/A"), parse(host, "miniplaceholders parse --null <tabtps_players> <tabtps_lowest_region_tps>"));

      final PluginManager plugins = host.server().getPluginManager();
      // The disable runs as a task on the host's global tick.
      host.server().ticking().global().call(() -> {
        plugins.disablePlugin(plugins.getPlugin("TabTPS"));
        return null;
      });
      // After the disable no expansion is left, so the key comes back unparsed.
      assertEquals(0, MiniPlaceholders.getExpansionCount());
      assertEquals(List.of("<tabtps_tps>"), parse(host, "miniplaceholders parse P1 <tabtps_tps>"));
    }
  }

  @Test
  void aPlaceholderReadAsAPlayerQuitsKeepsNoUserOfThatPlayer() throws Exception {
    Servers.configure(this.data, "main.conf", "update-checker = false\n");
    try (Host host = Servers.paper(this.data)) {
      // A quit message of another plug-in shows the quitting player's ping.
      host.server().getPluginManager().registerEvents(new Listener() {
        @EventHandler
        public void quit(final PlayerQuitEvent event) {
          PlaceholderAPI.setPlaceholders(event.getPlayer(), "left, ping %tabtps_ping%");
        }
      }, host.server().getPluginManager().getPlugin("PlaceholderAPI"));
      host.line("@P1 hi");
      host.line("@P2 hi");
      host.line("@P1 quit");
      // P1's quit handler read a placeholder for P1, yet only P2 is counted afterwards.
      assertEquals(List.of("1"), parse(host, "papi parse P2 %tabtps_players%"));
    }
  }
}
