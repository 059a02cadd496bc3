/*
 * Tests the chest-inventory settings GUI by starting a server through Servers and sending lines to
 * the Host, then reading back the player's recorded inventory, chat and the saved config files.
 * Each test starts its own server on a fresh temporary data folder and makes Op1 an operator. It
 * then opens a page with /tabtps gui, clicks slots by number, and checks item names, materials and
 * written settings. Slot numbers are fixed chest positions, so moving an item in the menus breaks
 * these checks.
 */
package xyz.jpenilla.tabtps;

import java.nio.file.Path;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.ClientRecord;
import standin.Host;
import xyz.jpenilla.tabtps.lib.org.spongepowered.configurate.CommentedConfigurationNode;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ChestGuiTest {
  /**
   * Captures the whole-number part of the shown MSPT; with find(), "MSPT 62.5" gives group 1 =
   * "62".
   */
  private static final Pattern MSPT = Pattern.compile("MSPT (\\d+)");

  /**
   * JUnit gives each test a new empty folder, so config written by one test never reaches another.
   */
  @TempDir
  Path data;

  private Host start(final String version) throws Exception {
    final Host host = Servers.start("paper", version, this.data);
    // Every test here acts as Op1, so it is made an operator before any GUI command.
    host.line("op Op1");
    return host;
  }

  @Test
  void mainMenuRefreshesItsStatusAndNoItemMoves() throws Exception {
    try (Host host = this.start("1.21.4")) {
      host.line("@Op1 /tabtps gui");
      final ClientRecord op = host.client("Op1");
      assertTrue(ClientRecord.plain(op.inventoryTitle()).contains("Settings"));
      assertEquals(45, op.inventory().size());
      assertTrue(name(op, 21).startsWith("Lag alerts"));
      assertTrue(name(op, 40).startsWith("Reload"));
      assertEquals("Close", name(op, 44));
      assertTrue(op.sounds().contains("minecraft:item.book.page_turn"));

      host.line("lag 60");
      // Passes only once slot 4 shows an MSPT of at least 50, proving the status item redraws
      // while the menu stays open.
      Servers.await("the status item to show the lag", () -> {
        final Matcher mspt = MSPT.matcher(name(op, 4));
        return mspt.find() && Integer.parseInt(mspt.group(1)) >= 50;
      });
      // Neither clicking the status item nor shift-clicking the border may move an item; the
      // material checks below confirm both stayed in place.
      host.line("@Op1 click 4");
      host.line("@Op1 click 0 shift_left");
      assertFalse(Servers.console(host).contains("took"));
      assertEquals(Material.NETHER_STAR, op.inventory().get(4).getType());
      assertEquals(Material.BLACK_STAINED_GLASS_PANE, op.inventory().get(0).getType());
    }
  }

  @Test
  void lagPageClicksToggleAndStepNumbers() throws Exception {
    try (Host host = this.start("1.21.4")) {
      host.line("@Op1 /tabtps gui open lag");
      // Slot 10 turns alerts on, and the right and shift-left clicks on slot 14 step the cooldown;
      // from the 300 that DialogGuiTest shows as the stored default, the two steps add 270 to
      // reach 570.
      host.line("@Op1 click 10");
      host.line("@Op1 click 14 right");
      host.line("@Op1 click 14 shift_left");
      final CommentedConfigurationNode alerts = Servers.config(this.data, "main.conf").node("lag-alerts");
      assertTrue(alerts.node("enabled").getBoolean());
      assertEquals(570, alerts.node("cooldown-seconds").getInt());
      // Checking both the file and the item proves the value was saved and the item redrawn.
      assertTrue(name(host.client("Op1"), 14).contains("Value: 570"));
      assertTrue(Servers.chat(host, "Op1").contains("Saved."));
    }
  }

  @Test
  void choiceCyclesBothWaysAndModuleClickTogglesOne() throws Exception {
    try (Host host = this.start("1.21.4")) {
      host.line("@Op1 /tabtps gui open display.default.bossbar");
      // One left click on the fill-mode choice gives TPS, and two right clicks from there give
      // REVERSE_TPS, so right clicks step through the choices the other way.
      host.line("@Op1 click 14");
      assertEquals("TPS", this.bossBar("fill-mode"));
      host.line("@Op1 click 14 right");
      host.line("@Op1 click 14 right");
      assertEquals("REVERSE_TPS", this.bossBar("fill-mode"));

      // Each of the three module clicks flips one module, leaving exactly mspt and ping listed.
      host.line("@Op1 click 13");
      host.line("@Op1 click 12");
      host.line("@Op1 click 10");
      assertEquals("mspt,ping", this.bossBar("modules"));
    }
  }

  @Test
  void textItemTakesTheNextChatLineOrCancel() throws Exception {
    try (Host host = this.start("1.21.4")) {
      // P1 joins and speaks first so its chat can later be checked for the webhook text.
      host.line("@P1 hello");
      host.line("@Op1 /tabtps gui open lag");
      host.line("@Op1 click 16");
      final ClientRecord op = host.client("Op1");
      // The text item closes the inventory so that the next chat line is taken as its value.
      assertNull(op.inventoryTitle());
      host.line("@Op1 https://discord.com/api/webhooks/1/abc");
      assertEquals("https://discord.com/api/webhooks/1/abc",
        Servers.config(this.data, "main.conf").node("lag-alerts", "discord-webhook").getString());
      // The item never shows the saved URL, and P1's chat confirms the typed line was not
      // broadcast.
      assertTrue(name(op, 16).contains("Current: (hidden)"));
      assertFalse(Servers.chat(host, "P1").contains("webhooks"));

      host.line("@Op1 click 10");
      host.line("@Op1 click 16");
      // Cancel ends the prompt and reopens the page, and the stored webhook still shows as hidden
      // rather than cleared.
      host.line("@Op1 cancel");
      assertTrue(Servers.chat(host, "Op1").contains("Cancelled."));
      assertTrue(ClientRecord.plain(op.inventoryTitle()).contains("Lag alerts"));
      assertTrue(name(op, 16).contains("(hidden)"));
    }
  }

  @Test
  void typedFormatKeepsABrokenBar() throws Exception {
    try (Host host = this.start("1.21.4")) {
      host.line("@Op1 /tabtps gui open display.default.actionbar");
      host.line("@Op1 click 14");
      // The broken bar character, which /tabtps gui apply uses as a field separator, must reach
      // the config unchanged when typed as a chat value.
      host.line("@Op1 <modules> ¦ <gray>lobby");
      assertEquals("<modules> ¦ <gray>lobby", Servers.config(this.data, "display-configs/default.conf")
        .node("action-bar-settings", "format").getString());
    }
  }

  @Test
  void rowsFollowTheItemCountWithBorderBackAndClose() throws Exception {
    try (Host host = this.start("1.21.4")) {
      host.line("@Op1 /tabtps gui open lag");
      final ClientRecord op = host.client("Op1");
      // The lag page fits in three rows: slot 17 is border, and the last row holds Back in its
      // first slot and Close in its last.
      assertEquals(27, op.inventory().size());
      assertEquals(Material.BLACK_STAINED_GLASS_PANE, op.inventory().get(17).getType());
      assertEquals("Back", name(op, 18));
      assertEquals("Close", name(op, 26));

      host.line("@Op1 click 18");
      // Back returns to the main menu, and slot 23 there opens the page held as general; that page
      // needs four rows, so Back moves to 27 and Close to 35.
      host.line("@Op1 click 23");
      final Map<Integer, ItemStack> general = op.inventory();
      assertEquals(36, general.size());
      assertTrue(name(op, 19).startsWith("Menu sounds"));
      // On 1.21.4 the Menu style item is absent; the 1.21.8 test below shows it on a version with
      // dialogs.
      assertFalse(general.values().stream().anyMatch(item -> ClientRecord.describe(item).contains("Menu style")));
      assertEquals(Material.GRAY_STAINED_GLASS_PANE, general.get(20).getType());
      assertEquals("Back", name(op, 27));
      host.line("@Op1 click 35");
      assertNull(op.inventoryTitle());
    }
  }

  @Test
  void chestStyleShowsMenusWhereDialogsWork() throws Exception {
    // Writing gui-style = chest before start forces chest menus even on a version that supports
    // dialogs.
    Servers.configure(this.data, "main.conf", "gui-style = chest\n");
    try (Host host = this.start("1.21.8")) {
      host.line("@Op1 /tabtps gui open general");
      final ClientRecord op = host.client("Op1");
      assertTrue(op.dialogs().isEmpty());
      assertTrue(name(op, 19).startsWith("Menu style"));
    }
  }

  private String bossBar(final String key) throws Exception {
    return Servers.config(this.data, "display-configs/default.conf").node("boss-bar-settings", key).getString();
  }

  private static String name(final ClientRecord client, final int slot) {
    final ItemStack item = client.inventory().get(slot);
    // An empty slot gives an empty name, so startsWith and contains checks fail instead of
    // throwing.
    return item == null ? "" : ClientRecord.describe(item);
  }

}
