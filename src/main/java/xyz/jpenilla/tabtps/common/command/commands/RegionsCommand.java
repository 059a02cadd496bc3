/*
 * Adds two subcommands backed by one RegionStatsService given at construction: "regions" lists
 * regions busiest first, and "regions tp" moves a player to given coordinates. Listing copies and
 * sorts the service's regions by load, sends a header with shown and total counts, then one line
 * per region up to the requested count. For a user sender who also holds the teleport permission,
 * each located region's line is clickable and runs the tp subcommand with that region's world and
 * block coordinates. This click is what links the two handlers.
 */
package xyz.jpenilla.tabtps.common.command.commands;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import xyz.jpenilla.tabtps.common.Messages;
import xyz.jpenilla.tabtps.common.TabTPS;
import xyz.jpenilla.tabtps.common.User;
import xyz.jpenilla.tabtps.common.command.Commander;
import xyz.jpenilla.tabtps.common.command.Commands;
import xyz.jpenilla.tabtps.common.command.TabTPSCommand;
import xyz.jpenilla.tabtps.common.config.Theme;
import xyz.jpenilla.tabtps.common.service.RegionStatsService;
import xyz.jpenilla.tabtps.common.util.TPSUtil;
import xyz.jpenilla.tabtps.lib.net.kyori.adventure.text.Component;
import xyz.jpenilla.tabtps.lib.net.kyori.adventure.text.TextComponent;
import xyz.jpenilla.tabtps.lib.net.kyori.adventure.text.event.ClickEvent;
import xyz.jpenilla.tabtps.lib.net.kyori.adventure.text.format.NamedTextColor;
import xyz.jpenilla.tabtps.lib.net.kyori.adventure.text.format.TextDecoration;
import xyz.jpenilla.tabtps.lib.org.checkerframework.checker.nullness.qual.NonNull;
import xyz.jpenilla.tabtps.lib.org.incendo.cloud.context.CommandContext;

import static xyz.jpenilla.tabtps.common.Messages.COMMAND_REGIONS_TEXT_CLICK_TO_TELEPORT;
import static xyz.jpenilla.tabtps.common.Messages.COMMAND_REGIONS_TEXT_HEADER;
import static xyz.jpenilla.tabtps.common.Messages.COMMAND_REGIONS_TEXT_NONE;
import static xyz.jpenilla.tabtps.common.Messages.COMMAND_REGIONS_TEXT_STATS;
import static xyz.jpenilla.tabtps.common.Messages.COMMAND_REGIONS_TEXT_TELEPORT_FAILED;
import static xyz.jpenilla.tabtps.common.util.Components.ofChildren;
import static xyz.jpenilla.tabtps.common.util.Constants.PREFIX;
import static xyz.jpenilla.tabtps.lib.net.kyori.adventure.text.Component.text;
import static xyz.jpenilla.tabtps.lib.org.incendo.cloud.minecraft.extras.RichDescription.richDescription;
import static xyz.jpenilla.tabtps.lib.org.incendo.cloud.parser.standard.IntegerParser.integerParser;
import static xyz.jpenilla.tabtps.lib.org.incendo.cloud.parser.standard.StringParser.stringParser;

public final class RegionsCommand extends TabTPSCommand {
  /**
   * Used when the optional count is omitted; a given count must lie between 1 and 100 because of
   * its parser.
   */
  private static final int DEFAULT_COUNT = 10;

  private final RegionStatsService regions;

  public RegionsCommand(final @NonNull TabTPS tabTPS, final @NonNull Commands commands, final @NonNull RegionStatsService regions) {
    super(tabTPS, commands);
    this.regions = regions;
  }

  /**
   * Both subcommands start with the regions literal and differ by the tp literal. The tp form only
   * accepts User senders, which is why executeList repeats that check before offering
   * click-to-teleport.
   */
  @Override
  public void register() {
    // list regions, busiest first
    this.commands.registerSubcommand(builder -> builder
      .literal("regions")
      .optional("count", integerParser(1, 100))
      .permission("tabtps.regions")
      .commandDescription(richDescription(Messages.COMMAND_REGIONS_DESCRIPTION.plain()))
      .handler(this::executeList));

    // teleport the sender to a region
    this.commands.registerSubcommand(builder -> builder
      .literal("regions")
      .literal("tp")
      .required("world", stringParser())
      .required("x", integerParser())
      .required("z", integerParser())
      .senderType(User.TYPE)
      .permission("tabtps.regions.teleport")
      .commandDescription(richDescription(Messages.COMMAND_REGIONS_TELEPORT_DESCRIPTION.plain()))
      .handler(this::executeTeleport));
  }

  private void executeList(final @NonNull CommandContext<Commander> ctx) {
    final int count = ctx.<Integer>optional("count").orElse(DEFAULT_COUNT);

    // Sorting happens on this new list, so the collection returned by the service is never
    // reordered.
    final List<RegionStatsService.Region> all = new ArrayList<>(this.regions.regions());
    if (all.isEmpty()) {
      ctx.sender().sendMessage(ofChildren(PREFIX, Component.space(), COMMAND_REGIONS_TEXT_NONE.styled(NamedTextColor.RED)));
      return;
    }
    // Descending by load. A region reporting utilisation 0.4 sorts below one with no utilisation
    // and 30 MSPT, whose load is 0.6.
    all.sort(Comparator.comparingDouble(RegionsCommand::load).reversed());

    // Both conditions mirror the tp subcommand's own sender type and permission, so links are only
    // offered to senders who could run them.
    final boolean canTeleport = ctx.sender() instanceof User && ctx.sender().hasPermission("tabtps.regions.teleport");

    // The header's two arguments are the number shown and the total. For example, count 10 with 4
    // regions gives 4 and 4, and count 3 with 12 regions gives 3 and 12.
    ctx.sender().sendMessage(ofChildren(
      PREFIX,
      Component.space(),
      COMMAND_REGIONS_TEXT_HEADER.styled(
        NamedTextColor.GRAY, TextDecoration.ITALIC,
        text(Math.min(count, all.size()), NamedTextColor.WHITE),
        text(all.size(), NamedTextColor.WHITE)
      )
    ));

    final Theme.Colors colors = Theme.DEFAULT.colorScheme();
    // Positions shown to the sender start at 1, while list indices start at 0.
    for (int i = 0; i < Math.min(count, all.size()); i++) {
      ctx.sender().sendMessage(line(i + 1, all.get(i), colors, canTeleport));
    }
  }

  /**
   * Builds one region's entry. Coordinates appear only for located regions; unlocated ones show
   * just the world name.
   */
  private @NonNull Component line(final int index, final RegionStatsService.@NonNull Region region, final Theme.@NonNull Colors colors, final boolean canTeleport) {
    final String location = region.located()
      ? region.world() + " " + region.blockX() + ", " + region.blockZ()
      : region.world();

    final TextComponent.Builder builder = text()
      .append(text(" " + index + ". ", NamedTextColor.DARK_GRAY))
      .append(text(location, NamedTextColor.WHITE))
      .append(text("  TPS ", NamedTextColor.GRAY))
      .append(TPSUtil.coloredTps(region.tps(), colors))
      .append(text("  MSPT ", NamedTextColor.GRAY))
      .append(TPSUtil.coloredMspt(region.mspt(), colors));

    // A negative utilisation means no value; otherwise it is shown as a rounded percentage, so
    // 0.456 becomes 46%.
    if (region.utilisation() >= 0.0D) {
      builder.append(text("  " + Math.round(region.utilisation() * 100.0D) + "%", NamedTextColor.GRAY));
    }
    // A negative chunk count means the stats are absent. Otherwise a second line, indented four
    // spaces, lists chunks, players and entities.
    if (region.chunks() >= 0) {
      builder.append(text("\n    ", NamedTextColor.GRAY))
        .append(COMMAND_REGIONS_TEXT_STATS.styled(
          NamedTextColor.GRAY,
          text(region.chunks(), NamedTextColor.WHITE),
          text(region.players(), NamedTextColor.WHITE),
          text(region.entities(), NamedTextColor.WHITE)
        ));
    }

    // The click and hover are set on the whole builder, so the stats line is clickable too. The
    // command text follows the tp subcommand's world, x, z argument order.
    if (canTeleport && region.located()) {
      builder.clickEvent(ClickEvent.runCommand(
          "/tabtps regions tp " + region.world() + " " + region.blockX() + " " + region.blockZ()))
        .hoverEvent(COMMAND_REGIONS_TEXT_CLICK_TO_TELEPORT.styled(NamedTextColor.GREEN));
    }

    return builder.build();
  }

  /**
   * Reads the three parsed arguments and leaves the teleport to the service. Only a false result
   * produces a message here: a red failure naming the world.
   */
  private void executeTeleport(final @NonNull CommandContext<User<?>> ctx) {
    final String world = ctx.get("world");
    final int x = ctx.get("x");
    final int z = ctx.get("z");
    if (!this.regions.teleport(ctx.sender(), world, x, z)) {
      ctx.sender().sendMessage(ofChildren(
        PREFIX,
        Component.space(),
        COMMAND_REGIONS_TEXT_TELEPORT_FAILED.styled(NamedTextColor.RED, text(world))
      ));
    }
  }

  /**
   * Uses utilisation when it is non-negative. Otherwise it uses MSPT as a fraction of the 50 ms
   * tick budget: 25 MSPT gives 0.5, and 75 MSPT gives 1.5.
   */
  private static double load(final RegionStatsService.@NonNull Region region) {
    return region.utilisation() >= 0.0D ? region.utilisation() : region.mspt() / 50.0D;
  }
}
