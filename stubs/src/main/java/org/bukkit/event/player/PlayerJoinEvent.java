// Stand-in for the Bukkit API (not the real server): a player joined.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerJoinEvent extends PlayerEvent {
  private final String joinMessage;

  public PlayerJoinEvent(final Player who, final String joinMessage) {
    super(who);
    this.joinMessage = joinMessage;
  }

  public String getJoinMessage() {
    return this.joinMessage;
  }
}
