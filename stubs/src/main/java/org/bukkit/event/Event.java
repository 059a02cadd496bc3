// Stand-in for the Bukkit API (not the real server): base of all events.
package org.bukkit.event;

public abstract class Event {
  private final boolean async;

  protected Event() {
    this(false);
  }

  protected Event(final boolean isAsync) {
    this.async = isAsync;
  }

  public final boolean isAsynchronous() {
    return this.async;
  }

  public String getEventName() {
    return this.getClass().getSimpleName();
  }
}
