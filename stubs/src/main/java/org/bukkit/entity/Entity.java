// Stand-in for the Bukkit/Paper API (not the real server): an entity in a world.
package org.bukkit.entity;

import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import io.papermc.paper.threadedregions.scheduler.EntityScheduler;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;

public interface Entity extends CommandSender {
  UUID getUniqueId();
  Location getLocation();
  World getWorld();
  boolean isValid();
  SpawnCategory getSpawnCategory();

  /** Paper: runs tasks on the thread that owns this entity. */
  EntityScheduler getScheduler();
  CompletableFuture<Boolean> teleportAsync(Location location);
}
