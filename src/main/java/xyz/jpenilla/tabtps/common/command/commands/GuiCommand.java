/*
 * Registers the GUI commands on the plugin's root command, with each handler passing the calling
 * user and its parsed arguments to the shared GuiService. The bare root command opens the main
 * page or falls back to help. A "gui" builder carrying the tabtps.gui permission is the base for
 * the open, apply, reload and self subcommands. Each of those subcommands is limited to User
 * senders.
 */
package xyz.jpenilla.tabtps.common.command.commands;

import xyz.jpenilla.tabtps.common.Messages;
import xyz.jpenilla.tabtps.common.TabTPS;
import xyz.jpenilla.tabtps.common.User;
import xyz.jpenilla.tabtps.common.command.Commander;
import xyz.jpenilla.tabtps.common.command.Commands;
import xyz.jpenilla.tabtps.common.command.TabTPSCommand;
import xyz.jpenilla.tabtps.common.gui.GuiService;
import xyz.jpenilla.tabtps.lib.org.checkerframework.checker.nullness.qual.NonNull;
import xyz.jpenilla.tabtps.lib.org.incendo.cloud.Command;
import xyz.jpenilla.tabtps.lib.org.incendo.cloud.permission.PredicatePermission;

import static xyz.jpenilla.tabtps.lib.org.incendo.cloud.minecraft.extras.RichDescription.richDescription;
import static xyz.jpenilla.tabtps.lib.org.incendo.cloud.parser.standard.StringParser.greedyStringParser;
import static xyz.jpenilla.tabtps.lib.org.incendo.cloud.parser.standard.StringParser.stringParser;

public final class GuiCommand extends TabTPSCommand {
  private final GuiService gui;

  public GuiCommand(final @NonNull TabTPS tabTPS, final @NonNull Commands commands) {
    super(tabTPS, commands);
    this.gui = tabTPS.gui();
  }

  @Override
  public void register() {
    this.commands.register(this.commands.rootBuilder()
      .commandDescription(richDescription(Messages.COMMAND_GUI_DESCRIPTION.plain()))
      .handler(ctx -> {
        // A sender qualifies only if it is a User holding tabtps.gui, and then the "main" page
        // opens.
        if (ctx.sender() instanceof User<?> user && user.hasPermission("tabtps.gui")) {
          this.gui.open(user, "main");
        } else {
          // Anything else, such as the console or a player without tabtps.gui, runs "tabtps help"
          // as that same sender and sees the help output instead.
          this.commands.commandManager().commandExecutor().executeCommand(ctx.sender(), "tabtps help");
        }
      }));
    // This builder is reused as the shared prefix for every subcommand registered below.
    final Command.Builder<Commander> root = this.commands.rootBuilder().literal("gui").permission("tabtps.gui");
    this.commands.register(root
      .senderType(User.TYPE)
      .commandDescription(richDescription(Messages.COMMAND_GUI_DESCRIPTION.plain()))
      .handler(ctx -> this.gui.open(ctx.sender(), "main")));
    this.commands.register(root
      .literal("open")
      .required("page", stringParser())
      .senderType(User.TYPE)
      .commandDescription(richDescription(Messages.COMMAND_GUI_DESCRIPTION.plain()))
      .handler(ctx -> this.gui.open(ctx.sender(), ctx.get("page"))));
    // The greedy parser consumes the rest of the input, so values may contain spaces and must stay
    // the last argument.
    this.commands.register(root
      .literal("apply")
      .required("page", stringParser())
      .required("values", greedyStringParser())
      .senderType(User.TYPE)
      .commandDescription(richDescription(Messages.COMMAND_GUI_DESCRIPTION.plain()))
      .handler(ctx -> this.gui.apply(ctx.sender(), ctx.get("page"), ctx.get("values"))));
    // The predicate checks tabtps.gui again alongside tabtps.reload, so a user needs both nodes to
    // reload the GUI.
    this.commands.register(root
      .literal("reload")
      .permission(PredicatePermission.of(sender -> sender.hasPermission("tabtps.gui") && sender.hasPermission("tabtps.reload")))
      .senderType(User.TYPE)
      .commandDescription(richDescription(Messages.COMMAND_GUI_DESCRIPTION.plain()))
      .handler(ctx -> this.gui.reload(ctx.sender())));
    // The single-word display argument names which of the user's own displays toggleOwn switches.
    this.commands.register(root
      .literal("self")
      .required("display", stringParser())
      .senderType(User.TYPE)
      .commandDescription(richDescription(Messages.COMMAND_GUI_DESCRIPTION.plain()))
      .handler(ctx -> this.gui.toggleOwn(ctx.sender(), ctx.get("display"))));
  }
}
