/*
 * Gives the displays a three-step pipeline, called in order by DisplayHandler.render. modules
 * parses a name list into new module instances, render joins them into one component, and format
 * places that component into a MiniMessage format. Modules are created on every call, so each
 * update reads fresh figures.
 */
package xyz.jpenilla.tabtps.common.module;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import xyz.jpenilla.tabtps.common.TabTPS;
import xyz.jpenilla.tabtps.common.User;
import xyz.jpenilla.tabtps.common.config.Theme;
import xyz.jpenilla.tabtps.common.util.Serializers;
import xyz.jpenilla.tabtps.lib.net.kyori.adventure.text.Component;
import xyz.jpenilla.tabtps.lib.net.kyori.adventure.text.TextComponent;
import xyz.jpenilla.tabtps.lib.net.kyori.adventure.text.minimessage.tag.resolver.Placeholder;
import xyz.jpenilla.tabtps.lib.org.checkerframework.checker.nullness.qual.NonNull;
import xyz.jpenilla.tabtps.lib.org.checkerframework.checker.nullness.qual.Nullable;

/**
 * Turns a display's module list and format into the text shown.
 */
public final class ModuleRenderer {
  private ModuleRenderer() {
  }

  /**
   * The modules named in a comma-separated list, in its order. Unknown names and modules not
   * available on this server are left out.
   */
  public static @NonNull List<Module> modules(final @NonNull TabTPS tabTPS, final @NonNull Theme theme, final @Nullable User<?> user, final @NonNull String names) {
    final List<Module> modules = new ArrayList<>();
    // Names are trimmed and lower-cased, so " TPS" finds "tps". A name listed twice gives two
    // modules, and the output keeps the list's order.
    for (final String name : names.split(",")) {
      final ModuleType<?> type = ModuleType.byName(name.trim().toLowerCase(Locale.ROOT));
      if (type != null) {
        final Module module = type.create(tabTPS, theme, user);
        // A module that reports itself unavailable is dropped without a gap, so the separators
        // close up around it.
        if (module.available()) {
          modules.add(module);
        }
      }
    }
    return modules;
  }

  /**
   * Each module as "label: value", the modules separated by " | ".
   */
  public static @NonNull Component render(final @NonNull List<Module> modules, final @NonNull Theme theme) {
    final TextComponent.Builder builder = Component.text();
    for (int i = 0; i < modules.size(); i++) {
      // The separator goes only between modules; an empty list renders an empty component.
      if (i > 0) {
        builder.append(Component.text(" | ", theme.colorScheme().textSecondary()));
      }
      final Module module = modules.get(i);
      builder.append(module.label())
        .append(Component.text(": ", theme.colorScheme().textSecondary()))
        .append(module.display());
    }
    return builder.build();
  }

  /**
   * The MiniMessage format with its {@code <modules>} tag replaced by the rendered modules.
   */
  public static @NonNull Component format(final @NonNull String format, final @NonNull Component modules) {
    // Placeholder.component inserts the built component as it is, so module text is not parsed as
    // MiniMessage. A format without the tag shows no modules.
    return Serializers.MINIMESSAGE.deserialize(format, Placeholder.component("modules", modules));
  }
}
