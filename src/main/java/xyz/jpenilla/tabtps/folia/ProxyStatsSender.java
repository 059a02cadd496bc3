/*
 * Every five seconds, pushes a snapshot of server performance stats to the proxy over the
 * tabtps:stats plugin channel, using one online player's connection to carry the message. start
 * registers the outgoing channel and schedules sendSafely on the plugin's executor. send checks
 * the config toggle and builds the bytes on that executor thread. It then hands the actual
 * sendPluginMessage to the player's own scheduler on regionized servers, or to the main-thread
 * scheduler otherwise. payload writes a binary record in a fixed order.
 */
package xyz.jpenilla.tabtps.folia;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.bukkit.entity.Player;

import xyz.jpenilla.tabtps.common.service.RegionStatsService;
import xyz.jpenilla.tabtps.common.service.TickTimeService;
import xyz.jpenilla.tabtps.lib.org.checkerframework.checker.nullness.qual.NonNull;

final class ProxyStatsSender {
    static final String CHANNEL = "tabtps:stats";
    private static final int PROTOCOL = 1;

    private final TabTPSFolia plugin;
    private final boolean regionized;
    private final String software;

    ProxyStatsSender(final @NonNull TabTPSFolia plugin, final boolean regionized, final @NonNull String software) {
        this.plugin = plugin;
        this.regionized = regionized;
        this.software = software;
    }

    void start() {
        this.plugin.getServer().getMessenger().registerOutgoingPluginChannel(this.plugin, CHANNEL);
        // The first run comes five seconds after start, then every five seconds.
        this.plugin.tabTPS().executor().scheduleAtFixedRate(this::sendSafely, 5, 5, TimeUnit.SECONDS);
    }

    private void sendSafely() {
        try {
            this.send();
        } catch (final IOException | RuntimeException e) {
            this.plugin.logger().debug("Failed to send stats to the proxy", e);
        }
    }

    private void send() throws IOException {
        if (!this.plugin.tabTPS().configManager().pluginSettings().sendStatsToProxy()) {
            return;
        }

        final Iterator<? extends Player> players = this.plugin.getServer().getOnlinePlayers().iterator();
        // A plugin message needs a player connection, so nothing is sent this cycle when nobody is
        // online.
        if (!players.hasNext()) {
            return;
        }

        final Player player = players.next();
        final byte[] data = this.payload();
        if (this.regionized) {
            // The null retired callback means the send is simply dropped if the player is removed
            // before the task runs.
            player.getScheduler().run(this.plugin, task -> player.sendPluginMessage(this.plugin, CHANNEL, data), null);
        } else {
            this.plugin.getServer().getScheduler()
                .runTask(this.plugin, () -> {
                    // The main-thread task may run after the player has disconnected.
                    if (player.isOnline()) {
                        player.sendPluginMessage(this.plugin, CHANNEL, data);
                    }
                });
        }
    }

    private byte @NonNull [] payload() throws IOException {
        final TickTimeService ticks = this.plugin.tickTimeService();
        final RegionStatsService regionStats = this.plugin.regionStatsService();
        final List<RegionStatsService.Region> regions = regionStats == null ? null : regionStats.regions();

        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (final DataOutputStream out = new DataOutputStream(bytes)) {
            // The protocol byte always comes first, followed by the stats fields in this exact
            // order.
            out.writeByte(PROTOCOL);
            out.writeDouble(ticks.displayTps());
            out.writeDouble(ticks.averageMspt());
            out.writeInt(this.plugin.userService().onlinePlayers());
            out.writeInt(this.plugin.maxPlayers());
            // -1 marks a server without region stats; the lowest region TPS below uses the same marker.
            out.writeInt(regions == null ? -1 : regions.size());
            out.writeDouble(regionStats == null ? -1 : regionStats.lowestRegionTps());
            out.writeLong(this.plugin.tabTPS().uptime().getSeconds());
            // writeUTF adds a two-byte length prefix before the string.
            out.writeUTF(this.software);
        }
        return bytes.toByteArray();
    }
}
