/*
 * Keeps a menu's title, row count and a slot-to-item map. Live slots also keep a supplier, which
 * is evaluated once on registration and again on each refresh. refresh overwrites those entries
 * and returns just the refreshed slots. An item placed with set on a live slot is replaced at the
 * next refresh, because the supplier stays registered.
 */
package xyz.jpenilla.tabtps.common.gui;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import xyz.jpenilla.tabtps.lib.net.kyori.adventure.text.Component;
import xyz.jpenilla.tabtps.lib.org.checkerframework.checker.nullness.qual.NonNull;
import xyz.jpenilla.tabtps.lib.org.checkerframework.checker.nullness.qual.Nullable;

/**
 * A fixed-slot menu for the chest-GUI platforms. Items can be static or
 * {@link #live(int, Supplier) live} (re-evaluated on refresh).
 */
public final class Menu {
  private final Component title;
  private final int rows;
  private final Map<Integer, MenuItem> items = new HashMap<>();
  private final Map<Integer, Supplier<MenuItem>> live = new HashMap<>();

  public Menu(final @NonNull Component title, final int rows) {
    this.title = title;
    this.rows = rows;
  }

  public @NonNull Component title() {
    return this.title;
  }

  public int rows() {
    return this.rows;
  }

  public void set(final int slot, final @NonNull MenuItem item) {
    this.items.put(slot, item);
  }

  public void live(final int slot, final @NonNull Supplier<MenuItem> item) {
    // Evaluated once now, so the slot has content before the first refresh.
    this.live.put(slot, item);
    this.items.put(slot, item.get());
  }

  public boolean live() {
    return !this.live.isEmpty();
  }

  /** Re-evaluates live items and returns the refreshed slot -> item map. */
  public @NonNull Map<Integer, MenuItem> refresh() {
    // Holds only the live slots, so the caller can redraw just those.
    final Map<Integer, MenuItem> updated = new HashMap<>();
    for (final Map.Entry<Integer, Supplier<MenuItem>> entry : this.live.entrySet()) {
      final MenuItem item = entry.getValue().get();
      this.items.put(entry.getKey(), item);
      updated.put(entry.getKey(), item);
    }
    return updated;
  }

  public @Nullable MenuItem item(final int slot) {
    return this.items.get(slot);
  }

  /**
   * Returns the backing map itself, so later refreshes and set calls show through it.
   */
  public @NonNull Map<Integer, MenuItem> items() {
    return this.items;
  }
}
