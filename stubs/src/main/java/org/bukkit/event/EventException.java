// Stand-in for the Bukkit API (not the real server): thrown by event executors.
package org.bukkit.event;

public class EventException extends Exception {
  public EventException(final Throwable cause) {
    super(cause);
  }

  public EventException(final String message) {
    super(message);
  }
}
