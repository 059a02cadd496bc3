// Stand-in for the Bukkit API (not the real server): a player is logging in (before join).
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerLoginEvent extends PlayerEvent {
  public PlayerLoginEvent(final Player who) {
    super(who);
  }
}
