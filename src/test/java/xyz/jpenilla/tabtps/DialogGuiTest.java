/*
 * Tests the dialog settings GUI that Servers.paper's server shows. It reads the dialog JSON that
 * Op1 last received and answers with "dialog N key=value" lines, which press button N with those
 * input values. Each test starts a fresh server in a new temporary folder and checks the dialog's
 * type, actions, inputs and body text. It then reads main.conf or a display config to confirm what
 * was saved. The helpers at the end parse that JSON and flatten a text component and its extra
 * children into plain text.
 */
package xyz.jpenilla.tabtps;

import java.nio.file.Files;
import java.nio.file.Path;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.ClientRecord;
import standin.DialogClient;
import standin.Host;
import xyz.jpenilla.tabtps.lib.org.spongepowered.configurate.CommentedConfigurationNode;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class DialogGuiTest {
  @TempDir
  Path data;

  @Test
  void opensTheMainPageAndClosesOnDone() throws Exception {
    try (Host host = Servers.paper(this.data)) {
      host.line("op Op1");
      // An unknown page name still opens the main page.
      host.line("@Op1 /tabtps gui open nosuchpage");
      final JsonObject main = dialog(host);
      assertEquals("minecraft:multi_action", main.get("type").getAsString());
      // Buttons are numbered from 1, so "dialog 6" below is the first number past these five
      // actions and closes the dialog.
      assertEquals(5, main.getAsJsonArray("actions").size());
      assertTrue(main.has("exit_action"));

      host.line("@Op1 dialog 6");
      assertNull(host.client("Op1").dialog());
      assertEquals(1, host.client("Op1").dialogsClosed());

      host.line("@P1 /tabtps gui");
      // Without operator rights no dialog is sent, only a permission message.
      assertTrue(host.client("P1").dialogs().isEmpty());
      assertTrue(Servers.chat(host, "P1").contains("You do not have permission"));
    }
  }

  @Test
  void savesASettingsPage() throws Exception {
    try (Host host = Servers.paper(this.data)) {
      host.line("op Op1");
      host.line("@Op1 /tabtps gui");
      host.line("@Op1 dialog 2");
      // The lag alerts page opens with tps_below filled in as 18.0.
      assertEquals("18.0", DialogClient.inputs(dialog(host)).get("tps_below"));

      // Keys left out of the submission keep their stored values, so cooldown stays 300 and
      // notify-recovery stays true.
      host.line("@Op1 dialog 1 enabled=true tps_below=17.5 seconds=5");
      final JsonObject saved = dialog(host);
      // After saving, the page reopens with a Saved notice in its body and the new values filled
      // in.
      assertTrue(saved.getAsJsonArray("body").get(0).toString().contains("Saved"), saved.toString());
      assertEquals("17.5", DialogClient.inputs(saved).get("tps_below"));
      final CommentedConfigurationNode alerts = Servers.config(this.data, "main.conf").node("lag-alerts");
      assertTrue(alerts.node("enabled").getBoolean());
      assertEquals(17.5, alerts.node("tps-below").getDouble());
      assertEquals(5, alerts.node("seconds").getInt());
      assertEquals(300, alerts.node("cooldown-seconds").getInt());
      assertTrue(alerts.node("notify-recovery").getBoolean());
    }
  }

  @Test
  void savesAModulesPageAndTheTabFollows() throws Exception {
    try (Host host = Servers.paper(this.data)) {
      host.line("op Op1");
      host.line("@P1 /tabtps toggle tab");
      final ClientRecord p1 = host.client("P1");
      Servers.await("the tab header", () -> ClientRecord.plain(p1.tabHeader()).contains("MSPT"));
      host.line("@Op1 /tabtps gui open displays");
      // Button 1 is pressed twice to reach the page with the module toggles.
      host.line("@Op1 dialog 1");
      host.line("@Op1 dialog 1");
      assertEquals("true", DialogClient.inputs(dialog(host)).get("mspt"));

      // Unchecking mspt and checking uptime writes tps,uptime to the file, and the live tab header
      // follows without a rejoin.
      host.line("@Op1 dialog 1 mspt=false uptime=true");
      assertEquals("tps,uptime", Servers.config(this.data, "display-configs/default.conf")
        .node("tab-settings", "header-modules").getString());
      Servers.await("the new tab header", () -> ClientRecord.plain(p1.tabHeader()).contains("Uptime"));
      assertFalse(ClientRecord.plain(p1.tabHeader()).contains("MSPT"));
    }
  }

  @Test
  void selfPageFlipsTheActionBar() throws Exception {
    try (Host host = Servers.paper(this.data)) {
      host.line("op Op1");
      host.line("@Op1 /tabtps gui open self");
      // The second button's label ends with the action bar's state: Off before the press and On
      // after it.
      assertTrue(label(dialog(host), 2).endsWith("Off"));

      host.line("@Op1 dialog 2");
      assertTrue(label(dialog(host), 2).endsWith("On"));
      Servers.await("the action bar", () -> host.client("Op1").actionBar() != null
        && ClientRecord.plain(host.client("Op1").actionBar()).contains("TPS"));
    }
  }

  @Test
  void saveReportsAFailedReload() throws Exception {
    try (Host host = Servers.paper(this.data)) {
      host.line("op Op1");
      // An unclosed brace makes the theme file unparseable, so the reload after saving fails and
      // the page reports it.
      Servers.configure(this.data, "themes/dark.conf", "colors {");
      host.line("@Op1 /tabtps gui apply lag ¦enabled=true");
      assertTrue(dialog(host).getAsJsonArray("body").get(0).toString().contains("Something went wrong"));
    }
  }

  @Test
  void webhookIsCheckedHiddenAndCleared() throws Exception {
    try (Host host = Servers.paper(this.data)) {
      host.line("op Op1");
      host.line("@Op1 /tabtps gui open lag");
      final Path main = this.data.resolve("TabTPS/main.conf");
      final String before = Files.readString(main);
      // A URL that isn't a webhook is refused in chat, and main.conf stays identical to the copy
      // read before.
      host.line("@Op1 dialog 1 enabled=true webhook=https://example.com/x");
      assertTrue(Servers.chat(host, "Op1").contains("not a Discord webhook"));
      assertEquals(before, Files.readString(main));

      host.line("@Op1 dialog 1 webhook=https://discord.com/api/webhooks/1/abc");
      // A saved webhook comes back as (hidden); saving with that value untouched keeps the real
      // URL, while an empty value clears it.
      assertEquals("(hidden)", DialogClient.inputs(dialog(host)).get("webhook"));
      host.line("@Op1 dialog 1");
      assertEquals("https://discord.com/api/webhooks/1/abc", webhook());

      host.line("@Op1 dialog 1 webhook=");
      assertEquals("", webhook());
    }
  }

  @Test
  void applyKeepsMissingKeysIgnoresUnknownChoicesAndClampsNumbers() throws Exception {
    try (Host host = Servers.paper(this.data)) {
      host.line("op Op1");
      // Fields follow the broken bar separator: delay 7.6 is rounded to 8 seconds, the unknown
      // overlay leaves PROGRESS, and format, never sent, keeps <modules>.
      host.line("@Op1 /tabtps gui apply display.default.bossbar ¦delay=7.6¦overlay=BOGUS¦fill_mode=TPS");
      // tps_below 25 is clamped to 20.0, mspt_above 12.345 is rounded to 12.35, and seconds, not
      // sent, keeps 10.
      host.line("@Op1 /tabtps gui apply lag ¦tps_below=25¦mspt_above=12.345");
      final CommentedConfigurationNode bossBar = Servers.config(this.data, "display-configs/default.conf").node("boss-bar-settings");
      assertEquals(8, bossBar.node("login-delay-seconds").getInt());
      assertEquals("PROGRESS", bossBar.node("overlay").getString());
      assertEquals("TPS", bossBar.node("fill-mode").getString());
      assertEquals("<modules>", bossBar.node("format").getString());
      final CommentedConfigurationNode alerts = Servers.config(this.data, "main.conf").node("lag-alerts");
      assertEquals(20.0, alerts.node("tps-below").getDouble());
      assertEquals(12.35, alerts.node("mspt-above").getDouble());
      assertEquals(10, alerts.node("seconds").getInt());
    }
  }

  @Test
  void displayPageOpensWithAThemeNamedWithALeadingUnderscore() throws Exception {
    // An empty theme file whose name begins with an underscore must not break the display page,
    // which still selects default.
    Servers.configure(this.data, "themes/_DARK.conf", "");
    try (Host host = Servers.paper(this.data)) {
      host.line("op Op1");
      host.line("@Op1 /tabtps gui open display.default.tab");
      assertEquals("default", DialogClient.inputs(dialog(host)).get("theme"));
    }
  }

  @Test
  void aSaveWithoutAnEditKeepsALongFormatWhole() throws Exception {
    // A format over 600 characters long is saved without an edit and must be written back whole.
    final String format = "<gray>" + "x".repeat(600) + " <modules>";
    Servers.configure(this.data, "display-configs/default.conf", "tab-settings { header-format = \"" + format + "\" }\n");
    try (Host host = Servers.paper(this.data)) {
      host.line("op Op1");
      host.line("@Op1 /tabtps gui open display.default.tab");
      host.line("@Op1 dialog 3");
      assertEquals(format, Servers.config(this.data, "display-configs/default.conf").node("tab-settings", "header-format").getString());
    }
  }

  private String webhook() throws Exception {
    return Servers.config(this.data, "main.conf").node("lag-alerts", "discord-webhook").getString();
  }

  private static JsonObject dialog(final Host host) {
    // Only Op1's dialog is read, and this throws if Op1 has none open.
    return JsonParser.parseString(host.client("Op1").dialog()).getAsJsonObject();
  }

  /** The plain label of button {@code number} (from 1). */
  private static String label(final JsonObject dialog, final int number) {
    return text(dialog.getAsJsonArray("actions").get(number - 1).getAsJsonObject().get("label"));
  }

  private static String text(final JsonElement component) {
    final JsonObject object = component.getAsJsonObject();
    // A component without text adds an empty string, then each extra child is appended in order,
    // recursing into nested children.
    final StringBuilder text = new StringBuilder(object.has("text") ? object.get("text").getAsString() : "");
    if (object.has("extra")) {
      object.getAsJsonArray("extra").forEach(child -> text.append(text(child)));
    }
    return text.toString();
  }
}
