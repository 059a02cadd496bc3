// Stand-in for the Bukkit/Paper API (not the real server): an online player.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.plugin.Plugin;

public interface Player extends HumanEntity, OfflinePlayer {
  String getDisplayName();

  /** The client's language as sent by vanilla, e.g. {@code en_us}. */
  String getLocale();

  /** Estimated ping in milliseconds. */
  int getPing();
  void setPlayerListHeader(String header);
  void setPlayerListFooter(String footer);
  void setPlayerListHeaderFooter(String header, String footer);
  void playSound(Location location, String sound, float volume, float pitch);
  void sendPluginMessage(Plugin source, String channel, byte[] message);
  boolean performCommand(String command);
  boolean canSee(Player player);
}
