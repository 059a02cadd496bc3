/*
 * PlaceholderAPI expansion that answers each request by turning the requesting player into an
 * online Player or null, resolving the name through the shared PlaceholderValues, and serializing
 * the resulting component as legacy section-coded text.
 */
package xyz.jpenilla.tabtps.folia.placeholder;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

import xyz.jpenilla.tabtps.common.util.Serializers;
import xyz.jpenilla.tabtps.folia.TabTPSFolia;
import xyz.jpenilla.tabtps.lib.net.kyori.adventure.text.Component;
import xyz.jpenilla.tabtps.lib.org.checkerframework.checker.nullness.qual.NonNull;
import xyz.jpenilla.tabtps.lib.org.checkerframework.checker.nullness.qual.Nullable;

/**
 * PlaceholderAPI expansion exposing TabTPS values as {@code %tabtps_<...>%}, serialized as legacy section-coded text.
 */
public final class TabTPSPlaceholders extends PlaceholderExpansion {
  private final TabTPSFolia plugin;
  private final PlaceholderValues values;

  /** @param plugin the running plugin, for service access */
  public TabTPSPlaceholders(final @NonNull TabTPSFolia plugin) {
    this.plugin = plugin;
    this.values = new PlaceholderValues(plugin);
  }

  @Override
  public @NonNull String getIdentifier() {
    return "tabtps";
  }

  @Override
  public @NonNull String getAuthor() {
    // Authors are joined with ", "; an empty author list gives an empty string.
    return String.join(", ", this.plugin.getDescription().getAuthors());
  }

  @Override
  public @NonNull String getVersion() {
    return this.plugin.getDescription().getVersion();
  }

  @Override
  public boolean persist() {
    return true; // keep the expansion registered across PlaceholderAPI reloads
  }

  @Override
  public @Nullable String onRequest(final @Nullable OfflinePlayer offlinePlayer, final @NonNull String params) {
    // An offline or absent player becomes null, so per-user values fall back to server-wide
    // figures and ping reads N/A.
    final Player player = offlinePlayer == null ? null : offlinePlayer.getPlayer();
    final Component value = this.values.resolve(player, params);
    // An unknown key stays null instead of becoming empty text.
    return value == null ? null : Serializers.LEGACY_SECTION.serialize(value);
  }
}
