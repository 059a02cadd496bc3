package xyz.jpenilla.tabtps.common.service;

import java.util.Collections;
import java.util.List;

import xyz.jpenilla.tabtps.common.User;
import xyz.jpenilla.tabtps.lib.org.checkerframework.checker.nullness.qual.NonNull;

/**
 * Read-only view of the server's tick regions.
 */
public interface RegionStatsService {

    /**
     * TPS of the region ticking at the slowest pace.
     *
     * @return slowest region TPS
     */
    double lowestRegionTps();

    /**
     * TPS of the median-paced region.
     *
     * @return median region TPS
     */
    double medianRegionTps();

    /**
     * TPS of the region ticking at the fastest pace.
     *
     * @return fastest region TPS
     */
    double highestRegionTps();

    /**
     * The known regions. Empty by default.
     *
     * @return regions
     */
    default @NonNull List<Region> regions() {
        // Platforms without region data keep this empty list. LagAlerts then falls back to the
        // server-wide TickTimeService figures.
        return Collections.emptyList();
    }

    /**
     * Teleports the user to a block position in a world. Does nothing by default.
     *
     * @param user   the player to teleport
     * @param world  the target world
     * @param blockX target block X
     * @param blockZ target block Z
     * @return whether the teleport was started
     */
    default boolean teleport(final @NonNull User<?> user, final @NonNull String world, final int blockX, final int blockZ) {
        // The default reports that no teleport was started, so callers can treat teleporting as
        // unsupported.
        return false;
    }

    /**
     * Snapshot of one tick region's stats. blockX and blockZ only carry a position when located is
     * true. LagAlerts names a region's location only in that case.
     */
    final class Region {
        private final String world;
        private final boolean located;
        private final int blockX;
        private final int blockZ;
        private final double tps;
        private final double mspt;
        private final double utilisation;
        private final int chunks;
        private final int players;
        private final int entities;

        /**
         * Values are stored as given, with no range or consistency checks between tps, mspt and
         * utilisation.
         */
        public Region(
            final @NonNull String world,
            final boolean located,
            final int blockX,
            final int blockZ,
            final double tps,
            final double mspt,
            final double utilisation,
            final int chunks,
            final int players,
            final int entities
        ) {
            this.world = world;
            this.located = located;
            this.blockX = blockX;
            this.blockZ = blockZ;
            this.tps = tps;
            this.mspt = mspt;
            this.utilisation = utilisation;
            this.chunks = chunks;
            this.players = players;
            this.entities = entities;
        }

        public @NonNull String world() {
            return this.world;
        }

        public boolean located() {
            return this.located;
        }

        public int blockX() {
            return this.blockX;
        }

        public int blockZ() {
            return this.blockZ;
        }

        public double tps() {
            return this.tps;
        }

        public double mspt() {
            return this.mspt;
        }

        public double utilisation() {
            return this.utilisation;
        }

        public int chunks() {
            return this.chunks;
        }

        public int players() {
            return this.players;
        }

        public int entities() {
            return this.entities;
        }
    }
}
