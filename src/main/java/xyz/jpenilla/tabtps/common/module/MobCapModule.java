/*
 * Renders mob cap counts, current over maximum, for the world of one user, either for a single
 * named category or for every category the world's caps report. The platform's mob cap service is
 * looked up on each display call, and a missing service, user, world caps or category yields N/A
 * text in the secondary color.
 */
package xyz.jpenilla.tabtps.common.module;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import xyz.jpenilla.tabtps.common.Messages;
import xyz.jpenilla.tabtps.common.TabTPS;
import xyz.jpenilla.tabtps.common.User;
import xyz.jpenilla.tabtps.common.config.Theme;
import xyz.jpenilla.tabtps.common.service.MobCapService;
import xyz.jpenilla.tabtps.common.util.Components;
import xyz.jpenilla.tabtps.lib.net.kyori.adventure.text.Component;
import xyz.jpenilla.tabtps.lib.net.kyori.adventure.text.TextComponent;
import xyz.jpenilla.tabtps.lib.org.checkerframework.checker.nullness.qual.NonNull;
import xyz.jpenilla.tabtps.lib.org.checkerframework.checker.nullness.qual.Nullable;

public final class MobCapModule extends AbstractModule {
  /**
   * Wrapping Arrays.asList in an unmodifiable view makes add, remove and set on this list throw
   * UnsupportedOperationException.
   */
  public static final List<String> CATEGORIES = Collections.unmodifiableList(Arrays.asList(
    "monster",
    "creature",
    "ambient",
    "axolotls",
    "underground_water_creature",
    "water_creature",
    "water_ambient"
  ));

  private final @Nullable User<?> user;
  /**
   * A null category makes display list all categories; a non-null one narrows both label and
   * display to that name.
   */
  private final @Nullable String category;

  public MobCapModule(final @NonNull TabTPS tabTPS, final @NonNull Theme theme, final @Nullable User<?> user, final @Nullable String category) {
    super(tabTPS, theme);
    this.user = user;
    this.category = category;
  }

  @Override
  public @NonNull Component label() {
    final Component mobs = Messages.LABEL_MOB_CAPS.styled(this.theme.colorScheme().text());
    // Without a category the plain label is used; with one, e.g. "monster", the label is followed
    // by " (monster)".
    if (this.category == null) {
      return mobs;
    }
    return Component.text()
      .append(mobs)
      .append(Component.text(" (" + this.category + ")", this.theme.colorScheme().text()))
      .build();
  }

  @Override
  public boolean available() {
    return this.tabTPS.platform().mobCapService() != null;
  }

  @Override
  public @NonNull Component display() {
    final MobCapService mobCapService = this.tabTPS.platform().mobCapService();
    // A null service or null user short-circuits to null caps, so world() is never called with a
    // null user.
    final MobCapService.WorldMobCaps caps = mobCapService == null || this.user == null ? null : mobCapService.world(this.user);
    if (caps == null) {
      return Component.text("N/A", this.theme.colorScheme().textSecondary());
    }

    if (this.category != null) {
      final MobCapService.Category category = caps.category(this.category);
      // A category name the world's caps do not know gives N/A rather than an empty value.
      return category == null ? Component.text("N/A", this.theme.colorScheme().textSecondary()) : this.render(category);
    }

    final TextComponent.Builder builder = Component.text();
    // first suppresses the separator before the first entry, so two categories render as "a x/y, b
    // x/y" without a leading comma.
    boolean first = true;
    for (final MobCapService.Category category : caps.categories()) {
      if (!first) {
        builder.append(Component.text(", ", this.theme.colorScheme().textSecondary()));
      }
      first = false;
      builder.append(Component.text(category.name() + " ", this.theme.colorScheme().text()))
        .append(this.render(category));
    }
    return builder.build();
  }

  /**
   * Both numbers use the good-performance gradient regardless of how close current is to max.
   */
  private @NonNull Component render(final MobCapService.@NonNull Category category) {
    return Component.text()
      .append(Components.gradient(String.valueOf(category.current()), this.theme.colorScheme().goodPerformance(), this.theme.colorScheme().goodPerformanceSecondary()))
      .append(Component.text("/", this.theme.colorScheme().textSecondary()))
      .append(Components.gradient(String.valueOf(category.max()), this.theme.colorScheme().goodPerformance(), this.theme.colorScheme().goodPerformanceSecondary()))
      .build();
  }
}
