/*
 * Registers a "mobcaps" subcommand that prints each world's spawn categories from the platform's
 * mob cap service, showing current count against maximum. The handler looks up the service on
 * every run. With no service or no worlds it sends one red unsupported notice; otherwise it sends
 * a header, a white line per world and an indented line per category. The current count is colored
 * through count by how close it is to the cap, while the maximum always uses the good-performance
 * gradient of the default theme.
 */
package xyz.jpenilla.tabtps.common.command.commands;

import xyz.jpenilla.tabtps.common.Messages;
import xyz.jpenilla.tabtps.common.TabTPS;
import xyz.jpenilla.tabtps.common.command.Commander;
import xyz.jpenilla.tabtps.common.command.Commands;
import xyz.jpenilla.tabtps.common.command.TabTPSCommand;
import xyz.jpenilla.tabtps.common.config.Theme;
import xyz.jpenilla.tabtps.common.service.MobCapService;
import xyz.jpenilla.tabtps.lib.net.kyori.adventure.text.Component;
import xyz.jpenilla.tabtps.lib.net.kyori.adventure.text.format.NamedTextColor;
import xyz.jpenilla.tabtps.lib.net.kyori.adventure.text.format.TextColor;
import xyz.jpenilla.tabtps.lib.net.kyori.adventure.text.format.TextDecoration;
import xyz.jpenilla.tabtps.lib.org.checkerframework.checker.nullness.qual.NonNull;
import xyz.jpenilla.tabtps.lib.org.incendo.cloud.context.CommandContext;

import static xyz.jpenilla.tabtps.common.Messages.COMMAND_MOBCAPS_TEXT_HEADER;
import static xyz.jpenilla.tabtps.common.Messages.COMMAND_MOBCAPS_TEXT_UNSUPPORTED;
import static xyz.jpenilla.tabtps.common.util.Components.gradient;
import static xyz.jpenilla.tabtps.common.util.Components.ofChildren;
import static xyz.jpenilla.tabtps.common.util.Constants.PREFIX;
import static xyz.jpenilla.tabtps.lib.net.kyori.adventure.text.Component.text;
import static xyz.jpenilla.tabtps.lib.org.incendo.cloud.minecraft.extras.RichDescription.richDescription;

public final class MobCapsCommand extends TabTPSCommand {
  public MobCapsCommand(final @NonNull TabTPS tabTPS, final @NonNull Commands commands) {
    super(tabTPS, commands);
  }

  @Override
  public void register() {
    // The subcommand hangs off the plugin's root command, is gated by the tabtps.mobcaps
    // permission, and uses the plain text of the translatable description.
    this.commands.registerSubcommand(builder -> builder
      .literal("mobcaps")
      .permission("tabtps.mobcaps")
      .commandDescription(richDescription(Messages.COMMAND_MOBCAPS_DESCRIPTION.plain()))
      .handler(this::executeMobCaps));
  }

  private void executeMobCaps(final @NonNull CommandContext<Commander> ctx) {
    final MobCapService service = this.tabTPS.platform().mobCapService();
    // An empty world list is handled like a missing service, so the sender gets the error line
    // instead of a bare header.
    if (service == null || service.worlds().isEmpty()) {
      ctx.sender().sendMessage(ofChildren(
        PREFIX, Component.space(),
        COMMAND_MOBCAPS_TEXT_UNSUPPORTED.styled(NamedTextColor.RED)
      ));
      return;
    }

    ctx.sender().sendMessage(ofChildren(PREFIX, Component.space(), COMMAND_MOBCAPS_TEXT_HEADER.styled(NamedTextColor.GRAY, TextDecoration.ITALIC)));
    // Colors always come from the built-in default theme, not from any configured one.
    final Theme.Colors colors = Theme.DEFAULT.colorScheme();
    for (final MobCapService.WorldMobCaps world : service.worlds()) {
      ctx.sender().sendMessage(text(" " + world.name(), NamedTextColor.WHITE));
      for (final MobCapService.Category category : world.categories()) {
        // Each category line is indented three spaces under its world and reads "name:
        // current/max".
        ctx.sender().sendMessage(ofChildren(
          text("   " + category.name() + ": ", NamedTextColor.GRAY),
          count(category.current(), category.max(), colors),
          text("/", colors.textSecondary()),
          gradient(String.valueOf(category.max()), colors.goodPerformance(), colors.goodPerformanceSecondary())
        ));
      }
    }
  }

  /**
   * Colors by fill level: at or over the cap uses low-performance colors, at or over three
   * quarters uses medium, anything else good. With max 70, current 70 is low, 53 is medium (212 >=
   * 210) and 52 is good (208 < 210).
   */
  private static @NonNull Component count(final int current, final int max, final Theme.@NonNull Colors colors) {
    final TextColor first;
    final TextColor second;
    // Both branches require max > 0, so a cap of zero or less always falls through to the good
    // colors, even when current exceeds it.
    if (max > 0 && current >= max) {
      first = colors.lowPerformance();
      second = colors.lowPerformanceSecondary();
    } else if (max > 0 && current * 4 >= max * 3) {
      first = colors.mediumPerformance();
      second = colors.mediumPerformanceSecondary();
    } else {
      first = colors.goodPerformance();
      second = colors.goodPerformanceSecondary();
    }
    return gradient(String.valueOf(current), first, second);
  }
}
