/*
 * Registers toggle commands for the tab, action bar and boss bar displays, each in two forms. One
 * form flips the display for the sending player; the other takes a player name and flips it for
 * that online user. Both forms end in toggle, which starts or stops the chosen DisplayHandler,
 * updates its enabled flag, sends the affected user a clickable feedback message and marks the
 * user dirty. Whether a user may have a display toggled comes from that user's display config
 * through togglePermission. A user with no config is always refused.
 */
package xyz.jpenilla.tabtps.common.command.commands;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import xyz.jpenilla.tabtps.common.TabTPS;
import xyz.jpenilla.tabtps.common.User;
import xyz.jpenilla.tabtps.common.command.Commander;
import xyz.jpenilla.tabtps.common.command.Commands;
import xyz.jpenilla.tabtps.common.command.TabTPSCommand;
import xyz.jpenilla.tabtps.common.config.DisplayConfig;
import xyz.jpenilla.tabtps.common.config.DisplayConfig.DisplaySettings;
import xyz.jpenilla.tabtps.common.display.DisplayHandler;
import xyz.jpenilla.tabtps.common.util.Constants;
import xyz.jpenilla.tabtps.common.util.TranslatableProvider;
import xyz.jpenilla.tabtps.lib.net.kyori.adventure.text.Component;
import xyz.jpenilla.tabtps.lib.net.kyori.adventure.text.event.ClickEvent;
import xyz.jpenilla.tabtps.lib.net.kyori.adventure.text.format.NamedTextColor;
import xyz.jpenilla.tabtps.lib.net.kyori.adventure.text.format.TextColor;
import xyz.jpenilla.tabtps.lib.net.kyori.adventure.text.format.TextDecoration;
import xyz.jpenilla.tabtps.lib.org.checkerframework.checker.nullness.qual.NonNull;
import xyz.jpenilla.tabtps.lib.org.incendo.cloud.Command;
import xyz.jpenilla.tabtps.lib.org.incendo.cloud.context.CommandContext;
import xyz.jpenilla.tabtps.lib.org.incendo.cloud.permission.PredicatePermission;
import xyz.jpenilla.tabtps.lib.org.incendo.cloud.suggestion.SuggestionProvider;

import static xyz.jpenilla.tabtps.common.Messages.COMMAND_TOGGLE_ACTIONBAR_DESCRIPTION;
import static xyz.jpenilla.tabtps.common.Messages.COMMAND_TOGGLE_ACTIONBAR_DISABLED;
import static xyz.jpenilla.tabtps.common.Messages.COMMAND_TOGGLE_ACTIONBAR_ENABLED;
import static xyz.jpenilla.tabtps.common.Messages.COMMAND_TOGGLE_BOSSBAR_DESCRIPTION;
import static xyz.jpenilla.tabtps.common.Messages.COMMAND_TOGGLE_BOSSBAR_DISABLED;
import static xyz.jpenilla.tabtps.common.Messages.COMMAND_TOGGLE_BOSSBAR_ENABLED;
import static xyz.jpenilla.tabtps.common.Messages.COMMAND_TOGGLE_TAB_DESCRIPTION;
import static xyz.jpenilla.tabtps.common.Messages.COMMAND_TOGGLE_TAB_DISABLED;
import static xyz.jpenilla.tabtps.common.Messages.COMMAND_TOGGLE_TAB_ENABLED;
import static xyz.jpenilla.tabtps.common.Messages.MISC_COMMAND_TEXT_NO_PLAYERS_FOUND;
import static xyz.jpenilla.tabtps.common.Messages.MISC_TEXT_CLICK_TO_TOGGLE;
import static xyz.jpenilla.tabtps.lib.net.kyori.adventure.text.Component.text;
import static xyz.jpenilla.tabtps.lib.org.incendo.cloud.minecraft.extras.RichDescription.richDescription;
import static xyz.jpenilla.tabtps.lib.org.incendo.cloud.parser.standard.StringParser.stringParser;

public final class ToggleDisplayCommands extends TabTPSCommand {
  public ToggleDisplayCommands(final @NonNull TabTPS tabTPS, final @NonNull Commands commands) {
    super(tabTPS, commands);
  }

  @Override
  public void register() {
    // Each call supplies the display literal, how to read its settings from a DisplayConfig, how
    // to get its handler from a User, and the description, enabled and disabled messages.
    this.register("tab", DisplayConfig::tabSettings, User::tab, COMMAND_TOGGLE_TAB_DESCRIPTION, COMMAND_TOGGLE_TAB_ENABLED, COMMAND_TOGGLE_TAB_DISABLED);
    this.register("actionbar", DisplayConfig::actionBarSettings, User::actionBar, COMMAND_TOGGLE_ACTIONBAR_DESCRIPTION, COMMAND_TOGGLE_ACTIONBAR_ENABLED, COMMAND_TOGGLE_ACTIONBAR_DISABLED);
    this.register("bossbar", DisplayConfig::bossBarSettings, User::bossBar, COMMAND_TOGGLE_BOSSBAR_DESCRIPTION, COMMAND_TOGGLE_BOSSBAR_ENABLED, COMMAND_TOGGLE_BOSSBAR_DISABLED);
  }

  private void register(
    final @NonNull String display,
    final @NonNull Function<DisplayConfig, DisplaySettings> settings,
    final @NonNull Function<User<?>, DisplayHandler<?>> handler,
    final @NonNull TranslatableProvider description,
    final @NonNull TranslatableProvider enabled,
    final @NonNull TranslatableProvider disabled
  ) {
    // Both registrations below start from this shared "toggle <display>" prefix, so the self form
    // and the named-player form share a path.
    final Command.Builder<Commander> toggle = this.commands.rootBuilder()
      .literal("toggle")
      .literal(display);
    // This text is reused as the click action of the feedback message. Clicking it runs the self
    // form, which toggles the clicker's own display, even when the message was about another
    // player.
    final String command = "/tabtps toggle " + display;
    // The predicate only judges User senders, allowing them when their config permits this
    // display; other senders pass it and are left to the User sender type requirement.
    this.commands.register(toggle
      .senderType(User.TYPE)
      .permission(PredicatePermission.<Commander>of(sender -> !(sender instanceof User<?> user) || this.togglePermission(user, settings)))
      .commandDescription(richDescription(description.plain()))
      .handler(ctx -> this.toggle(ctx.sender(), handler.apply(ctx.sender()), command, enabled, disabled)));
    // The named form needs tabtps.toggle.others and sets no sender type, so any command sender may
    // use it. Suggestions are the names of users online when completion is requested.
    this.commands.register(toggle
      .required("player", stringParser(), SuggestionProvider.blockingStrings((ctx, input) -> this.playerNames()))
      .permission("tabtps.toggle.others")
      .commandDescription(richDescription(description.plain()))
      .handler(ctx -> this.toggleOther(ctx, settings, handler, command, enabled, disabled)));
  }

  /**
   * Collected fresh on each call, so suggestions track who is currently online.
   */
  private @NonNull List<String> playerNames() {
    final List<String> names = new ArrayList<>();
    for (final User<?> user : this.tabTPS.platform().userService().onlineUsers()) {
      names.add(user.name());
    }
    return names;
  }

  private void toggleOther(
    final @NonNull CommandContext<Commander> ctx,
    final @NonNull Function<DisplayConfig, DisplaySettings> settings,
    final @NonNull Function<User<?>, DisplayHandler<?>> handler,
    final @NonNull String command,
    final @NonNull TranslatableProvider enabled,
    final @NonNull TranslatableProvider disabled
  ) {
    final String name = ctx.get("player");
    User<?> target = null;
    // Names match case-insensitively, and the first online user that matches is used.
    for (final User<?> user : this.tabTPS.platform().userService().onlineUsers()) {
      if (user.name().equalsIgnoreCase(name)) {
        target = user;
        break;
      }
    }

    // An unknown name and a target whose config disallows this display get the same not-found
    // message.
    if (target == null || !this.togglePermission(target, settings)) {
      ctx.sender().sendMessage(Component.text()
        .append(Constants.PREFIX)
        .append(Component.space())
        .append(MISC_COMMAND_TEXT_NO_PLAYERS_FOUND.styled(NamedTextColor.RED, text(name)))
      );
      return;
    }

    // toggle has already sent the feedback to the target. The sender gets a copy tagged with the
    // target's name only when it is not that same user, compared by UUID, so nobody receives the
    // message twice.
    final Component feedback = this.toggle(target, handler.apply(target), command, enabled, disabled);
    if (!(ctx.sender() instanceof User<?> sender) || !sender.uuid().equals(target.uuid())) {
      ctx.sender().sendMessage(feedback.append(text(" (" + target.name() + ")", NamedTextColor.GRAY)));
    }
  }

  /**
   * A user with no display config yields an empty Optional and therefore false.
   */
  private boolean togglePermission(final @NonNull User<?> sender, final @NonNull Function<DisplayConfig, DisplaySettings> function) {
    return this.tabTPS.findDisplayConfig(sender)
      .map(config -> function.apply(config).allow()).orElse(false);
  }

  private @NonNull Component toggle(
    final @NonNull User<?> user,
    final @NonNull DisplayHandler<?> display,
    final @NonNull String command,
    final @NonNull TranslatableProvider enabled,
    final @NonNull TranslatableProvider disabled
  ) {
    final Component feedback;
    // Disabling stops the display before clearing the flag; enabling sets the flag before
    // starting. The feedback is red for off and green for on.
    if (display.enabled()) {
      display.stopDisplay();
      display.enabled(false);
      feedback = feedbackMessage(command, disabled, NamedTextColor.RED);
    } else {
      display.enabled(true);
      display.startDisplay();
      feedback = feedbackMessage(command, enabled, NamedTextColor.GREEN);
    }

    user.sendMessage(feedback);
    user.markDirty();
    return feedback;
  }

  /**
   * Builds the prefix, a space, and the translatable message in italic. Hovering shows the
   * click-to-toggle hint, and clicking runs the given toggle command.
   */
  private static @NonNull Component feedbackMessage(final @NonNull String command, final @NonNull TranslatableProvider translatable, final @NonNull TextColor color) {
    return Component.text()
      .append(Constants.PREFIX)
      .append(Component.space())
      .append(translatable.build(tr -> {
        tr.color(color);
        tr.decorate(TextDecoration.ITALIC);
        tr.hoverEvent(MISC_TEXT_CLICK_TO_TOGGLE.styled(NamedTextColor.GREEN));
        tr.clickEvent(ClickEvent.runCommand(command));
      }))
      .build();
  }
}
