/*
 * Checks the mob caps listing and the mob_caps action-bar module on a Paper-mode Host, and that
 * Folia mode refuses the command. The first test turns the module on at login through the default
 * display config, summons counts of mobs and re-runs the command until the listing shows them. It
 * then reads each category's coloured count through count and waits until each player's action bar
 * shows their own world. Servers supplies the config writing, start-up, polling and plain-text
 * helpers.
 */
package xyz.jpenilla.tabtps;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.ClientRecord;
import standin.Host;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class MobCapsTest {
  // The first colours of the default theme's good, medium and low gradients, as the client shows them.
  private static final String GOOD = "§a";
  private static final String MEDIUM = "§e";
  private static final String LOW = "§c";

  @TempDir
  Path data;

  /** The start of the category's line (its count's first digit with its colour) in the last listing of the world. */
  private static String count(final Host host, final String world, final String category) {
    final List<String> chat = host.client("Op1").chat();
    for (int i = chat.lastIndexOf("§f " + world) + 1; i < chat.size(); i++) {
      // Only the first two characters go through plain, so the rest of the line keeps the count's
      // colour code for the comparison.
      final String line = ClientRecord.plain(chat.get(i).substring(0, 2)) + chat.get(i).substring(2);
      if (line.startsWith("   " + category + ": ")) {
        return line.substring(3, category.length() + 5 + GOOD.length() + 1);
      }
    }
    return null;
  }

  private static String actionBar(final Host host, final String player) {
    // A null action bar becomes "", so startsWith checks fail rather than throw.
    final String bar = host.client(player).actionBar();
    return bar == null ? "" : ClientRecord.plain(bar);
  }

  @Test
  void listsEachWorldColouredByHowFullAndTheModuleShowsThePlayersWorld() throws Exception {
    Servers.configure(this.data, "display-configs/default.conf",
      "action-bar-settings { enable-on-login = true, modules = \"mob_caps\" }\n");
    try (Host host = Servers.paper(this.data)) {
      host.settle(); // the first ticks after the start
      host.line("tabtps mobcaps");
      // The world is listed before any player has joined.
      assertTrue(Servers.console(host).contains("Mob caps\n world\n"), "listed from the first tick: " + Servers.console(host));
      host.line("op Op1");
      host.line("@Op1 hi");
      host.line("summon zombie 53");
      host.line("summon cow 10");
      host.line("summon bat 11");
      host.line("summon cod 15");
      // The command is re-sent every 50 ms, because an earlier listing can predate the summons.
      Servers.await("the snapshot", () -> {
        host.line("@Op1 /tabtps mobcaps");
        return Servers.chat(host, "Op1").contains("water_ambient: 15/20");
      });
      // The pairs are 53 of 70 zombies (medium), 10 of 10 cows (low), 11 of 15 bats (good) and 15
      // of 20 cod (medium). Only the first digit is compared, because count cuts there.
      assertEquals("monster: " + MEDIUM + "5", count(host, "world", "monster"));
      assertEquals("creature: " + LOW + "1", count(host, "world", "creature"));
      assertEquals("ambient: " + GOOD + "1", count(host, "world", "ambient"));
      assertEquals("water_ambient: " + MEDIUM + "1", count(host, "world", "water_ambient"));
      // The nether comes last, and with nobody there its caps are 0.
      assertTrue(Servers.chat(host, "Op1").endsWith("water_ambient: 0/0"), "nobody in the nether: caps of 0");
      assertEquals("monster: " + GOOD + "0", count(host, "world_nether", "monster"));

      // P2 is moved to the nether so the two action bars must differ by world.
      host.line("@P2 hi");
      host.line("tp P2 world_nether 0 0");
      Servers.await("the modules", () -> actionBar(host, "P2").startsWith("Mob caps: monster 0/70, creature 0/10")
        && actionBar(host, "Op1").startsWith("Mob caps: monster 53/70, creature 10/10, ambient 11/15"));
    }
  }

  @Test
  void foliaHasNoMobCaps() throws Exception {
    try (Host host = Servers.start("folia", "1.21.8", this.data)) {
      host.line("op Op1");
      host.line("@Op1 /tabtps mobcaps");
      assertTrue(Servers.chat(host, "Op1").endsWith("[TabTPS] Mob caps are not available on this server."), Servers.chat(host, "Op1"));
    }
  }
}
