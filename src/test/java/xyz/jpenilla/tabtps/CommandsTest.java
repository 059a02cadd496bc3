/*
 * Tests the /tabtps command tree on a Paper server that @BeforeEach starts on a fresh temporary
 * folder and @AfterEach closes, so no state carries between tests. Commands go through Host.line,
 * either as console lines or, when prefixed with @name, as that player. Results are read from
 * console output, chat, recorded click commands and open dialogs.
 */
package xyz.jpenilla.tabtps;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Host;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class CommandsTest {
  @TempDir
  Path data;
  private Host host;

  @BeforeEach
  void start() throws Exception {
    this.host = Servers.paper(this.data);
  }

  @AfterEach
  void stop() {
    this.host.close();
  }

  private String chat(final String player) {
    return Servers.chat(this.host, player);
  }

  /**
   * Returns the newest console line, so it must be called right after the command whose reply is
   * wanted; an empty console would throw.
   */
  private String lastConsoleLine() {
    final List<String> lines = this.host.consoleLines();
    return lines.get(lines.size() - 1);
  }

  @Test
  void rootCommandOpensTheGuiOrRunsHelp() {
    this.host.line("tabtps");
    // The console can't open a GUI, so the bare root command prints help in its <player> argument
    // form.
    assertTrue(Servers.console(this.host).contains("/tabtps toggle tab <player>"));

    this.host.line("@P1 /tabtps");
    assertTrue(this.chat("P1").contains("/tabtps toggle tab"), this.chat("P1"));
    // Help lists only commands the sender may run, so mobcaps must be missing for a non-operator.
    assertFalse(this.chat("P1").contains("mobcaps"), "P1 may not use mobcaps");

    this.host.line("op Op1");
    this.host.line("@Op1 /tabtps");
    // An operator gets the GUI instead, and on this server it arrives as a dialog.
    assertTrue(this.host.client("Op1").dialog().contains("tabtps gui open lag"));
  }

  @Test
  void helpWithAQueryListsOnlyMatchingCommands() {
    this.host.line("@P1 /tabtps help toggle");
    assertTrue(this.chat("P1").contains("/tabtps toggle bossbar"), this.chat("P1"));
    assertFalse(this.chat("P1").contains("/tabtps help"));

    // Each listed entry carries a click that runs help for that one command, and following it
    // shows the single-command view.
    assertTrue(this.host.client("P1").clicks().contains("/tabtps help tabtps toggle tab"));
    this.host.line("@P1 /tabtps help tabtps toggle tab");
    assertTrue(this.chat("P1").contains("Command: /tabtps toggle tab\n"), this.chat("P1"));
    assertFalse(this.chat("P1").contains("/tabtps help"), "not the general list");

    this.host.line("tabtps help toggle");
    assertTrue(Servers.console(this.host).contains("/tabtps toggle bossbar <player>"), Servers.console(this.host));
    this.host.line("tabtps help nosuch");
    assertTrue(Servers.console(this.host).contains("No results for query: \"/tabtps nosuch\""));
  }

  @Test
  void helpPageClicksShowTheNextPageOfTheList() {
    this.host.line("op Op1");
    this.host.line("@Op1 /tabtps help");
    assertTrue(this.host.client("Op1").clicks().contains("/tabtps help 2"));
    this.host.line("@Op1 /tabtps help 2");
    // An operator's full help list spans three pages.
    assertTrue(this.chat("Op1").contains("Help (2/3)"), this.chat("Op1"));
  }

  @Test
  void errorsAnswerTheSenderAndProxiedSendersKeepTheCallersGrants() throws InterruptedException {
    this.host.line("tabtps gui");
    // The error reply starts with a legacy color code followed by the bracketed prefix.
    assertEquals("§8[", this.lastConsoleLine().substring(0, 3));
    assertTrue(this.lastConsoleLine().endsWith("Only a player can run this command."), this.lastConsoleLine());

    this.host.line("@P1 /tabtps mobcaps");
    assertTrue(this.chat("P1").contains("You do not have permission"));
    // The execute line is resent inside the await until P1 sees the mob cap line, which P1
    // couldn't get directly just above.
    Servers.await("mob caps through execute", () -> {
      this.host.line("execute as P1 run tabtps mobcaps");
      return this.chat("P1").contains("monster: 0/70");
    });
  }

  @Test
  void consoleColorsFollowTheSetting() {
    this.host.line("op Op1");
    // Turning console colors off through the apply command makes the next console reply plain text
    // with a bracketed prefix.
    this.host.line("@Op1 /tabtps gui apply general ¦console_colors=false");
    this.host.line("tabtps toggle tab Nobody");
    assertEquals("[TabTPS] No players found for 'Nobody'.", this.lastConsoleLine());
  }
}
