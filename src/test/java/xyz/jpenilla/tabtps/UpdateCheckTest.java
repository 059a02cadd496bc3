/*
 * Checks TabTPS's update check against a loopback HTTP server that answers on the project's
 * version-list path, once through a started Paper host and once by calling UpdateChecker.check
 * directly. start records each request's decoded query, replies with the current answer, and hands
 * the server's port to LagAlertsTest.routeHttpsTo. With one class instance (PER_CLASS), both tests
 * share the server, so each test sets answer before it triggers a check.
 */
package xyz.jpenilla.tabtps;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;

import com.sun.net.httpserver.HttpServer;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.api.io.TempDir;
import standin.Host;
import xyz.jpenilla.tabtps.common.util.UpdateChecker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The update check against a local server standing in for the version list (HTTPS routed to it).
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class UpdateCheckTest {
  private HttpServer web;
  /**
   * The test thread writes this and the server's handler thread reads it, hence volatile; an empty
   * answer makes the handler reply 500.
   */
  private volatile String answer = "[]";
  /**
   * The last query the handler saw, URL-decoded so the assertions compare plain brackets and
   * quotes.
   */
  private volatile String request = "";

  @BeforeAll
  void start() throws Exception {
    // Port 0 picks a free port, read back by getAddress below; backlog 0 leaves the system
    // default.
    this.web = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    this.web.createContext("/v2/project/6n5IVh64/version", exchange -> {
      this.request = URLDecoder.decode(exchange.getRequestURI().getRawQuery(), StandardCharsets.UTF_8);
      final byte[] body = this.answer.getBytes(StandardCharsets.UTF_8);
      // A length of -1 sends no body, so an empty answer gives a bodiless 500, which is the
      // failure case of the second test.
      exchange.sendResponseHeaders(this.answer.isEmpty() ? 500 : 200, body.length == 0 ? -1 : body.length);
      exchange.getResponseBody().write(body);
      exchange.close();
    });
    this.web.start();
    LagAlertsTest.routeHttpsTo(this.web.getAddress().getPort());
  }

  @AfterAll
  void stop() {
    this.web.stop(0);
  }

  @Test
  void joiningHoldersOfUpdatenotifyGetTheNotice(@TempDir final Path data) throws Exception {
    this.answer = "[{\"id\":\"rel151\",\"version_type\":\"release\",\"version_number\":\"1.5.1\"}]";
    try (Host host = Servers.paper(data)) {
      Servers.await("update lines", () -> Servers.console(host).contains("Download it from Modrinth"));
      assertEquals("loaders=[\"paper\"]&game_versions=[\"1.21.8\"]", this.request);
      // Op1 is opped before any of its lines while P1 never is, so only Op1 holds
      // tabtps.updatenotify.
      host.line("op Op1");
      host.line("@Op1 hi");
      host.line("@P1 hi");
      final String op = Servers.chat(host, "Op1");
      assertTrue(op.contains("An update is available: 1.4.0 -> 1.5.1."), op);
      assertTrue(op.contains("Download it at https://modrinth.com/project/6n5IVh64/version/rel151"), op);
      assertFalse(Servers.chat(host, "P1").contains("update"), "P1 lacks tabtps.updatenotify");

      // Turns join notices off before Op2 is opped and speaks, so Op2 arrives after the change.
      host.line("@Op1 /tabtps gui apply general ¦notify_join=false");
      host.line("op Op2");
      host.line("@Op2 hi");
      assertFalse(Servers.chat(host, "Op2").contains("update"), "update-notify-on-join is off");
    }
  }

  @Test
  void countsNewerReleasesOnceByNumberWithoutSuffixesAndReportsFailures() {
    // Worked case: beta 3.0.0 is skipped as not a release; 1.10.0+paper and 1.10.0+folia count
    // once; 1.9.1-1 counts as 1.9.1; 1.9.0 and 1.8.5 are not newer than 1.9.0-SNAPSHOT. That
    // leaves 2 newer numbers, and 1.10.0 beats 1.9.1 only when the parts compare as numbers.
    this.answer = "[" + version("beta", "beta", "3.0.0") + "," + version("a", "release", "1.10.0+paper") + ","
      + version("b", "release", "1.10.0+folia") + "," + version("c", "release", "1.9.1-1") + ","
      + version("d", "release", "1.9.0") + "," + version("e", "release", "1.8.5") + "]";
    final UpdateChecker.Result result = UpdateChecker.check("1.9.0-SNAPSHOT", "folia", "1.21.4");
    // The link takes the id of the first 1.10.0 entry, a, not b.
    assertEquals(List.of("There is an update available for TabTPS!",
      "This server is running v1.9.0-SNAPSHOT, the latest version for Minecraft 1.21.4 is v1.10.0 (2 versions behind).",
      "Download it from Modrinth: https://modrinth.com/project/6n5IVh64/version/a"), result.lines());
    assertEquals("1.10.0", result.update().latest());

    // The empty answer makes the handler reply 500, so check yields one failure line and no
    // update.
    this.answer = "";
    final UpdateChecker.Result failed = UpdateChecker.check("1.9.0", "paper", "1.21.4");
    assertEquals(1, failed.lines().size());
    assertTrue(failed.lines().get(0).startsWith("Failed to look for updates: "), failed.lines().toString());
    assertNull(failed.update());
  }

  private static String version(final String id, final String type, final String number) {
    return "{\"id\":\"" + id + "\",\"version_type\":\"" + type + "\",\"version_number\":\"" + number + "\"}";
  }
}
