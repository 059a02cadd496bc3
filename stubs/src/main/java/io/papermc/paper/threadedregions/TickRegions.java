// Stand-in for Folia (not the real server): the data of each tick region.
package io.papermc.paper.threadedregions;

import java.util.concurrent.atomic.AtomicInteger;
import standin.TickStats;

public final class TickRegions {
  private TickRegions() {
  }

  /** Per-region data: counts and the scheduling handle with the region's tick reports. */
  public static final class TickRegionData {
    public final long id;
    private final RegionStats stats = new RegionStats();
    private final TickRegionScheduler.RegionScheduleHandle handle;

    /** Stand-in: the handle reports from the region thread's measured ticks. */
    public TickRegionData(final long id, final TickStats ticks) {
      this.id = id;
      this.handle = new ConcreteRegionTickHandle(ticks);
    }

    public RegionStats getRegionStats() {
      return this.stats;
    }

    public TickRegionScheduler.RegionScheduleHandle getRegionSchedulingHandle() {
      return this.handle;
    }
  }

  public static final class TickRegionSectionData {
  }

  /** Counts written by the region's owner, readable from any thread. */
  public static final class RegionStats {
    private final AtomicInteger entityCount = new AtomicInteger();
    private final AtomicInteger playerCount = new AtomicInteger();
    private final AtomicInteger chunkCount = new AtomicInteger();

    public int getEntityCount() {
      return this.entityCount.get();
    }

    public int getPlayerCount() {
      return this.playerCount.get();
    }

    public int getChunkCount() {
      return this.chunkCount.get();
    }

    /** Stand-in: sets the three counts. */
    public void set(final int chunks, final int players, final int entities) {
      this.chunkCount.setRelease(chunks);
      this.playerCount.setRelease(players);
      this.entityCount.setRelease(entities);
    }
  }

  private static final class ConcreteRegionTickHandle extends TickRegionScheduler.RegionScheduleHandle {
    ConcreteRegionTickHandle(final TickStats ticks) {
      super(ticks);
    }
  }
}
