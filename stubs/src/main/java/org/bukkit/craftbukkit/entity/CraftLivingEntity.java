// Stand-in for CraftBukkit (not the real server): a summoned mob with its spawn category.
package org.bukkit.craftbukkit.entity;

import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.craftbukkit.CraftServer;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.SpawnCategory;

/**
 * getName returns just the type string passed in and ignores custom names, unlike Bukkit, where a
 * named entity gives its custom name.
 */
public class CraftLivingEntity extends CraftEntity implements LivingEntity {
  private final String type;
  private final SpawnCategory category;
  private volatile boolean removeWhenFarAway = true;

  public CraftLivingEntity(final CraftServer server, final UUID uuid, final Location location, final String type,
                           final SpawnCategory category) {
    super(server, uuid, location);
    this.type = type;
    this.category = category;
  }

  @Override
  public String getName() {
    return this.type;
  }

  @Override
  public SpawnCategory getSpawnCategory() {
    return this.category;
  }

  @Override
  public boolean getRemoveWhenFarAway() {
    return this.removeWhenFarAway;
  }

  @Override
  public void setRemoveWhenFarAway(final boolean remove) {
    this.removeWhenFarAway = remove;
  }
}
