// Stand-in for the Bukkit API (not the real server): boss bar Color values.
package org.bukkit.boss;

public enum BarColor {
  PINK, BLUE, RED, GREEN, YELLOW, PURPLE, WHITE
}
