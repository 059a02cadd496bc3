package xyz.jpenilla.tabtps.common.service;

import java.util.Collections;
import java.util.List;

import xyz.jpenilla.tabtps.common.User;
import xyz.jpenilla.tabtps.lib.org.checkerframework.checker.nullness.qual.NonNull;
import xyz.jpenilla.tabtps.lib.org.checkerframework.checker.nullness.qual.Nullable;

/**
 * Read-only view of the in-game entity (mob) caps for the worlds of the server.
 */
public interface MobCapService {

    /**
     * All worlds on the server.
     *
     * @return all worlds
     */
    @NonNull List<WorldMobCaps> worlds();

    /**
     * Gets the cap data for a user.
     *
     * @param user user
     * @return the caps, or {@code null} if not available
     */
    @Nullable WorldMobCaps world(@NonNull User<?> user);

    /**
     * Immutable snapshot of one world's mob caps. The category list is wrapped, not copied, so
     * later changes to the caller's list still show through.
     */
    final class WorldMobCaps {
        private final String name;
        private final List<Category> categories;

        public WorldMobCaps(final @NonNull String name, final @NonNull List<Category> categories) {
            this.name = name;
            this.categories = Collections.unmodifiableList(categories);
        }

        public @NonNull String name() {
            return this.name;
        }

        public @NonNull List<Category> categories() {
            return this.categories;
        }

        /**
         * Linear, case-sensitive match on the category name. With duplicate names the first in
         * list order wins, and null is returned when none matches.
         */
        public @Nullable Category category(final @NonNull String name) {
            for (final Category category : this.categories) {
                if (category.name().equals(name)) {
                    return category;
                }
            }
            return null;
        }
    }

    /**
     * One cap category: the current count against its limit. Nothing enforces current <= max or
     * non-negative values.
     */
    final class Category {
        private final String name;
        private final int current;
        private final int max;

        public Category(final @NonNull String name, final int current, final int max) {
            this.name = name;
            this.current = current;
            this.max = max;
        }

        public @NonNull String name() {
            return this.name;
        }

        public int current() {
            return this.current;
        }

        public int max() {
            return this.max;
        }
    }
}
