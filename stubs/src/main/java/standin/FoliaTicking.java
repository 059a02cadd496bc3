// Stand-in server host (not the real server): Folia mode: tick regions formed from the chunks players keep loaded.
package standin;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import io.papermc.paper.threadedregions.ThreadedRegionizer;
import io.papermc.paper.threadedregions.ThreadedRegionizer.ThreadedRegion;
import io.papermc.paper.threadedregions.TickRegions.TickRegionData;
import io.papermc.paper.threadedregions.TickRegions.TickRegionSectionData;
import net.minecraft.world.level.ChunkPos;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.craftbukkit.CraftServer;
import org.bukkit.craftbukkit.CraftWorld;
import org.bukkit.craftbukkit.entity.CraftEntity;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

/**
 * Each player keeps the chunks within {@link #VIEW} of its own loaded; players whose squares touch
 * or overlap share a region. Each region ticks its entities' schedulers and its region tasks on
 * its own thread, and that thread's measured ticks are the region's figures. Each region formed
 * again keeps the thread (and history) of the old region it shares the most chunks with; old
 * regions that no new one takes are retired.
 * The global thread forms the regions again every tick and runs console commands and global tasks.
 */
public final class FoliaTicking implements Ticking {
  private static final int VIEW = 4;
  private final CraftServer server;
  private final TickThread global;
  private final Map<ThreadedRegion<TickRegionData, TickRegionSectionData>, TickThread> threads = new ConcurrentHashMap<>();
  private final AtomicLong ids = new AtomicLong();
  private volatile boolean running;

  public FoliaTicking(final CraftServer server) {
    this.server = server;
    this.global = new TickThread("Region Scheduler Thread #global", server.getLogger(), this::refresh);
  }

  private static ThreadedRegionizer<TickRegionData, TickRegionSectionData> regioniser(final World world) {
    return ((CraftWorld) world).getHandle().regioniser;
  }

  @Override
  public TickThread global() {
    return this.global;
  }

  @Override
  public TickThread owner(final World world, final int chunkX, final int chunkZ) {
    final ThreadedRegion<TickRegionData, TickRegionSectionData> region = world == null ? null
      : regioniser(world).getRegionAtSynchronised(chunkX, chunkZ);
    return region == null ? null : this.threads.get(region);
  }

  @Override
  public TickThread owner(final Entity entity) {
    final Location location = entity.getLocation();
    return this.owner(location.getWorld(), location.getBlockX() >> 4, location.getBlockZ() >> 4);
  }

  @Override
  public List<TickThread> threads() {
    final List<TickThread> list = new ArrayList<>();
    list.add(this.global);
    list.addAll(this.threads.values());
    return list;
  }

  @Override
  public void start() {
    this.running = true;
    this.global.start();
  }

  @Override
  public void stop() {
    // Waits for the threads without the lock: the global thread's refresh takes it.
    synchronized (this) {
      this.running = false;
    }
    this.global.shutdown();
    this.threads.values().forEach(TickThread::shutdown);
  }

  /** Forms every world's regions again from where the players stand. */
  @Override
  public synchronized void refresh() {
    if (!this.running) {
      return;
    }
    for (final World world : this.server.getWorlds()) {
      this.refresh(world, regioniser(world));
    }
  }

  /**
   * Regions are rebuilt from scratch on every global tick, from the players' squares alone.
   * Folia's regioniser instead merges and splits regions as chunks load and unload, and it works
   * in sections of several chunks.
   */
  private void refresh(final World world, final ThreadedRegionizer<TickRegionData, TickRegionSectionData> regioniser) {
    final List<List<Player>> groups = groups(world.getPlayers());
    final List<TickThread> retired = new ArrayList<>();
    regioniser.lock().writeLock().lock();
    try {
      final Map<Long, ThreadedRegion<TickRegionData, TickRegionSectionData>> old = new LinkedHashMap<>(regioniser.regions());
      regioniser.regions().clear();
      for (final List<Player> group : groups) {
        final Set<Long> chunks = chunks(group);
        ThreadedRegion<TickRegionData, TickRegionSectionData> region = null;
        int best = 0;
        for (final ThreadedRegion<TickRegionData, TickRegionSectionData> candidate : old.values()) {
          final Set<Long> shared = new HashSet<>(candidate.chunks());
          shared.retainAll(chunks);
          if (shared.size() > best) {
            best = shared.size();
            region = candidate;
          }
        }
        if (region == null) {
          region = this.create(regioniser);
        } else {
          old.remove(region.id);
        }
        region.setChunks(chunks);
        regioniser.regions().put(region.id, region);
      }
      for (final ThreadedRegion<TickRegionData, TickRegionSectionData> gone : old.values()) {
        retired.add(this.threads.remove(gone));
      }
    } finally {
      regioniser.lock().writeLock().unlock();
    }
    retired.forEach(thread -> thread.retire(this.global));
  }

  private ThreadedRegion<TickRegionData, TickRegionSectionData> create(
    final ThreadedRegionizer<TickRegionData, TickRegionSectionData> regioniser) {
    final long id = this.ids.incrementAndGet();
    final List<ThreadedRegion<TickRegionData, TickRegionSectionData>> holder = new ArrayList<>();
    // Each region gets a thread of its own here. Folia ticks its regions on a fixed pool of
    // scheduler threads, so a Folia region is not bound to one thread.
    final TickThread thread = new TickThread("Region Scheduler Thread #" + id, this.server.getLogger(), () -> this.tick(holder.get(0)));
    final ThreadedRegion<TickRegionData, TickRegionSectionData> region =
      new ThreadedRegion<>(id, regioniser, new TickRegionData(id, thread.stats()));
    holder.add(region);
    this.threads.put(region, thread);
    thread.start();
    return region;
  }

  /** One tick of a region: the schedulers of the entities in its chunks, then its counts. */
  private void tick(final ThreadedRegion<TickRegionData, TickRegionSectionData> region) {
    final World world = region.regioniser.world;
    int players = 0;
    int entities = 0;
    for (final CraftEntity entity : this.server.entities()) {
      final Location location = entity.getLocation();
      if (location.getWorld() == world
        && region.chunks().contains(ChunkPos.asLong(location.getBlockX() >> 4, location.getBlockZ() >> 4))) {
        // Only the entities' schedulers run here, while a Folia region tick also ticks its chunks
        // and the entities themselves.
        entity.tickScheduler();
        entities++;
        players += entity instanceof Player ? 1 : 0;
      }
    }
    region.getData().getRegionStats().set(region.chunks().size(), players, entities);
  }

  /** Players whose loaded squares touch or overlap end up in one group (sorted by name). */
  private static List<List<Player>> groups(final List<Player> players) {
    final List<Player> sorted = new ArrayList<>(players);
    sorted.sort((a, b) -> a.getName().compareToIgnoreCase(b.getName()));
    final int[] parent = new int[sorted.size()];
    for (int i = 0; i < parent.length; i++) {
      parent[i] = i;
    }
    for (int i = 0; i < sorted.size(); i++) {
      for (int j = i + 1; j < sorted.size(); j++) {
        final Location a = sorted.get(i).getLocation();
        final Location b = sorted.get(j).getLocation();
        if (Math.abs((a.getBlockX() >> 4) - (b.getBlockX() >> 4)) <= 2 * VIEW + 1
          && Math.abs((a.getBlockZ() >> 4) - (b.getBlockZ() >> 4)) <= 2 * VIEW + 1) {
          parent[root(parent, j)] = root(parent, i);
        }
      }
    }
    final Map<Integer, List<Player>> groups = new LinkedHashMap<>();
    for (int i = 0; i < sorted.size(); i++) {
      groups.computeIfAbsent(root(parent, i), key -> new ArrayList<>()).add(sorted.get(i));
    }
    return new ArrayList<>(groups.values());
  }

  private static int root(final int[] parent, final int index) {
    int node = index;
    while (parent[node] != node) {
      node = parent[node];
    }
    return node;
  }

  /** The chunks a group keeps loaded. */
  private static Set<Long> chunks(final List<Player> group) {
    final Set<Long> chunks = new HashSet<>();
    for (final Player player : group) {
      final int chunkX = player.getLocation().getBlockX() >> 4;
      final int chunkZ = player.getLocation().getBlockZ() >> 4;
      for (int x = -VIEW; x <= VIEW; x++) {
        for (int z = -VIEW; z <= VIEW; z++) {
          chunks.add(ChunkPos.asLong(chunkX + x, chunkZ + z));
        }
      }
    }
    return chunks;
  }
}
