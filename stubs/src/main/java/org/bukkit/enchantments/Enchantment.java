// Stand-in for the Bukkit API (not the real server): a few enchantments, looked up by key.
package org.bukkit.enchantments;

import java.util.List;
import org.bukkit.NamespacedKey;

public final class Enchantment {
  /**
   * Only unbreaking and mending exist here; other vanilla keys give null.
   */
  private static final List<Enchantment> VALUES = List.of(new Enchantment("unbreaking"), new Enchantment("mending"));
  private final NamespacedKey key;

  private Enchantment(final String key) {
    this.key = NamespacedKey.minecraft(key);
  }

  /** The enchantment with this key, or null. */
  public static Enchantment getByKey(final NamespacedKey key) {
    return VALUES.stream().filter(enchantment -> enchantment.key.equals(key)).findFirst().orElse(null);
  }

  public NamespacedKey getKey() {
    return this.key;
  }
}
