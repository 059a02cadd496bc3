/*
 * Tests lag alerts end to end. A local HttpServer records each webhook request, every https URL is
 * redirected to it, and one Paper server is started for the class with alerts on MSPT above 30 for
 * 2 seconds and no cooldown. The two tests run in a fixed order and share the server, the recorded
 * posts and firstAlert. The first raises MSPT, times the alert, and checks chat, console and both
 * posts. The second sets a cooldown and expects the next alert held back, then sets a zero
 * threshold. Op1 is an operator and P1 stays a plain player, so the alert's permission can be
 * checked.
 */
package xyz.jpenilla.tabtps;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;
import standin.Host;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Lag alerts driven by the stand-in's {@code lag}, with HTTPS routed to a local server that
 * records the webhook posts.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class LagAlertsTest {
  /**
   * The numbers in this text follow mspt-above=30 and seconds=2 in the config written below.
   */
  private static final String ALERT = "MSPT has been above 30.00 for 2 seconds";
  private static final String RECOVERED = "Performance has recovered";
  /**
   * The HTTP handler thread adds to this list while the test thread reads it, so it uses a
   * thread-safe list.
   */
  private final List<String> posts = new CopyOnWriteArrayList<>();
  private HttpServer web;
  private Host host;
  private long started;
  private long firstAlert;

  @BeforeAll
  void start(@TempDir final Path data) throws Exception {
    // Port 0 lets the system choose a free port, which getAddress() reads back for routing.
    this.web = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    this.web.createContext("/api/webhooks/1/token", exchange -> {
      this.posts.add(exchange.getRequestMethod() + " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
      // A 204 status with length -1 sends no response body.
      exchange.sendResponseHeaders(204, -1);
      exchange.close();
    });
    this.web.start();
    routeHttpsTo(this.web.getAddress().getPort());
    // tps-below=0 leaves only the MSPT rule active, and cooldown 0 means the single alert per
    // episode comes from the episode rule, not a timer.
    Servers.configure(data, "main.conf", "update-checker=false\nlag-alerts { enabled=true, tps-below=0, mspt-above=30, seconds=2,"
      + " cooldown-seconds=0, discord-webhook=\"https://discord.com/api/webhooks/1/token\" }");
    this.host = Servers.paper(data);
    // Taken right after start to time the initial pause of 5.5 s.
    this.started = System.currentTimeMillis();
    this.host.line("op Op1");
    this.host.line("@Op1 hi");
    this.host.line("@P1 hi");
  }

  @AfterAll
  void stop() {
    this.host.close();
    this.web.stop(0);
  }

  @Test
  @Order(1)
  void alertAfterTheSetTimeOncePerEpisodeThenRecoveryWithWebhookPosts() throws Exception {
    // The checks start 5 s after enabling; lagging before then would hide the time before alerting.
    Thread.sleep(Math.max(0L, this.started + 5500L - System.currentTimeMillis()));
    this.host.line("lag 60");
    long crossed = -1;
    while (!this.chat("Op1").contains(ALERT)) {
      // crossed records the first moment the server's average tick time is seen above 30.
      if (crossed < 0 && this.host.server().getAverageTickTime() > 30) {
        crossed = System.currentTimeMillis();
      }
      // Once past 30, the alert must appear within 10 s or the test fails.
      assertTrue(crossed < 0 || System.currentTimeMillis() - crossed < 10_000, "no alert");
      Thread.sleep(20L);
    }
    this.firstAlert = System.currentTimeMillis();
    // At least 1900 ms between crossing and seeing the alert shows the 2 s hold was kept, with 100
    // ms allowed for timing.
    assertTrue(crossed > 0 && this.firstAlert - crossed >= 1900, "alerted before MSPT stayed high for 2 s");
    assertTrue(Servers.console(this.host).contains(ALERT));
    assertFalse(this.chat("P1").contains("[TabTPS]"), "P1 lacks tabtps.lagalert");

    // Another 2.5 s of lag would trip the 2 s rule again if alerts repeated within one episode.
    Thread.sleep(2500L);
    assertEquals(1, count(this.chat("Op1"), ALERT), "one alert per episode, even without a cooldown");
    this.host.line("lag 0");
    Servers.await("recovery", () -> this.chat("Op1").contains(RECOVERED));
    // The alert and the recovery each produce one POST.
    Servers.await("two posts", () -> this.posts.size() == 2);
    assertTrue(this.posts.stream().allMatch(post -> post.startsWith("POST {")), this.posts.toString());

    final JsonObject alert = JsonParser.parseString(this.posts.get(0).substring("POST ".length())).getAsJsonObject();
    assertEquals("TabTPS", alert.get("username").getAsString());
    assertEquals(1, alert.getAsJsonArray("embeds").size());
    final JsonObject embed = alert.getAsJsonArray("embeds").get(0).getAsJsonObject();
    assertEquals("Lag alert", embed.get("title").getAsString());
    assertTrue(embed.get("description").getAsString().startsWith(ALERT), embed.toString());
    assertEquals(0xEF4444, embed.get("color").getAsInt());
    // An empty parse list in allowed_mentions means the message mentions no one.
    assertEquals(0, alert.getAsJsonObject("allowed_mentions").getAsJsonArray("parse").size());
    final JsonObject recovery = JsonParser.parseString(this.posts.get(1).substring("POST ".length())).getAsJsonObject()
      .getAsJsonArray("embeds").get(0).getAsJsonObject();
    assertTrue(recovery.get("description").getAsString().startsWith(RECOVERED), recovery.toString());
    assertEquals(0x22C55E, recovery.get("color").getAsInt());
  }

  @Test
  @Order(2)
  void cooldownHoldsTheNextAlertAndAZeroThresholdIsOff() throws Exception {
    // The 15 s cooldown is applied through the GUI command, so the second alert must come at least
    // 14 s after the first was seen.
    this.host.line("@Op1 /tabtps gui apply lag ¦cooldown=15");
    this.host.line("lag 60");
    Servers.await("second alert", () -> count(this.chat("Op1"), ALERT) == 2);
    // firstAlert is when the test saw the first alert, which under load can be a while after it was sent.
    assertTrue(System.currentTimeMillis() - this.firstAlert >= 14_000, "second alert within the cooldown");
    this.host.line("lag 0");
    Servers.await("second recovery", () -> count(this.chat("Op1"), RECOVERED) == 2);

    // mspt-above 0 is off: an idle server never alerts, and no recovery follows what was never sent.
    this.host.line("@Op1 /tabtps gui apply lag ¦mspt_above=0¦seconds=1¦cooldown=0");
    Thread.sleep(3500L);
    // After 3.5 s with a 1 s window, the counts must still be two alerts, two recoveries and four
    // posts.
    assertEquals(2, count(this.chat("Op1"), "MSPT has been above"));
    assertEquals(2, count(this.chat("Op1"), RECOVERED));
    assertEquals(4, this.posts.size(), this.posts.toString());
  }

  private String chat(final String player) {
    return Servers.chat(this.host, player);
  }

  private static int count(final String text, final String part) {
    // split with limit -1 keeps trailing empty pieces, so "a X b X" split on X gives 3 pieces and
    // a count of 2.
    return text.split(Pattern.quote(part), -1).length - 1;
  }

  /**
   * Sends every https URL of this JVM to the local server on the port last given (the factory can
   * be set once per JVM, so it reads the port when connecting).
   */
  static void routeHttpsTo(final int port) {
    System.setProperty("tabtps.test.https.port", Integer.toString(port));
    try {
      // Returning null for other protocols leaves them to the JVM's default handlers; a second
      // install throws an Error, and the factory already installed still reads the current port.
      URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
        @Override
        protected URLConnection openConnection(final URL url) throws IOException {
          // The request goes over plain http to loopback with the URL's path and query kept, so
          // the webhook path reaches the recording context.
          return URI.create("http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":"
            + System.getProperty("tabtps.test.https.port") + url.getFile()).toURL().openConnection();
        }
      });
    } catch (final Error alreadySet) {
      // set earlier in this JVM by this method
    }
  }
}
