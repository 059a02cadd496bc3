// Stand-in for the Bukkit API (not the real server): the item types the plug-in's menus name.
package org.bukkit;

import java.util.Locale;

/** Only the materials the menus use, plus NETHERITE_PICKAXE (adventure then keeps hex colours). */
public enum Material {
  /**
   * Only these constants exist in this stub, so matchMaterial gives null for any other item name,
   * which Bukkit resolves.
   */
  AIR, STONE, PAPER, ARROW, BARRIER, BELL, BLACK_STAINED_GLASS_PANE, BOOK, CHAIN, CHEST, CHEST_MINECART, CLOCK,
  COMPARATOR, COMPASS, EMERALD, ENDER_EYE, FILLED_MAP, GLOW_INK_SAC, GRAY_DYE, GRAY_STAINED_GLASS_PANE, HOPPER,
  ITEM_FRAME, LIME_DYE, NETHER_STAR, NETHERITE_PICKAXE, NOTE_BLOCK, OAK_DOOR, OAK_SIGN, PAINTING, PIG_SPAWN_EGG,
  RECOVERY_COMPASS, REDSTONE, REPEATER, SPYGLASS, TOTEM_OF_UNDYING, WRITABLE_BOOK;

  /** Strips {@code minecraft:}, upper-cases, turns spaces into underscores and drops other characters. */
  public static Material matchMaterial(final String name) {
    String filtered = name.toLowerCase(Locale.ROOT);
    if (filtered.startsWith("minecraft:")) {
      filtered = filtered.substring("minecraft:".length());
    }
    filtered = filtered.toUpperCase(Locale.ROOT).replaceAll("\\s+", "_").replaceAll("\\W", "");
    for (final Material material : values()) {
      if (material.name().equals(filtered)) {
        return material;
      }
    }
    return null;
  }

  public NamespacedKey getKey() {
    return NamespacedKey.minecraft(this.name().toLowerCase(Locale.ROOT));
  }
}
