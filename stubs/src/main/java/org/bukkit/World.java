// Stand-in for the Bukkit API (not the real server): a world.
package org.bukkit;

import java.util.List;
import java.util.UUID;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.SpawnCategory;

public interface World {
  String getName();
  UUID getUID();
  List<Player> getPlayers();
  List<LivingEntity> getLivingEntities();

  /** Vanilla limits; throws IllegalArgumentException for {@link SpawnCategory#MISC}. */
  int getSpawnLimit(SpawnCategory category);
}
