// Stand-in for the Bukkit API (not the real server): slots holding items.
package org.bukkit.inventory;

public interface Inventory {
  int getSize();

  /** The item in the slot, or null when empty. */
  ItemStack getItem(int index);

  /** Null (or AIR) empties the slot. */
  void setItem(int index, ItemStack item);
  InventoryHolder getHolder();
}
