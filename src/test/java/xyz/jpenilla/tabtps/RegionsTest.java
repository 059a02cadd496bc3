/*
 * Runs one Folia-mode Host for the whole class; PER_CLASS lets the @BeforeAll and @AfterAll
 * methods be instance methods that share host. It records the regions command before anyone joins,
 * then spreads players over three regions, two of them lagging. The tests check the busiest-first
 * listing with its teleport clicks and permissions, the teleport subcommand, and the tab header
 * figures that header parses. teleportsPlayersOnly sends Op1 back to 0 0, so the listing still
 * finds Op1 beside P1.
 */
package xyz.jpenilla.tabtps;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Location;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.api.io.TempDir;
import standin.ClientRecord;
import standin.Host;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Folia mode with three regions: P1 (with Op1) idle at spawn, P2 lagging 80 ms a tick (12.5 TPS),
 * P3 in the nether lagging 60 ms (16.7 TPS).
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class RegionsTest {
  /**
   * Group 1 is a label of letters and spaces, and group 2 is its number. For example, "Low Region
   * TPS: 12.50" gives "Low Region TPS" and 12.5.
   */
  private static final Pattern FIGURE = Pattern.compile("([A-Za-z ]+): ([0-9.]+)");
  private Host host;
  /**
   * This output is taken before any player joins, so the no-regions message can still be checked
   * later.
   */
  private String beforeAnyone;

  @BeforeAll
  void start(@TempDir final Path data) throws Exception {
    // The header shows low, median and high region TPS, then the player's TPS and MSPT. The footer
    // is empty, so only the header is parsed.
    Servers.configure(data, "display-configs/default.conf", "tab-settings { enable-on-login = true, footer-modules = \"\","
      + " header-modules = \"lowest_region_tps,median_region_tps,highest_region_tps,tps,mspt\" }\n");
    this.host = Servers.start("folia", "1.21.8", data);
    this.beforeAnyone = this.console("tabtps regions");
    for (final String line : List.of("op Op1", "@P1 hi", "@Op1 hi", "@P2 hi", "@P3 hi", "tp P2 world 5000 3000",
      "tp P3 world_nether 0 0", "lag 80 P2", "lag 60 P3")) {
      this.host.line(line);
    }
  }

  @AfterAll
  void stop() {
    this.host.close();
  }

  /** Runs a console line and gives what the console printed after it (lag alerts may follow). */
  private String console(final String line) {
    this.host.line(line);
    final String console = Servers.console(this.host);
    // The output is cut at the last echo of this line, so output from earlier commands is dropped.
    return console.substring(console.lastIndexOf("> " + line));
  }

  /** The figures of the player's tab header by label, e.g. "TPS" and "Low Region TPS". */
  private Map<String, Double> header(final String player) {
    final Map<String, Double> figures = new HashMap<>();
    final Matcher matcher = FIGURE.matcher(ClientRecord.plain(this.host.client(player).tabHeader()));
    while (matcher.find()) {
      // The label is stripped because group 1 can start with spaces. A repeated label keeps its
      // last value.
      figures.put(matcher.group(1).strip(), Double.parseDouble(matcher.group(2)));
    }
    return figures;
  }

  @Test
  void listsRegionsBusiestFirstWithTheirStatsAndTeleportClicks() throws Exception {
    assertTrue(this.beforeAnyone.contains("[TabTPS] There are no tick regions."), this.beforeAnyone);
    // The lagging regions first (P2's and P3's in either order: both tick all the time), then the idle one with Op1.
    final Pattern expected = Pattern.compile("(?s).*\\[TabTPS] Busiest regions \\(3 of 3\\):\n"
      + " 1\\. world(_nether 0, 0| 4992, 2992)  TPS 1\\d\\.\\d\\d  MSPT [6-9]\\d\\.\\d\\d  \\d+%\n    81 chunks, 1 players, 1 entities\n"
      + " 2\\. world(_nether 0, 0| 4992, 2992) .*\n 3\\. world 0, 0  TPS .*%\n    81 chunks, 2 players, 2 entities");
    // The command is re-run until the lag averages put both lagging regions ahead of the idle one.
    Servers.await("the lagging regions to be the busiest", () -> {
      this.host.line("@Op1 /tabtps regions");
      return expected.matcher(Servers.chat(this.host, "Op1")).matches();
    });
    final List<String> clicks = this.host.client("Op1").clicks();
    // The last three clicks follow the listed order, so the first two are compared as a set.
    assertEquals(Set.of("/tabtps regions tp world 4992 2992", "/tabtps regions tp world_nether 0 0"),
      Set.copyOf(clicks.subList(clicks.size() - 3, clicks.size() - 1)));
    assertEquals("/tabtps regions tp world 0 0", clicks.get(clicks.size() - 1));

    // P1 is refused until it gets tabtps.regions. With the permission, a limit of 2 shows "2 of 3"
    // and no clicks.
    this.host.line("@P1 /tabtps regions 2");
    assertTrue(Servers.chat(this.host, "P1").endsWith("You do not have permission to run this command."));
    this.host.server().getPlayerExact("P1").setPermission("tabtps.regions", true);
    this.host.line("@P1 /tabtps regions 2");
    assertTrue(Servers.chat(this.host, "P1").contains("Busiest regions (2 of 3):\n 1. world"), Servers.chat(this.host, "P1"));
    assertTrue(this.host.client("P1").clicks().isEmpty(), "no teleport permission: no clicks");
    // Counts outside 1 to 100 are rejected.
    assertTrue(this.console("tabtps regions 101").contains("'101' is not a number from 1 to 100."));
  }

  @Test
  void teleportsPlayersOnly() throws Exception {
    this.host.line("@Op1 /tabtps regions tp world 5000 -3000");
    // The position is polled, because the teleport completes over later ticks.
    Servers.await("Op1 at world 5000 -3000", () -> {
      final Location location = this.host.server().getPlayerExact("Op1").getLocation();
      return (location.getWorld().getName() + " " + location.getBlockX() + " " + location.getBlockZ()).equals("world 5000 -3000");
    });
    // Op1 goes back to spawn, where the listing test expects it.
    this.host.line("@Op1 /tabtps regions tp world 0 0");

    this.host.line("@Op1 /tabtps regions tp nosuchworld 0 0");
    assertTrue(Servers.chat(this.host, "Op1").endsWith("[TabTPS] Could not teleport to world nosuchworld."), Servers.chat(this.host, "Op1"));
    this.host.line("@P5 /tabtps regions tp world 0 0");
    assertTrue(Servers.chat(this.host, "P5").endsWith("You do not have permission to run this command."));
  }

  @Test
  void regionFiguresAndEachPlayersOwnRegionsFigures() throws Exception {
    // The check falls back to 20 while the header lacks the label, which keeps the wait going.
    Servers.await("5 s of lag in the figures", () -> this.header("P1").getOrDefault("Median Region TPS", 20.0) < 17.0);
    final Map<String, Double> p1 = this.header("P1");
    final Map<String, Double> p2 = this.header("P2");
    final Map<String, Double> p3 = this.header("P3");
    // The region figures are 5 s ones, a player's TPS the 1 m one; two threads busy all the time can
    // slow the others on a small machine: the figures are compared with margins.
    assertTrue(p1.get("Low Region TPS") < 15.0 && p1.get("Median Region TPS") > p1.get("Low Region TPS") + 0.3
      && p1.get("Median Region TPS") < p1.get("High Region TPS") - 1.0, p1.toString());
    // A player's TPS is their own region's, so P1's stays well above P2's.
    assertTrue(p1.get("TPS") > p2.get("TPS") + 3.0 && p1.get("MSPT") < 10.0, p1 + " " + p2);
    assertTrue(p2.get("MSPT") > 70.0 && p3.get("MSPT") > 55.0, p2 + " " + p3);
  }
}
