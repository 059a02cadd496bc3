// Stand-in for PlaceholderAPI (not the real plug-in): a set of placeholders under one identifier.
package me.clip.placeholderapi.expansion;

import me.clip.placeholderapi.PlaceholderAPI;
import org.bukkit.OfflinePlayer;

public abstract class PlaceholderExpansion {
  public abstract String getIdentifier();

  public abstract String getAuthor();

  public abstract String getVersion();

  /** True keeps the expansion across PlaceholderAPI reloads. */
  public boolean persist() {
    return false;
  }

  /** The value of {@code %identifier_params%}, or null when unknown. */
  public String onRequest(final OfflinePlayer player, final String params) {
    // Always null here; PlaceholderAPI's default forwards to onPlaceholderRequest.
    return null;
  }

  public boolean register() {
    return PlaceholderAPI.registerExpansion(this);
  }
}
