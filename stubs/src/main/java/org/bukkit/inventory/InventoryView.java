// Stand-in for the Paper API (not the real server): what a player sees, a top and a bottom inventory.
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;

public interface InventoryView {
  Inventory getTopInventory();
  HumanEntity getPlayer();
  String getTitle();
  ItemStack getCursor();
  void setCursor(ItemStack item);
}
