/*
 * Describes one editable config value: its id, kind, label, chest icon and config path, plus a
 * numeric range for numbers and an options function for choices. Instances come only from the
 * static factories. number and choice fill their extra fields after construction, and fields a
 * factory does not set keep their defaults of 0, false and no options. The path is read as a
 * section and key chain, such as lag-alerts then seconds.
 */
package xyz.jpenilla.tabtps.common.gui;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;

import xyz.jpenilla.tabtps.common.TabTPS;
import xyz.jpenilla.tabtps.common.util.TranslatableProvider;
import xyz.jpenilla.tabtps.lib.org.checkerframework.checker.nullness.qual.NonNull;

/**
 * A configurable setting, shared between the dialog and chest GUIs. A setting
 * refers to a config key by its section path.
 */
public final class Setting {
  private final String id;
  private final Type type;
  private final List<String> path;
  private final TranslatableProvider label;
  private final String icon;
  /**
   * Set only by number. For the other types min, max and step stay 0 and integer stays false.
   */
  private double min;
  private double max;
  private double step;
  private boolean integer;
  /**
   * The default reports no options, so only choice settings return anything.
   */
  private Function<TabTPS, List<String>> options = tabTPS -> Collections.emptyList();

  private Setting(final String id, final Type type, final TranslatableProvider label, final String icon, final String... path) {
    this.id = id;
    this.type = type;
    this.label = label;
    this.icon = icon;
    // Arrays.asList wraps the varargs array in a fixed-size list, so the path cannot grow or
    // shrink.
    this.path = Arrays.asList(path);
  }

  public static @NonNull Setting toggle(final String id, final TranslatableProvider label, final String icon, final String... path) {
    return new Setting(id, Type.TOGGLE, label, icon, path);
  }

  /**
   * The bounds and step are doubles, and integer marks settings that take whole values. seconds,
   * for example, is 1 to 120, step 1, integer, while tps_below is 0 to 20, step 0.5, non-integer.
   */
  public static @NonNull Setting number(final String id, final TranslatableProvider label, final String icon, final double min, final double max, final double step, final boolean integer, final String... path) {
    final Setting setting = new Setting(id, Type.NUMBER, label, icon, path);
    setting.min = min;
    setting.max = max;
    setting.step = step;
    setting.integer = integer;
    return setting;
  }

  public static @NonNull Setting choice(final String id, final TranslatableProvider label, final String icon, final Function<TabTPS, List<String>> options, final String... path) {
    final Setting setting = new Setting(id, Type.CHOICE, label, icon, path);
    setting.options = options;
    return setting;
  }

  public static @NonNull Setting text(final String id, final TranslatableProvider label, final String icon, final String... path) {
    return new Setting(id, Type.TEXT, label, icon, path);
  }

  /** A module list setting ({@code tps, mspt, ping}). */
  public static @NonNull Setting modules(final String id, final TranslatableProvider label, final String icon, final String... path) {
    return new Setting(id, Type.MODULES, label, icon, path);
  }

  public @NonNull String id() {
    return this.id;
  }

  public @NonNull Type type() {
    return this.type;
  }

  public @NonNull List<String> path() {
    return this.path;
  }

  public @NonNull TranslatableProvider label() {
    return this.label;
  }

  public @NonNull String icon() {
    return this.icon;
  }

  public double min() {
    return this.min;
  }

  public double max() {
    return this.max;
  }

  public double step() {
    return this.step;
  }

  public boolean integer() {
    return this.integer;
  }

  /** Options are evaluated on each call. */
  public @NonNull List<String> options(final @NonNull TabTPS tabTPS) {
    // The function runs on every call, so a choice backed by live data, such as theme names,
    // reflects the current state each time.
    return this.options.apply(tabTPS);
  }

  public enum Type {
    TOGGLE,
    NUMBER,
    CHOICE,
    TEXT,
    MODULES
  }
}
