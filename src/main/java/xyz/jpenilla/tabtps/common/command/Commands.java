/*
 * Owns the root tabtps command of a Cloud command manager. The constructor installs the error
 * messages and the help command before any other command is added. Command classes then build on
 * rootBuilder and pass the result to register or registerSubcommand. Help queries are rewritten to
 * full syntaxes, list results are rebuilt from the sender's root index, and every error message
 * gets the shared prefix.
 */
package xyz.jpenilla.tabtps.common.command;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import org.slf4j.Logger;

import xyz.jpenilla.tabtps.common.Messages;
import xyz.jpenilla.tabtps.common.util.Constants;
import xyz.jpenilla.tabtps.common.util.TranslatableProvider;
import xyz.jpenilla.tabtps.lib.net.kyori.adventure.text.Component;
import xyz.jpenilla.tabtps.lib.net.kyori.adventure.text.format.NamedTextColor;
import xyz.jpenilla.tabtps.lib.org.checkerframework.checker.nullness.qual.NonNull;
import xyz.jpenilla.tabtps.lib.org.incendo.cloud.Command;
import xyz.jpenilla.tabtps.lib.org.incendo.cloud.CommandManager;
import xyz.jpenilla.tabtps.lib.org.incendo.cloud.caption.CaptionVariable;
import xyz.jpenilla.tabtps.lib.org.incendo.cloud.caption.StandardCaptionKeys;
import xyz.jpenilla.tabtps.lib.org.incendo.cloud.component.DefaultValue;
import xyz.jpenilla.tabtps.lib.org.incendo.cloud.exception.ArgumentParseException;
import xyz.jpenilla.tabtps.lib.org.incendo.cloud.exception.CommandExecutionException;
import xyz.jpenilla.tabtps.lib.org.incendo.cloud.exception.InvalidCommandSenderException;
import xyz.jpenilla.tabtps.lib.org.incendo.cloud.exception.InvalidSyntaxException;
import xyz.jpenilla.tabtps.lib.org.incendo.cloud.exception.NoPermissionException;
import xyz.jpenilla.tabtps.lib.org.incendo.cloud.exception.parsing.ParserException;
import xyz.jpenilla.tabtps.lib.org.incendo.cloud.help.HelpHandler;
import xyz.jpenilla.tabtps.lib.org.incendo.cloud.help.StandardHelpHandler;
import xyz.jpenilla.tabtps.lib.org.incendo.cloud.help.result.CommandEntry;
import xyz.jpenilla.tabtps.lib.org.incendo.cloud.help.result.HelpQueryResult;
import xyz.jpenilla.tabtps.lib.org.incendo.cloud.help.result.MultipleCommandResult;
import xyz.jpenilla.tabtps.lib.org.incendo.cloud.minecraft.extras.AudienceProvider;
import xyz.jpenilla.tabtps.lib.org.incendo.cloud.minecraft.extras.MinecraftExceptionHandler;
import xyz.jpenilla.tabtps.lib.org.incendo.cloud.minecraft.extras.MinecraftHelp;
import xyz.jpenilla.tabtps.lib.org.incendo.cloud.suggestion.SuggestionProvider;

import static xyz.jpenilla.tabtps.lib.org.incendo.cloud.minecraft.extras.RichDescription.richDescription;
import static xyz.jpenilla.tabtps.lib.org.incendo.cloud.parser.standard.StringParser.greedyStringParser;

/**
 * The {@code /tabtps} command tree: its help command, error messages and the registration helpers
 * the commands use.
 */
public final class Commands {
  private final CommandManager<Commander> commandManager;
  private final Logger logger;

  public Commands(final @NonNull CommandManager<Commander> commandManager, final @NonNull Logger logger) {
    this.commandManager = commandManager;
    this.logger = logger;
    // Both run in the constructor, so the handlers and help exist before any command class
    // registers.
    this.registerExceptionHandlers();
    this.registerHelp();
  }

  public @NonNull CommandManager<Commander> commandManager() {
    return this.commandManager;
  }

  public Command.@NonNull Builder<Commander> rootBuilder() {
    return this.commandManager.commandBuilder("tabtps");
  }

  public void register(final Command.@NonNull Builder<? extends Commander> builder) {
    this.commandManager.command(builder);
  }

  /**
   * Registers the command the function builds on the root.
   */
  public void registerSubcommand(final @NonNull Function<Command.Builder<Commander>, Command.Builder<? extends Commander>> builder) {
    // For example, a function adding the literal reload to the given builder registers tabtps
    // reload.
    this.register(builder.apply(this.rootBuilder()));
  }

  private void registerHelp() {
    // A list of sub-commands holds the commands under the query that the sender may run, so the
    // console finds the player forms under player-only literals, and a query matching none finds nothing.
    this.commandManager.helpHandlerFactory(filter -> {
      final HelpHandler<Commander> standard = new StandardHelpHandler<>(this.commandManager, filter);
      return query -> {
        // Any result other than a list, such as one command's detail, is passed through unchanged.
        final HelpQueryResult<Commander> result = standard.query(query);
        // Keeps the longest matched path of the standard result. The entries become the root
        // index's syntaxes that start with the raw query, so a query of tabtps toggle lists every
        // syntax beginning with it.
        return result instanceof MultipleCommandResult<Commander> multiple
          ? MultipleCommandResult.of(query, multiple.longestPath(), standard.queryRootIndex(query.sender()).entries().stream()
            .map(CommandEntry::syntax).filter(syntax -> syntax.startsWith(query.query())).toList())
          : result;
      };
    });
    final MinecraftHelp<Commander> help = MinecraftHelp.<Commander>builder()
      .commandManager(this.commandManager)
      .audienceProvider(AudienceProvider.nativeAudience())
      .commandPrefix("/tabtps help")
      .messageProvider((sender, key, args) -> {
        // Each help text becomes the translatable key help. followed by the key, with the
        // arguments as plain text in the order args.values() gives, so the translations supply the
        // wording.
        final List<Component> values = new ArrayList<>();
        args.values().forEach(value -> values.add(Component.text(value)));
        return Component.translatable("help." + key, values);
      })
      .build();
    this.register(this.rootBuilder()
      .literal("help")
      .optional("query", greedyStringParser(), DefaultValue.constant(""), SuggestionProvider.blockingStrings((ctx, input) ->
        this.commandManager.createHelpHandler().queryRootIndex(ctx.sender()).entries().stream().map(CommandEntry::syntax).toList()))
      .commandDescription(richDescription(Messages.COMMAND_HELP_DESCRIPTION.plain()))
      .handler(ctx -> {
        // Queries name sub-commands ("toggle"), matched against the full syntax ("tabtps toggle ...");
        // the clicks of help entries query the full syntax itself, and a page number alone (the
        // list's page clicks) is a page of the list of all commands.
        final String query = ctx.get("query");
        // Tracing the rewrite: toggle becomes tabtps toggle, and 2 stays a page number. A bare
        // tabtps is kept because the appended space makes it start with tabtps followed by a
        // space, while tabtpsx becomes tabtps tabtpsx.
        help.queryCommands(query.isEmpty() || query.matches("\\d+") || (query + " ").startsWith("tabtps ") ? query : "tabtps " + query, ctx.sender());
      }));
  }

  private void registerExceptionHandlers() {
    // Each handler maps one Cloud exception to a red message. For a wrong sender, the first
    // required type whose name contains User shows as player, any other type as its type name, and
    // no type as ?. Syntax errors show the correct syntax after a slash in white, parse errors go
    // through parseFailure with the exception's cause, and execution failures log the cause and
    // show a generic message. The decorator puts Constants.PREFIX and a space before each one.
    MinecraftExceptionHandler.<Commander>createNative()
      .handler(NoPermissionException.class, (formatter, ctx) -> Messages.COMMAND_EXCEPTION_NO_PERMISSION.styled(NamedTextColor.RED))
      .handler(InvalidCommandSenderException.class, (formatter, ctx) -> Messages.COMMAND_EXCEPTION_INVALID_SENDER_TYPE.styled(
        NamedTextColor.RED, Component.text(ctx.exception().requiredSenderTypes().stream()
          .map(type -> type.getTypeName().contains("User") ? "player" : type.getTypeName()).findFirst().orElse("?"))))
      .handler(InvalidSyntaxException.class, (formatter, ctx) -> Messages.COMMAND_EXCEPTION_INVALID_SYNTAX.styled(
        NamedTextColor.RED, Component.text("/" + ctx.exception().correctSyntax(), NamedTextColor.WHITE)))
      .handler(ArgumentParseException.class, (formatter, ctx) -> Messages.COMMAND_EXCEPTION_INVALID_ARGUMENT.styled(
        NamedTextColor.RED, parseFailure(ctx.exception().getCause())))
      .handler(CommandExecutionException.class, (formatter, ctx) -> {
        // Logs only the wrapped cause, which the sender never sees.
        this.logger.warn("Failed to run a command", ctx.exception().getCause());
        return Messages.COMMAND_EXCEPTION_COMMAND_EXECUTION.styled(NamedTextColor.RED);
      })
      .decorator(message -> Component.text().append(Constants.PREFIX).append(Component.space()).append(message))
      .registerTo(this.commandManager);
  }

  /**
   * The number and string parse failures have their own messages; others show the parser's text.
   */
  private static @NonNull Component parseFailure(final @NonNull Throwable cause) {
    // Only a ParserException carries a caption key. For the number and string failures, its
    // caption variables become white arguments of the message, in their given order.
    if (cause instanceof ParserException parserException) {
      final TranslatableProvider message = parserException.errorCaption().equals(StandardCaptionKeys.ARGUMENT_PARSE_FAILURE_NUMBER)
        ? Messages.COMMAND_CAPTION_ARGUMENT_PARSE_FAILURE_NUMBER
        : parserException.errorCaption().equals(StandardCaptionKeys.ARGUMENT_PARSE_FAILURE_STRING)
          ? Messages.COMMAND_CAPTION_ARGUMENT_PARSE_FAILURE_STRING
          : null;
      if (message != null) {
        final List<Component> args = new ArrayList<>();
        for (final CaptionVariable variable : parserException.captionVariables()) {
          args.add(Component.text(variable.value(), NamedTextColor.WHITE));
        }
        return message.styled(NamedTextColor.GRAY, args.toArray(new Component[0]));
      }
    }
    // Any other cause, or another caption, shows its own message in gray; String.valueOf turns a
    // missing message into the text null instead of failing.
    return Component.text(String.valueOf(cause.getMessage()), NamedTextColor.GRAY);
  }
}
