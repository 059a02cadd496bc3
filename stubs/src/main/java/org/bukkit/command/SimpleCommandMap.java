// Stand-in for the Bukkit API (not the real server): the command map cloud reflects on (field knownCommands).
package org.bukkit.command;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SimpleCommandMap implements CommandMap {
  protected final Map<String, Command> knownCommands = new ConcurrentHashMap<>();

  /** Stores label, prefix:label, each alias and prefix:alias; a label already taken stays with its owner. */
  @Override
  public boolean register(final String label, final String fallbackPrefix, final Command command) {
    final String prefix = fallbackPrefix.toLowerCase(Locale.ROOT).trim();
    final boolean registered = this.add(label.toLowerCase(Locale.ROOT).trim(), prefix, command);
    command.getAliases().forEach(alias -> this.add(alias.toLowerCase(Locale.ROOT).trim(), prefix, command));
    if (!registered) {
      command.setLabel(prefix + ":" + label);
    }
    command.register(this);
    return registered;
  }

  private boolean add(final String label, final String prefix, final Command command) {
    this.knownCommands.put(prefix + ":" + label, command);
    return this.knownCommands.putIfAbsent(label, command) == null;
  }

  @Override
  public boolean dispatch(final CommandSender sender, final String commandLine) {
    final String[] parts = commandLine.split(" ", -1);
    final Command command = this.knownCommands.get(parts[0].toLowerCase(Locale.ROOT));
    if (command == null) {
      return false;
    }
    // An exception from execute passes straight through here, where Bukkit wraps it in a
    // CommandException.
    command.execute(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
    return true;
  }

  /** Completes the arguments after the label through the command's tabComplete (null: unknown command). */
  @Override
  public List<String> tabComplete(final CommandSender sender, final String commandLine) {
    final String[] parts = commandLine.split(" ", -1);
    final Command command = this.knownCommands.get(parts[0].toLowerCase(Locale.ROOT));
    // A line without a space gives null in this stub, where Bukkit completes matching command
    // labels.
    return command == null || parts.length < 2 ? null : command.tabComplete(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
  }
}
