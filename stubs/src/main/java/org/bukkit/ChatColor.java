// Stand-in for the Bukkit API (not the real server): legacy colour codes.
package org.bukkit;

public enum ChatColor {
  /**
   * Only RED here; Bukkit's ChatColor has every colour and format code.
   */
  RED;

  /** Removes every colour code from the text. */
  public static String stripColor(final String input) {
    return input == null ? null : input.replaceAll("(?i)\u00A7[0-9A-FK-ORX]", "");
  }

  @Override
  public String toString() {
    return "\u00A7c";
  }
}
