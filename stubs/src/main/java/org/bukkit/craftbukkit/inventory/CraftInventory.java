// Stand-in for CraftBukkit (not the real server): an inventory with its own slots.
package org.bukkit.craftbukkit.inventory;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import org.bukkit.Material;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import standin.ClientRecord;

public final class CraftInventory implements Inventory {
  private final InventoryHolder holder;
  private final String title;
  private final ItemStack[] items;
  private final Set<ClientRecord> viewers = new CopyOnWriteArraySet<>();

  public CraftInventory(final InventoryHolder holder, final int size, final String title) {
    this.holder = holder;
    this.title = title;
    this.items = new ItemStack[size];
  }

  /** The title the inventory was created with. */
  public String title() {
    return this.title;
  }

  /** The clients that were shown this inventory; each hears of the slots set. */
  public Set<ClientRecord> viewers() {
    return this.viewers;
  }

  @Override
  public int getSize() {
    return this.items.length;
  }

  @Override
  public synchronized ItemStack getItem(final int index) {
    // Returns a copy, so changing it leaves the slot unchanged; CraftBukkit returns a mirror whose
    // changes reach the slot.
    return this.items[index] == null ? null : this.items[index].clone();
  }

  @Override
  public void setItem(final int index, final ItemStack item) {
    synchronized (this) {
      this.items[index] = item == null || item.getType() == Material.AIR ? null : item.clone();
    }
    this.viewers.forEach(viewer -> viewer.slotSet(this, index));
  }

  @Override
  public InventoryHolder getHolder() {
    return this.holder;
  }
}
