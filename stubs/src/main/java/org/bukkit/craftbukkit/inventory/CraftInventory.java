// Stand-in for CraftBukkit (not the real server): an inventory with its own slots.
package org.bukkit.craftbukkit.inventory;

import org.bukkit.Material;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

public final class CraftInventory implements Inventory {
  private final InventoryHolder holder;
  private final String title;
  private final ItemStack[] items;

  public CraftInventory(final InventoryHolder holder, final int size, final String title) {
    this.holder = holder;
    this.title = title;
    this.items = new ItemStack[size];
  }

  /** The title the inventory was created with. */
  public String title() {
    return this.title;
  }

  @Override
  public int getSize() {
    return this.items.length;
  }

  @Override
  public synchronized ItemStack getItem(final int index) {
    return this.items[index] == null ? null : this.items[index].clone();
  }

  @Override
  public synchronized void setItem(final int index, final ItemStack item) {
    this.items[index] = item == null || item.getType() == Material.AIR ? null : item.clone();
  }

  @Override
  public InventoryHolder getHolder() {
    return this.holder;
  }
}
