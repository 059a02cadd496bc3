/*
 * Checks the tabtps:stats plugin message that players receive when send-stats-to-proxy is on.
 * first polls until a player has one, checks its channel, and hands the bytes to decode. decode
 * reads nine fields in a fixed order and fails if any bytes remain. The Paper test checks the
 * fields and that switching the setting off stops the messages. The Folia test checks the region
 * fields, with two players in separate regions and one of them lagging.
 */
package xyz.jpenilla.tabtps;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.ClientRecord;
import standin.Host;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ProxyStatsTest {
  @TempDir
  Path data;

  /** The decoded fields of the player's first tabtps:stats message, waiting up to 15 s for it. */
  private static List<Object> first(final Host host, final String player) throws Exception {
    Servers.await("a stats message", () -> !host.client(player).pluginMessages().isEmpty());
    final ClientRecord.PluginMessage message = host.client(player).pluginMessages().get(0);
    assertEquals("tabtps:stats", message.channel());
    return decode(message.data());
  }

  private static List<Object> decode(final byte[] data) throws IOException {
    // The layout is a byte, two doubles, three ints, a double, a long and a UTF string, giving
    // indices 0 to 8 below. readUTF reads a two-byte length and then the text.
    final DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
    final List<Object> fields = List.of(in.readByte(), in.readDouble(), in.readDouble(), in.readInt(), in.readInt(), in.readInt(),
      in.readDouble(), in.readLong(), in.readUTF());
    // Any trailing byte means the layout no longer matches these nine fields.
    assertEquals(0, in.available(), "nothing after the software name");
    return fields;
  }

  @Test
  void paperSendsItsStatsUntilTurnedOff() throws Exception {
    Servers.configure(this.data, "main.conf", "send-stats-to-proxy = true\n");
    try (Host host = Servers.paper(this.data)) {
      host.line("op P1");
      host.line("@P1 hi");
      final List<Object> stats = first(host, "P1");
      // On Paper, index 3 is 1 for the one player, index 4 is 20, and index 5 and index 6 are -1
      // and -1.0 because there are no regions.
      assertEquals(List.of((byte) 1, 1, 20, -1, -1.0D, "Paper"),
        List.of(stats.get(0), stats.get(3), stats.get(4), stats.get(5), stats.get(6), stats.get(8)), stats.toString());
      assertTrue((double) stats.get(1) > 18.0 && (double) stats.get(2) < 20.0, "TPS and MSPT: " + stats);
      // Index 7 is the uptime in seconds, which is 4 to 6 when the first message arrives.
      assertTrue((long) stats.get(7) >= 4L && (long) stats.get(7) <= 6L, "uptime in seconds: " + stats);

      host.line("@P1 /tabtps gui apply general ¦proxy_stats=false");
      // The count is taken after the setting is turned off, then compared after waiting 6.
      final int sent = host.client("P1").pluginMessages().size();
      host.line("wait 6");
      assertEquals(sent, host.client("P1").pluginMessages().size(), "nothing while it is off");
    }
  }

  @Test
  void foliaSendsTheRegionCountAndTheLowestRegionTps() throws Exception {
    Servers.configure(this.data, "main.conf", "send-stats-to-proxy = true\n");
    try (Host host = Servers.start("folia", "1.21.8", this.data)) {
      host.line("@P1 hi");
      host.line("@P2 hi");
      // The teleport puts P2 far from spawn, so P2 gets its own region, which is then lagged 80 ms
      // a tick.
      host.line("tp P2 world 5000 5000");
      host.line("lag 80 P2");
      // The first player online carries the message.
      final List<Object> stats = first(host, "P1");
      assertEquals(List.of((byte) 1, 2, 20, 2, "Folia"),
        List.of(stats.get(0), stats.get(3), stats.get(4), stats.get(5), stats.get(8)), stats.toString());
      // Index 6 is the lowest region TPS: positive, but held below 18 by the lag.
      assertTrue((double) stats.get(6) > 0.0D && (double) stats.get(6) < 18.0D, "lowest region TPS (P2's): " + stats);
    }
  }
}
