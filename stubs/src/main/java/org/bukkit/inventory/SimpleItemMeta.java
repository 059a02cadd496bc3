// Stand-in for the Bukkit API (not the real server): the one ItemMeta implementation.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.ItemMeta;

final class SimpleItemMeta implements ItemMeta {
  private String displayName;
  private List<String> lore;
  private Set<ItemFlag> flags = EnumSet.noneOf(ItemFlag.class);
  private Map<Enchantment, Integer> enchants = new LinkedHashMap<>();

  @Override
  public boolean hasDisplayName() {
    return this.displayName != null;
  }

  @Override
  public String getDisplayName() {
    return this.displayName;
  }

  @Override
  public void setDisplayName(final String name) {
    this.displayName = name;
  }

  @Override
  public boolean hasLore() {
    return this.lore != null && !this.lore.isEmpty();
  }

  @Override
  public List<String> getLore() {
    return this.lore == null ? null : new ArrayList<>(this.lore);
  }

  @Override
  public void setLore(final List<String> lore) {
    this.lore = lore == null ? null : new ArrayList<>(lore);
  }

  @Override
  public void addItemFlags(final ItemFlag... itemFlags) {
    this.flags.addAll(List.of(itemFlags));
  }

  @Override
  public Set<ItemFlag> getItemFlags() {
    return EnumSet.copyOf(this.flags);
  }

  @Override
  public boolean addEnchant(final Enchantment enchantment, final int level, final boolean ignoreLevelRestriction) {
    // The level is never checked here, whatever ignoreLevelRestriction says; Bukkit refuses
    // out-of-range levels unless it is true.
    return !Integer.valueOf(level).equals(this.enchants.put(enchantment, level));
  }

  @Override
  public Map<Enchantment, Integer> getEnchants() {
    return new LinkedHashMap<>(this.enchants);
  }

  /**
   * The glint override is dropped here, unlike Paper, which stores it in the meta.
   */
  @Override
  public void setEnchantmentGlintOverride(final Boolean override) {
  }

  @Override
  public SimpleItemMeta clone() {
    try {
      final SimpleItemMeta copy = (SimpleItemMeta) super.clone();
      copy.lore = this.getLore();
      copy.flags = this.getItemFlags();
      copy.enchants = this.getEnchants();
      return copy;
    } catch (final CloneNotSupportedException exception) {
      throw new AssertionError(exception);
    }
  }
}
