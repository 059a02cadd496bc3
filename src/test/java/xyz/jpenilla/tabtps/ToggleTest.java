/*
 * Shares one Paper-mode Host across the class, started after writing a display config that
 * disallows the boss bar and a saved user file for C1. The tests toggle displays from a player and
 * from the console. They check that a choice survives a rejoin and a restart, that a disallowed
 * display is refused and never shown, and name lookup and completion.
 * ownToggleWorksBothWaysAndIsKeptAcrossJoinsAndRestarts closes host and starts a new one on the
 * same data, so stop closes whichever host is current.
 */
package xyz.jpenilla.tabtps;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.api.io.TempDir;
import standin.ClientRecord;
import standin.Host;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class ToggleTest {
  private Path data;
  private Host host;

  @BeforeAll
  void start(@TempDir final Path data) throws Exception {
    this.data = data;
    Servers.configure(data, "display-configs/default.conf", "boss-bar-settings { allow = false }");
    // C1 left with the tab list and the boss bar on.
    final UUID c1 = UUID.nameUUIDFromBytes("OfflinePlayer:C1".getBytes(StandardCharsets.UTF_8));
    Servers.configure(data, "userdata/" + c1 + ".conf", "tab = true\nboss-bar = true\n");
    this.host = Servers.paper(data);
  }

  @AfterAll
  void stop() {
    this.host.close();
  }

  private String lastChat(final String player) {
    final List<String> chat = this.host.client(player).chat();
    // This throws if the player has no chat lines yet.
    return chat.get(chat.size() - 1);
  }

  private String actionBar(final String player) {
    final String legacy = this.host.client(player).actionBar();
    return legacy == null ? "" : ClientRecord.plain(legacy);
  }

  /**
   * Each call flips A1's action bar, and the message must match the new state.
   */
  private void toggleActionBar(final String expected) {
    this.host.line("@A1 /tabtps toggle actionbar");
    assertTrue(this.lastChat("A1").endsWith(expected), this.lastChat("A1"));
  }

  private void rejoin() {
    this.host.line("@A1 quit");
    // Quitting must clear the client's action bar before A1 joins again.
    assertEquals("", this.actionBar("A1"));
    this.host.line("@A1 hi");
  }

  @Test
  void ownToggleWorksBothWaysAndIsKeptAcrossJoinsAndRestarts() throws Exception {
    // The first toggle enables, because the action bar starts off.
    this.toggleActionBar("§a§oAction bar display enabled.");
    Servers.await("A1's action bar", () -> this.actionBar("A1").startsWith("TPS"));
    this.rejoin();
    Servers.await("A1's action bar after joining again", () -> this.actionBar("A1").startsWith("TPS"));

    this.toggleActionBar("§c§oAction bar display disabled.");
    assertEquals("", this.actionBar("A1"));
    this.rejoin();
    // A1 turns the bar back on while online, so the saved state is "on" before the restart.
    this.toggleActionBar("enabled.");

    this.host.close();
    // The new host reads the same data folder, so it loads A1's saved choice.
    this.host = Servers.paper(this.data);
    this.host.line("@A1 hi");
    Servers.await("A1's action bar after a restart", () -> this.actionBar("A1").startsWith("TPS"));
  }

  @Test
  void consoleTogglesAnotherPlayer() throws Exception {
    this.host.line("@B1 hi");
    this.host.line("tabtps toggle tab B1");
    // Both B1 and the console are told, the console with B1's name.
    assertTrue(this.lastChat("B1").endsWith("Tab list display enabled."), this.lastChat("B1"));
    assertTrue(Servers.console(this.host).contains("Tab list display enabled. (B1)"));
    Servers.await("B1's tab list", () -> ClientRecord.plain(this.host.client("B1").tabHeader()).startsWith("TPS"));
  }

  @Test
  void disallowedDisplayIsRefusedAndNeverShown() throws Exception {
    this.host.line("@C1 /tabtps toggle bossbar");
    assertTrue(this.lastChat("C1").contains("You do not have permission"), this.lastChat("C1"));
    // The console's lookup of C1 fails, and without a target the console is refused because only a
    // player can run it.
    this.host.line("tabtps toggle bossbar C1");
    assertTrue(Servers.console(this.host).contains("No players found for 'C1'."));
    this.host.line("tabtps toggle bossbar");
    assertTrue(Servers.console(this.host).contains("Only a player can run this command."));

    // The saved tab setting is applied. After 600 ms the saved boss bar still has not appeared,
    // because it is disallowed.
    Servers.await("C1's saved tab list", () -> !this.host.client("C1").tabHeader().isEmpty());
    Thread.sleep(600L);
    assertTrue(this.host.client("C1").bossBars().isEmpty());
  }

  @Test
  void unknownNameIsNotFoundAndOnlineNamesAreSuggested() {
    this.host.line("@D1 hi");
    this.host.line("tabtps toggle tab Nobody");
    // Raw console lines keep their colour code, hence the match on the end of the line.
    assertTrue(this.host.consoleLines().stream().anyMatch(line -> line.endsWith("§cNo players found for 'Nobody'.")));
    // Completing from the console offers D1, who is online.
    assertTrue(this.host.complete("console", "tabtps toggle tab ").contains("D1"));
  }
}
