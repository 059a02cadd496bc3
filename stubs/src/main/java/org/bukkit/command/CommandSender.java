// Stand-in for the Bukkit API (not the real server): something that runs commands.
package org.bukkit.command;

import org.bukkit.Server;

public interface CommandSender {
  void sendMessage(String message);

  default void sendMessage(final String... messages) {
    for (final String message : messages) {
      this.sendMessage(message);
    }
  }

  Server getServer();
  String getName();
  boolean isPermissionSet(String name);
  boolean hasPermission(String name);
  boolean isOp();
}
