// Stand-in for the Bukkit API (not the real server): a player left.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerQuitEvent extends PlayerEvent {
  private final String quitMessage;

  public PlayerQuitEvent(final Player who, final String quitMessage) {
    super(who);
    this.quitMessage = quitMessage;
  }

  public String getQuitMessage() {
    return this.quitMessage;
  }
}
