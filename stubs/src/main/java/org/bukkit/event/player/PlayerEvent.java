// Stand-in for the Bukkit API (not the real server): an event about a player.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;

public abstract class PlayerEvent extends Event {
  protected Player player;

  protected PlayerEvent(final Player who) {
    this(who, false);
  }

  protected PlayerEvent(final Player who, final boolean async) {
    super(async);
    this.player = who;
  }

  public final Player getPlayer() {
    return this.player;
  }
}
