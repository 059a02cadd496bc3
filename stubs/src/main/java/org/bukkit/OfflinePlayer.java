// Stand-in for the Bukkit API (not the real server): a player who may be offline.
package org.bukkit;

import java.util.UUID;
import org.bukkit.entity.Player;

public interface OfflinePlayer {
  UUID getUniqueId();
  String getName();
  boolean isOnline();

  /** The online player, or null. */
  Player getPlayer();
}
