// Stand-in for CraftBukkit (not the real server): a flat, empty world holding players and summoned mobs.
package org.bukkit.craftbukkit;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import io.papermc.paper.threadedregions.ThreadedRegionizer;
import net.minecraft.server.level.ServerLevel;
import org.bukkit.World;
import org.bukkit.craftbukkit.entity.CraftLivingEntity;
import org.bukkit.craftbukkit.entity.CraftPlayer;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.SpawnCategory;

public final class CraftWorld implements World {
  private final CraftServer server;
  private final String name;
  private final UUID uid;
  private final List<CraftLivingEntity> mobs = new CopyOnWriteArrayList<>();
  private final ServerLevel handle;

  public CraftWorld(final CraftServer server, final String name) {
    this.server = server;
    this.name = name;
    // Derived from the name, so it is the same on every run, where a real world keeps a random
    // UUID saved with it.
    this.uid = UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8));
    this.handle = new ServerLevel(this, server.isFolia() ? new ThreadedRegionizer<>(this) : null);
  }

  /** The internal level (Folia keeps its regioniser there). */
  public ServerLevel getHandle() {
    return this.handle;
  }

  @Override
  public String getName() {
    return this.name;
  }

  @Override
  public UUID getUID() {
    return this.uid;
  }

  @Override
  public List<Player> getPlayers() {
    final List<Player> players = new ArrayList<>();
    for (final CraftPlayer player : this.server.getOnlinePlayers()) {
      if (player.getWorld() == this) {
        players.add(player);
      }
    }
    return players;
  }

  /** Players and the mobs summoned here. */
  @Override
  public List<LivingEntity> getLivingEntities() {
    final List<LivingEntity> entities = new ArrayList<>(this.getPlayers());
    entities.addAll(this.mobs);
    return entities;
  }

  public List<CraftLivingEntity> mobs() {
    return this.mobs;
  }

  public void addMob(final CraftLivingEntity mob) {
    this.mobs.add(mob);
  }

  /** Vanilla's spawn limits. */
  @Override
  public int getSpawnLimit(final SpawnCategory category) {
    // Fixed at the bukkit.yml defaults here, where a real world takes its limits from
    // configuration.
    return switch (category) {
      case MONSTER -> 70;
      case ANIMAL -> 10;
      case AMBIENT -> 15;
      case AXOLOTL, WATER_UNDERGROUND_CREATURE, WATER_ANIMAL -> 5;
      case WATER_AMBIENT -> 20;
      case MISC -> throw new IllegalArgumentException("SpawnCategory." + category + " does not have a spawn limit.");
    };
  }
}
