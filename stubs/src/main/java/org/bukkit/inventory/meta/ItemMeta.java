// Stand-in for the Bukkit/Paper API (not the real server): an item's name, lore, flags and enchantments.
package org.bukkit.inventory.meta;

import java.util.List;
import java.util.Map;
import java.util.Set;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;

public interface ItemMeta extends Cloneable {
  boolean hasDisplayName();
  String getDisplayName();
  void setDisplayName(String name);
  boolean hasLore();
  List<String> getLore();
  void setLore(List<String> lore);
  void addItemFlags(ItemFlag... itemFlags);
  Set<ItemFlag> getItemFlags();
  boolean addEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction);
  Map<Enchantment, Integer> getEnchants();

  /** True forces the glint, false hides it, null clears the override. */
  void setEnchantmentGlintOverride(Boolean override);
  ItemMeta clone();
}
