package xyz.jpenilla.tabtps.common.gui;

import java.util.Collections;
import java.util.List;

import xyz.jpenilla.tabtps.common.User;
import xyz.jpenilla.tabtps.lib.net.kyori.adventure.text.Component;
import xyz.jpenilla.tabtps.lib.org.checkerframework.checker.nullness.qual.NonNull;
import xyz.jpenilla.tabtps.lib.org.checkerframework.checker.nullness.qual.Nullable;

/**
 * Platform-agnostic description of a chest-GUI item: a material id, name, lore,
 * glint flag and an optional click {@link #action()}.
 */
public final class MenuItem {

  private final String material;
  private final Component name;
  private final List<Component> lore;
  private final boolean glow;
  private final @Nullable Action action;

  public MenuItem(final @NonNull String material, final @NonNull Component name, final @NonNull List<Component> lore, final boolean glow, final @Nullable Action action) {
    this.material = material;
    this.name = name;
    this.lore = lore;
    this.glow = glow;
    this.action = action;
  }

  /**
   * A blank filler pane.
   */
  public static @NonNull MenuItem filler(final @NonNull String material) {
    // A single-space name, no lore, no glint and a null action, so clicking it does nothing.
    return new MenuItem(material, Component.text(" "), Collections.emptyList(), false, null);
  }

  public @NonNull String material() {
    return this.material;
  }

  public @NonNull Component name() {
    return this.name;
  }

  public @NonNull List<Component> lore() {
    return this.lore;
  }

  public boolean glow() {
    return this.glow;
  }

  public @Nullable Action action() {
    return this.action;
  }

  /** Platform-agnostic click handler. */
  public interface Action {
    /**
     * Both the user and the click are non-null.
     */
    void click(@NonNull User<?> user, @NonNull Click click);
  }

  /**
   * Which click was made, so an item can react to modifiers.
   */
  public enum Click {
    LEFT,
    RIGHT,
    SHIFT_LEFT,
    SHIFT_RIGHT,
    /**
     * Any click that is not plain or shift left/right. It counts as neither right nor shift.
     */
    OTHER;

    /**
     * Also true for a shift-right click.
     */
    public boolean right() {
      return this == RIGHT || this == SHIFT_RIGHT;
    }

    public boolean shift() {
      return this == SHIFT_LEFT || this == SHIFT_RIGHT;
    }
  }
}
