/*
 * Once a second, counts each world's mobs per spawn category and computes a mob cap for each
 * category, then publishes the results as a new map. The cap is the category's spawn limit, scaled
 * by the number of chunks around non-spectator players. Readers only copy from or look up in the
 * current snapshot, so they never see a partly built map. Until start runs and the first update
 * finishes, worlds() is empty and world() returns null.
 */
package xyz.jpenilla.tabtps.folia.service;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.SpawnCategory;
import org.bukkit.plugin.Plugin;

import xyz.jpenilla.tabtps.common.User;
import xyz.jpenilla.tabtps.common.service.MobCapService;
import xyz.jpenilla.tabtps.lib.org.checkerframework.checker.nullness.qual.NonNull;
import xyz.jpenilla.tabtps.lib.org.checkerframework.checker.nullness.qual.Nullable;

@SuppressWarnings({"deprecation", "UnstableApiUsage"})
public final class BukkitMobCapService implements MobCapService {
  private static final int MAGIC_SPAWN_RADIUS = 8;
  // 17 × 17 = 289 chunks, the square around a single player.
  private static final int CHUNK_AREA = ((MAGIC_SPAWN_RADIUS * 2) + 1) * ((MAGIC_SPAWN_RADIUS * 2) + 1);
  // Insertion order fixes the order of categories in each WorldMobCaps; the values are the names
  // reported for them.
  private static final Map<SpawnCategory, String> CATEGORIES = new LinkedHashMap<>();

  static {
    CATEGORIES.put(SpawnCategory.MONSTER, "monster");
    CATEGORIES.put(SpawnCategory.ANIMAL, "creature");
    CATEGORIES.put(SpawnCategory.AMBIENT, "ambient");
    CATEGORIES.put(SpawnCategory.AXOLOTL, "axolotls");
    CATEGORIES.put(SpawnCategory.WATER_UNDERGROUND_CREATURE, "underground_water_creature");
    CATEGORIES.put(SpawnCategory.WATER_ANIMAL, "water_creature");
    CATEGORIES.put(SpawnCategory.WATER_AMBIENT, "water_ambient");
  }

  // Replaced as a whole after each update and never modified after publishing.
  private volatile Map<UUID, WorldMobCaps> snapshot = Collections.emptyMap();

  public void start(final @NonNull Plugin plugin) {
    Bukkit.getScheduler().runTaskTimer(plugin, this::update, 0L, 20L);
  }

  @SuppressWarnings("deprecation") // entity.getRemoveWhenFarAway
  private void update() {
    final Map<UUID, WorldMobCaps> worlds = new LinkedHashMap<>();
    for (final World world : Bukkit.getWorlds()) {
      final int chunks = spawnableChunks(world);

      final Map<SpawnCategory, Integer> counts = new EnumMap<>(SpawnCategory.class);
      for (final LivingEntity entity : world.getLivingEntities()) {
        // Players and entities that stay when far away are not counted toward caps.
        if (entity instanceof Player || !entity.getRemoveWhenFarAway()) {
          continue;
        }
        counts.merge(entity.getSpawnCategory(), 1, Integer::sum);
      }

      final List<Category> categories = new ArrayList<>();
      CATEGORIES.forEach((category, name) -> {
        final int limit = world.getSpawnLimit(category);
        categories.add(new Category(
          name, counts.getOrDefault(category, 0),
          Math.max(0, limit) * chunks / CHUNK_AREA
        ));
      });

      worlds.put(world.getUID(), new WorldMobCaps(world.getName(), categories));
    }
    this.snapshot = worlds;
  }

  private static int spawnableChunks(final @NonNull World world) {
    final Set<Long> chunks = new HashSet<>();
    for (final Player player : world.getPlayers()) {
      if (player.getGameMode() == GameMode.SPECTATOR) {
        continue;
      }
      final Location location = player.getLocation();
      // The shift divides by 16 rounding down, so block -1 falls in chunk -1.
      final int chunkX = location.getBlockX() >> 4;
      final int chunkZ = location.getBlockZ() >> 4;
      for (int x = -MAGIC_SPAWN_RADIUS; x <= MAGIC_SPAWN_RADIUS; x++) {
        for (int z = -MAGIC_SPAWN_RADIUS; z <= MAGIC_SPAWN_RADIUS; z++) {
          // Puts x in the high 32 bits and masked z in the low 32 bits, so chunks shared by nearby
          // players count once.
          chunks.add(((long) (chunkX + x) << 32) | ((chunkZ + z) & 0xFFFFFFFFL));
        }
      }
    }
    return chunks.size();
  }

  @Override
  public @NonNull List<WorldMobCaps> worlds() {
    // Returns a copy, so callers can change it without touching the snapshot.
    return new ArrayList<>(this.snapshot.values());
  }

  @Override
  public @Nullable WorldMobCaps world(final @NonNull User<?> user) {
    return user.base() instanceof Player player ? this.snapshot.get(player.getWorld().getUID()) : null;
  }
}
