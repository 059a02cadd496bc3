// Stand-in for CraftBukkit (not the real server): a player's view of a top and a bottom inventory.
package org.bukkit.craftbukkit.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public final class CraftInventoryView implements InventoryView {
  private final HumanEntity player;
  private final Inventory top;
  private final String title;
  private volatile ItemStack cursor;

  public CraftInventoryView(final HumanEntity player, final Inventory top, final String title) {
    this.player = player;
    this.top = top;
    this.title = title;
  }

  @Override
  public Inventory getTopInventory() {
    return this.top;
  }

  @Override
  public HumanEntity getPlayer() {
    return this.player;
  }

  @Override
  public String getTitle() {
    return this.title;
  }

  @Override
  public ItemStack getCursor() {
    return this.cursor;
  }

  @Override
  public void setCursor(final ItemStack item) {
    // The cursor here is only this field; Bukkit's view sets the item the player holds on the
    // cursor.
    this.cursor = item;
  }
}
