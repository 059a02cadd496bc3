// Stand-in for the Bukkit API (not the real server): an item dragged over an open view (never fired here).
package org.bukkit.event.inventory;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.inventory.InventoryView;

public abstract class InventoryDragEvent extends Event implements Cancellable {
  public abstract InventoryView getView();
}
