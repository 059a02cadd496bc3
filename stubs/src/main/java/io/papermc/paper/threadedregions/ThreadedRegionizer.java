// Stand-in for Folia (not the real server): a world's tick regions, formed by the stand-in from players' loaded chunks.
package io.papermc.paper.threadedregions;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.function.Consumer;
import net.minecraft.world.level.ChunkPos;
import org.bukkit.World;

public final class ThreadedRegionizer<R, S> {
  public final World world;
  private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
  private final Map<Long, ThreadedRegion<R, S>> regionsById = new LinkedHashMap<>();

  /**
   * Takes a Bukkit World; Folia's constructor takes the ServerLevel, region settings and
   * callbacks.
   */
  public ThreadedRegionizer(final World world) {
    this.world = world;
  }

  /** Runs the consumer for each region under the read lock: keep it short, take no other lock. */
  public void computeForAllRegions(final Consumer<? super ThreadedRegion<R, S>> consumer) {
    this.lock.readLock().lock();
    try {
      this.regionsById.values().forEach(consumer);
    } finally {
      this.lock.readLock().unlock();
    }
  }

  /** The region owning the chunk, or null. */
  public ThreadedRegion<R, S> getRegionAtSynchronised(final int chunkX, final int chunkZ) {
    final long key = ChunkPos.asLong(chunkX, chunkZ);
    this.lock.readLock().lock();
    try {
      for (final ThreadedRegion<R, S> region : this.regionsById.values()) {
        if (region.chunks.contains(key)) {
          return region;
        }
      }
      return null;
    } finally {
      this.lock.readLock().unlock();
    }
  }

  /** Stand-in: the lock the host takes to form the regions again. */
  public ReentrantReadWriteLock lock() {
    return this.lock;
  }

  /** Stand-in: the regions (change only under the write lock). */
  public Map<Long, ThreadedRegion<R, S>> regions() {
    return this.regionsById;
  }

  /** A set of chunks ticked together on one thread. */
  public static final class ThreadedRegion<R, S> {
    public final long id;
    public final ThreadedRegionizer<R, S> regioniser;
    private final R data;
    private Set<Long> chunks = Set.of();

    public ThreadedRegion(final long id, final ThreadedRegionizer<R, S> regioniser, final R data) {
      this.id = id;
      this.regioniser = regioniser;
      this.data = data;
    }

    public R getData() {
      return this.data;
    }

    /** Stand-in: replaces the owned chunks (under the write lock). */
    public void setChunks(final Set<Long> chunks) {
      this.chunks = Set.copyOf(chunks);
    }

    /** Stand-in: the owned chunk keys (x low, z high). */
    public Set<Long> chunks() {
      return this.chunks;
    }

    /** The median owned chunk by (z, x), or null without chunks. */
    public ChunkPos getCenterChunk() {
      this.regioniser.lock.readLock().lock();
      try {
        if (this.chunks.isEmpty()) {
          return null;
        }
        final List<ChunkPos> sorted = new ArrayList<>();
        this.chunks.forEach(key -> sorted.add(new ChunkPos((int) (long) key, (int) (key >>> 32))));
        sorted.sort(Comparator.<ChunkPos>comparingInt(pos -> pos.z).thenComparingInt(pos -> pos.x));
        return sorted.get(sorted.size() / 2);
      } finally {
        this.regioniser.lock.readLock().unlock();
      }
    }
  }
}
