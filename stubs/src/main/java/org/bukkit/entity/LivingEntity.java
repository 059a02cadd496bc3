// Stand-in for the Bukkit API (not the real server): a living entity.
package org.bukkit.entity;

public interface LivingEntity extends Entity {
  boolean getRemoveWhenFarAway();
  void setRemoveWhenFarAway(boolean remove);
}
