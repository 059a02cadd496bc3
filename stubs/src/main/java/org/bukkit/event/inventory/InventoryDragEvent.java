// Stand-in for the Bukkit API (not the real server): an item dragged over an open view (never fired here).
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.inventory.InventoryView;

public class InventoryDragEvent extends Event implements Cancellable {
  private final InventoryView view;
  private boolean cancelled;

  public InventoryDragEvent(final InventoryView view) {
    this.view = view;
  }

  public InventoryView getView() {
    return this.view;
  }

  public HumanEntity getWhoClicked() {
    return this.view.getPlayer();
  }

  @Override
  public boolean isCancelled() {
    return this.cancelled;
  }

  @Override
  public void setCancelled(final boolean cancel) {
    this.cancelled = cancel;
  }
}
