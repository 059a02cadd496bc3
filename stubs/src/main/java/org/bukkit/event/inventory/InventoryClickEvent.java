// Stand-in for the Bukkit API (not the real server): a click in an open inventory view.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.inventory.InventoryView;

public class InventoryClickEvent extends Event implements Cancellable {
  private final InventoryView view;
  private final int rawSlot;
  private final ClickType click;
  private boolean cancelled;

  public InventoryClickEvent(final InventoryView view, final int rawSlot, final ClickType click) {
    this.view = view;
    this.rawSlot = rawSlot;
    this.click = click;
  }

  public InventoryView getView() {
    return this.view;
  }

  public HumanEntity getWhoClicked() {
    return this.view.getPlayer();
  }

  /** Slot number across both inventories: the top one first. */
  public int getRawSlot() {
    return this.rawSlot;
  }

  public ClickType getClick() {
    return this.click;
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
