// Stand-in for the Paper API (not the real server): the connection of a player in the game.
package io.papermc.paper.connection;

import org.bukkit.entity.Player;

public interface PlayerGameConnection extends PlayerCommonConnection {
  Player getPlayer();
}
