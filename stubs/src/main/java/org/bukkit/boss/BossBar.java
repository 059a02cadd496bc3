// Stand-in for the Bukkit API (not the real server): a boss bar shown to players.
package org.bukkit.boss;

import java.util.List;
import org.bukkit.entity.Player;

public interface BossBar {
  void setTitle(String title);
  void setColor(BarColor color);
  void setStyle(BarStyle style);

  /** Progress from 0 to 1; anything else throws IllegalArgumentException. */
  void setProgress(double progress);
  void addFlag(BarFlag flag);
  void removeFlag(BarFlag flag);
  void addPlayer(Player player);
  void removePlayer(Player player);
  void removeAll();
  List<Player> getPlayers();
  boolean isVisible();
  void setVisible(boolean visible);
}
