package xyz.jpenilla.tabtps.common.service;

import xyz.jpenilla.tabtps.common.User;
import xyz.jpenilla.tabtps.lib.org.checkerframework.checker.nullness.qual.NonNull;
import xyz.jpenilla.tabtps.lib.org.checkerframework.checker.nullness.qual.Nullable;

/**
 * Basic information about how fast the server is ticking.
 */
public interface TickTimeService {
    /**
     * 20 ticks per second is 1000 / 20 = 50 ms per tick.
     */
    double DEFAULT_TARGET_TPS = 20d;

    /**
     * Gets the average milliseconds per tick for recent ticks.
     *
     * @return average MSPT
     * @see #recentTps()
     */
    double averageMspt();

    /**
     * The target ticks per second rate of this server.
     *
     * <p>Traditionally, Minecraft ticks at a rate of 20tps (50ms per tick).
     * Some implementations may run at different rates.</p>
     *
     * @return the target ticks per second rate
     */
    default double targetTps() {
        return DEFAULT_TARGET_TPS;
    }

    /**
     * The TPS values for recent ticking.
     *
     * <p>The first value is the most recent value and the last value is
     * the least recent.</p>
     *
     * @return current tick values, from most recent to least recent
     */
    double @NonNull [] recentTps();

    /**
     * Average milliseconds per tick for recent ticks for a specific user.
     *
     * @param user user
     * @return average MSPT
     */
    default double averageMspt(final @Nullable User<?> user) {
        // Ignores the user and reports the server-wide value, including when user is null.
        return this.averageMspt();
    }

    /**
     * The TPS values for recent ticking of a specific user.
     *
     * @param user user
     * @return current tick values, from most recent to least recent
     */
    default double @NonNull [] recentTps(final @Nullable User<?> user) {
        return this.recentTps();
    }

    /**
     * The TPS value to display.
     *
     * <p>If exactly three values are available, the first one is returned,
     * otherwise the second one.</p>
     *
     * @return TPS value to display
     */
    default double displayTps() {
        final double[] recentTps = this.recentTps();
        // recentTps() must return at least two values unless it returns exactly three. For {a, b,
        // c} this gives a, for {a, b, c, d} it gives b, and a single value throws
        // ArrayIndexOutOfBoundsException.
        return recentTps.length == 3 ? recentTps[0] : recentTps[1];
    }

    /**
     * The TPS value to display for a specific user.
     *
     * <p>If exactly three values are available, the first one is returned,
     * otherwise the second one.</p>
     *
     * @param user user
     * @return TPS value to display
     */
    default double displayTps(final @Nullable User<?> user) {
        final double[] recentTps = this.recentTps(user);
        // Same index rule as displayTps(), applied to the per-user values.
        return recentTps.length == 3 ? recentTps[0] : recentTps[1];
    }
}
