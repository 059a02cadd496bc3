// Stand-in for the Paper API (not the real server): a dialog button with a custom action was pressed.
package io.papermc.paper.event.player;

import io.papermc.paper.connection.PlayerCommonConnection;
import net.kyori.adventure.key.Key;
import net.kyori.adventure.nbt.api.BinaryTagHolder;
import org.bukkit.event.Event;

/**
 * No handler list here, unlike Paper's event, which has getHandlers and a static getHandlerList.
 */
public class PlayerCustomClickEvent extends Event {
  private final Key identifier;
  private final BinaryTagHolder tag;
  private final PlayerCommonConnection connection;

  public PlayerCustomClickEvent(final Key identifier, final BinaryTagHolder tag, final PlayerCommonConnection connection) {
    this.identifier = identifier;
    this.tag = tag;
    this.connection = connection;
  }

  public final Key getIdentifier() {
    return this.identifier;
  }

  /** The SNBT payload, or null. */
  public BinaryTagHolder getTag() {
    return this.tag;
  }

  public final PlayerCommonConnection getCommonConnection() {
    return this.connection;
  }
}
