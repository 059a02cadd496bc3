// Stand-in for CraftBukkit (not the real server): an entity's position, scheduler and sender basics.
package org.bukkit.craftbukkit.entity;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import io.papermc.paper.threadedregions.scheduler.EntityScheduler;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.craftbukkit.CraftServer;
import org.bukkit.entity.Entity;
import standin.EntitySchedulerImpl;
import standin.TickThread;

public abstract class CraftEntity implements Entity {
  protected final CraftServer server;
  private final UUID uuid;
  private final EntitySchedulerImpl scheduler = new EntitySchedulerImpl();
  private volatile Location location;
  private volatile boolean valid = true;

  protected CraftEntity(final CraftServer server, final UUID uuid, final Location location) {
    this.server = server;
    this.uuid = uuid;
    this.location = location.clone();
  }

  @Override
  public UUID getUniqueId() {
    return this.uuid;
  }

  @Override
  public Location getLocation() {
    return this.location.clone();
  }

  /** Moves the entity at once (the host's {@code tp}). */
  public void setLocation(final Location location) {
    this.location = location.clone();
  }

  @Override
  public World getWorld() {
    return this.location.getWorld();
  }

  @Override
  public boolean isValid() {
    return this.valid;
  }

  @Override
  public EntityScheduler getScheduler() {
    return this.scheduler;
  }

  /** One tick of the thread owning this entity runs its scheduler. */
  public void tickScheduler() {
    this.scheduler.tick();
  }

  /** Removes the entity: its scheduled tasks retire. */
  public void remove() {
    this.valid = false;
    this.scheduler.retire();
  }

  /** Moves the entity on its owning thread; completes with true once moved. */
  @Override
  public CompletableFuture<Boolean> teleportAsync(final Location target) {
    final CompletableFuture<Boolean> future = new CompletableFuture<>();
    final TickThread owner = this.server.ticking().owner(this);
    (owner == null ? this.server.ticking().global() : owner).execute(() -> {
      if (!this.valid) {
        future.complete(false);
        return;
      }
      this.setLocation(target);
      this.server.ticking().refresh();
      future.complete(true);
    });
    return future;
  }

  @Override
  public void sendMessage(final String message) {
  }

  @Override
  public Server getServer() {
    return this.server;
  }

  @Override
  public boolean isPermissionSet(final String name) {
    return false;
  }

  @Override
  public boolean hasPermission(final String name) {
    return this.server.hasPermission(Map.of(), this.isOp(), name);
  }

  @Override
  public boolean isOp() {
    return false;
  }
}
