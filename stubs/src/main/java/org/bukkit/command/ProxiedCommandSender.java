// Stand-in for the Bukkit API (not the real server): a sender running a command as another (execute as).
package org.bukkit.command;

public interface ProxiedCommandSender extends CommandSender {
  /** Who the command runs as. */
  CommandSender getCallee();
}
