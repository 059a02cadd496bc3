// Stand-in for the Bukkit API (not the real server): a chat message, fired off the main thread.
package org.bukkit.event.player;

import java.util.Set;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

public class AsyncPlayerChatEvent extends PlayerEvent implements Cancellable {
  private final Set<Player> recipients;
  private boolean cancel;
  private String message;
  /**
   * The format is fixed here; Bukkit lets listeners replace it with setFormat.
   */
  private final String format = "<%1$s> %2$s";

  public AsyncPlayerChatEvent(final boolean async, final Player who, final String message, final Set<Player> players) {
    super(who, async);
    this.message = message;
    this.recipients = players;
  }

  public String getMessage() {
    return this.message;
  }

  public void setMessage(final String message) {
    this.message = message;
  }

  /** A String.format pattern: %1$s the display name, %2$s the message. */
  public String getFormat() {
    return this.format;
  }

  public Set<Player> getRecipients() {
    return this.recipients;
  }

  @Override
  public boolean isCancelled() {
    return this.cancel;
  }

  @Override
  public void setCancelled(final boolean cancel) {
    this.cancel = cancel;
  }
}
