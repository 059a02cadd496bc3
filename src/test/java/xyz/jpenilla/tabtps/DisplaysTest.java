/*
 * Tests the tab list, action bar and boss bar displays against one Paper server shared by the
 * class, started in @BeforeAll with a display config that turns all three on at login. Each test
 * joins a new player by name so earlier displays don't interfere, then waits for the recorded
 * header, footer, action bar or boss bar to match. One test swaps in a Folia server and restarts
 * the Paper one afterwards. The last test checks the fill-mode arithmetic directly.
 */
package xyz.jpenilla.tabtps;

import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.api.io.TempDir;
import standin.ClientRecord;
import standin.Host;
import xyz.jpenilla.tabtps.common.config.DisplayConfig.BossBarSettings.FillMode;
import xyz.jpenilla.tabtps.common.display.BossBarDisplayHandler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class DisplaysTest {
  /**
   * BOGUS is unknown and lowest_region_tps is unavailable here, so the header must show only TPS
   * and MSPT.
   */
  private static final String CONFIG = """
    tab-settings {
      enable-on-login = true
      header-modules = "tps, BOGUS,mspt,lowest_region_tps"
      footer-modules = "ping,players,uptime"
      header-format = "<red>Perf</red> <modules>"
    }
    action-bar-settings { enable-on-login = true, modules = "cpu,memory" }
    boss-bar-settings { enable-on-login = true, fill-mode = TPS, overlay = NOTCHED_10, login-delay-seconds = 2 }
    """;
  /**
   * Group 1 is the player count and group 2 the uptime, and matches() requires the whole footer to
   * fit.
   */
  private static final Pattern FOOTER = Pattern.compile("Ping: \\d+ms \\| Players: (\\d+) \\| Uptime: (\\d\\d:\\d\\d:\\d\\d)");
  private static final Pattern TPS = Pattern.compile("TPS: (\\d+\\.\\d\\d)");

  private Path data;
  private Host host;

  @BeforeAll
  void start(@TempDir final Path data) throws Exception {
    this.data = data;
    Servers.configure(data, "display-configs/default.conf", CONFIG);
    this.host = Servers.paper(data);
  }

  @AfterAll
  void stop() {
    this.host.close();
  }

  private static String plain(final String legacy) {
    return legacy == null ? "" : ClientRecord.plain(legacy);
  }

  private Matcher footer(final String player) {
    final Matcher matcher = FOOTER.matcher(plain(this.host.client(player).tabFooter()));
    // Returns null until the footer has its full form, so the awaits can poll on it.
    return matcher.matches() ? matcher : null;
  }

  @Test
  void tabListShowsTheHeaderAndFooterModules() throws Exception {
    this.host.line("@T1 hi");
    Servers.await("T1's footer", () -> this.footer("T1") != null);
    final int players = Integer.parseInt(this.footer("T1").group(1));
    final String uptime = this.footer("T1").group(2);
    this.host.line("@T2 hi");
    // T2 joining must raise T1's count by one, proving that existing players' footers refresh.
    Servers.await("T2 counted in T1's footer", () -> this.footer("T1").group(1).equals(String.valueOf(players + 1)));
    Servers.await("T2's footer", () -> this.footer("T2") != null);
    // The uptime must differ between reads, showing that it advances.
    Servers.await("the uptime to count", () -> !this.footer("T1").group(2).equals(uptime));
    assertTrue(plain(this.host.client("T1").tabHeader()).matches("Perf TPS: \\d+\\.\\d\\d \\| MSPT: \\d+\\.\\d\\d"));
    // <red> is rendered as a legacy color code at the very start of the header.
    assertTrue(this.host.client("T1").tabHeader().startsWith("§cPerf"), this.host.client("T1").tabHeader());
  }

  @Test
  void actionBarShowsCpuAndMemory() throws Exception {
    this.host.line("@A1 hi");
    Servers.await("A1's action bar", () -> plain(this.host.client("A1").actionBar())
      .matches("CPU: \\d+\\.\\d\\d%/\\d+\\.\\d\\d% \\| Memory: \\d+M/\\d+M"));
  }

  @Test
  void bossBarAppearsAfterTheLoginDelayAndFollowsTheTps() throws Exception {
    final long joined = System.currentTimeMillis();
    this.host.line("@B1 hi");
    final ClientRecord client = this.host.client("B1");
    Servers.await("B1's boss bar", () -> !client.bossBars().isEmpty());
    final long delay = System.currentTimeMillis() - joined;
    // login-delay-seconds = 2 means 2000 ms; the 1800 to 4000 window leaves room for timing on
    // both sides.
    assertTrue(delay >= 1800L && delay < 4000L, "shown after " + delay + " ms");
    final ClientRecord.BossBarState first = client.bossBars().get(0);
    // NOTCHED_10 in the config reaches the client as the style SEGMENTED_10.
    assertEquals("SEGMENTED_10", first.style());
    final Matcher tps = TPS.matcher(plain(first.title()));
    assertTrue(tps.find(), first.toString());
    // With fill-mode TPS the progress is TPS over 20, e.g. 19.50 gives 0.975, within 0.01.
    assertEquals(Double.parseDouble(tps.group(1)) / 20.0D, first.progress(), 0.01D);
    try {
      this.host.line("lag 200");
      Servers.await("the bar to drop and turn", () -> {
        final ClientRecord.BossBarState now = client.bossBars().get(0);
        return now.progress() < first.progress() - 0.05D && !now.color().equals("GREEN");
      });
    } finally {
      // lag 0 sits in finally so the shared server returns to normal speed for later tests even
      // when the await fails.
      this.host.line("lag 0");
    }
  }

  @Test
  void moduleListsSkipUnknownAndUnavailableModules(@TempDir final Path folia) throws Exception {
    // Only Low Region TPS may appear on the action bar, so mob_caps is skipped on Folia.
    Servers.configure(folia, "display-configs/default.conf", "action-bar-settings { enable-on-login = true, modules = \"mob_caps,lowest_region_tps\" }");
    // One stand-in server runs at a time.
    this.host.close();
    try (Host host = Servers.start("folia", "1.21.8", folia)) {
      host.line("@F1 hi");
      Servers.await("F1's action bar", () -> plain(host.client("F1").actionBar()).matches("Low Region TPS: \\d+\\.\\d\\d"));
    } finally {
      // The shared Paper server is restarted on the same data folder so later tests still find it.
      this.host = Servers.paper(this.data);
    }
  }

  @Test
  void fillModesSetTheProgress() {
    // progress(mode, tps, mspt): TPS 15 gives 15/20 = 0.75 and MSPT 10 gives 10/50 = 0.2, while
    // the reverse modes give 1 minus these; MSPT 80 clamps to 1.0 and its reverse to 0.0.
    assertEquals(0.75F, BossBarDisplayHandler.progress(FillMode.TPS, 15.0D, 10.0D));
    assertEquals(0.2F, BossBarDisplayHandler.progress(FillMode.MSPT, 15.0D, 10.0D));
    assertEquals(0.25F, BossBarDisplayHandler.progress(FillMode.REVERSE_TPS, 15.0D, 10.0D));
    assertEquals(0.8F, BossBarDisplayHandler.progress(FillMode.REVERSE_MSPT, 15.0D, 10.0D));
    assertEquals(1.0F, BossBarDisplayHandler.progress(FillMode.MSPT, 20.0D, 80.0D));
    assertEquals(0.0F, BossBarDisplayHandler.progress(FillMode.REVERSE_MSPT, 20.0D, 80.0D));
  }
}
