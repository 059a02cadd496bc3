// Stand-in for the Bukkit API (not the real server): a human entity with inventories.
package org.bukkit.entity;

import org.bukkit.GameMode;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;

public interface HumanEntity extends LivingEntity, InventoryHolder {
  /** The open view; the player's own crafting view when no other is open. */
  InventoryView getOpenInventory();
  InventoryView openInventory(Inventory inventory);
  void closeInventory();
  GameMode getGameMode();
}
