// Stand-in for the Bukkit API (not the real server): who holds a permission nobody was granted.
package org.bukkit.permissions;

import java.util.Locale;

public enum PermissionDefault {
  TRUE, FALSE, OP, NOT_OP;

  public boolean getValue(final boolean op) {
    return switch (this) {
      case TRUE -> true;
      case FALSE -> false;
      case OP -> op;
      case NOT_OP -> !op;
    };
  }

  /** Reads plugin.yml values (true, false, op, not op); null if unknown. */
  public static PermissionDefault getByName(final String name) {
    // Only four spellings match here; Bukkit also takes aliases such as yes or !op.
    return switch (name.toLowerCase(Locale.ROOT).replaceAll("[^a-z!]", "")) {
      case "true" -> TRUE;
      case "false" -> FALSE;
      case "op" -> OP;
      case "notop" -> NOT_OP;
      default -> null;
    };
  }
}
