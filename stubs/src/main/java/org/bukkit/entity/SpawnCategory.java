// Stand-in for the Bukkit API (not the real server): mob spawn categories.
package org.bukkit.entity;

public enum SpawnCategory {
  MONSTER, ANIMAL, WATER_ANIMAL, WATER_AMBIENT, WATER_UNDERGROUND_CREATURE, AMBIENT, AXOLOTL, MISC
}
