// Stand-in for the Bukkit API (not the real server): a stack of items with its meta.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack implements Cloneable {
  private final Material type;
  private ItemMeta meta;

  public ItemStack(final Material type) {
    this.type = type;
  }

  public Material getType() {
    return this.type;
  }

  /** A copy of the meta; changes need {@link #setItemMeta}. */
  public ItemMeta getItemMeta() {
    // Even AIR gets a fresh meta here; Bukkit gives null for AIR.
    return this.meta == null ? new SimpleItemMeta() : this.meta.clone();
  }

  public boolean setItemMeta(final ItemMeta itemMeta) {
    this.meta = itemMeta == null ? null : itemMeta.clone();
    return true;
  }

  @Override
  public ItemStack clone() {
    final ItemStack copy = new ItemStack(this.type);
    copy.meta = this.meta == null ? null : this.meta.clone();
    return copy;
  }
}
