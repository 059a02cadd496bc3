/*
 * Gives per-region statistics on Folia by reaching server internals through reflection. The
 * constructor resolves every class, method and field once, and create turns any failure into null
 * so the caller can fall back. regions walks each world's regionizer: it collects region objects
 * under the regionizer's lock, then reads each one's centre, counts and 5-second TPS, MSPT and
 * utilisation. The lowest, median and highest TPS sort the values of a fresh walk, and msptAt
 * reads the one region that owns a chunk.
 */
package xyz.jpenilla.tabtps.folia.service;

import java.lang.reflect.Field;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;

import xyz.jpenilla.tabtps.common.User;
import xyz.jpenilla.tabtps.common.service.RegionStatsService;
import xyz.jpenilla.tabtps.lib.org.checkerframework.checker.nullness.qual.NonNull;
import xyz.jpenilla.tabtps.lib.org.checkerframework.checker.nullness.qual.Nullable;

/**
 * Reads Folia's own tick regions through the server's internals, by reflection.
 *
 * <p>Each region's figures come from its 5 s tick report, as Folia's {@code /tps} reads them.
 * Regions are collected first and read after the iteration, so no region lock is nested.</p>
 */
public final class FoliaRegionStatsService implements RegionStatsService {
  /**
   * TPS of a region without tick data, and of a server without regions.
   */
  private static final double IDLE_TPS = 20.0D;

  /**
   * Resolved once in the constructor and afterwards only invoked; a service exists only if every
   * member below resolved.
   */
  private final Method getHandle; // CraftWorld.getHandle()
  private final Field regioniser; // ServerLevel.regioniser
  private final Method computeForAllRegions; // ThreadedRegionizer.computeForAllRegions(Consumer)
  private final Method getRegionAt; // ThreadedRegionizer.getRegionAtSynchronised(int, int)
  private final Method getCenterChunk; // ThreadedRegion.getCenterChunk()
  private final Method getData; // ThreadedRegion.getData()
  private final Member chunkX; // ChunkPos.x() or ChunkPos.x
  private final Member chunkZ; // ChunkPos.z() or ChunkPos.z
  private final Method getRegionStats; // TickRegionData.getRegionStats()
  private final Method getSchedulingHandle; // TickRegionData.getRegionSchedulingHandle()
  private final Method getChunkCount; // RegionStats.getChunkCount()
  private final Method getPlayerCount; // RegionStats.getPlayerCount()
  private final Method getEntityCount; // RegionStats.getEntityCount()
  private final Method getTickReport5s; // RegionScheduleHandle.getTickReport5s(long)
  private final Method tpsData; // TickReportData.tpsData()
  private final Method timePerTickData; // TickReportData.timePerTickData()
  private final Method utilisation; // TickReportData.utilisation()
  private final Method segmentAll; // SegmentedAverage.segmentAll()
  private final Method average; // SegmentData.average()

  /**
   * Any missing class or member throws here, and create() then yields null.
   */
  private FoliaRegionStatsService() throws ReflectiveOperationException {
    // Package prefix shared by the threaded-region classes.
    final String regions = "io.papermc.paper.threadedregions.";
    this.getHandle = Class.forName("org.bukkit.craftbukkit.CraftWorld").getMethod("getHandle");
    // getField sees only public fields, so a non-public regioniser makes the constructor throw.
    this.regioniser = Class.forName("net.minecraft.server.level.ServerLevel").getField("regioniser");

    final Class<?> regionizer = Class.forName(regions + "ThreadedRegionizer");
    this.computeForAllRegions = regionizer.getMethod("computeForAllRegions", Consumer.class);
    this.getRegionAt = regionizer.getMethod("getRegionAtSynchronised", int.class, int.class);
    final Class<?> region = Class.forName(regions + "ThreadedRegionizer$ThreadedRegion");
    this.getCenterChunk = region.getMethod("getCenterChunk");
    this.getData = region.getMethod("getData");

    final Class<?> chunkPos = Class.forName("net.minecraft.world.level.ChunkPos");
    // Either a Method or a Field; readInt reads whichever intMember returned.
    this.chunkX = intMember(chunkPos, "x");
    this.chunkZ = intMember(chunkPos, "z");

    final Class<?> data = Class.forName(regions + "TickRegions$TickRegionData");
    this.getRegionStats = data.getMethod("getRegionStats");
    this.getSchedulingHandle = data.getMethod("getRegionSchedulingHandle");
    final Class<?> stats = Class.forName(regions + "TickRegions$RegionStats");
    this.getChunkCount = stats.getMethod("getChunkCount");
    this.getPlayerCount = stats.getMethod("getPlayerCount");
    this.getEntityCount = stats.getMethod("getEntityCount");

    this.getTickReport5s = Class.forName(regions + "TickRegionScheduler$RegionScheduleHandle")
      .getMethod("getTickReport5s", long.class);
    // TickData's package differs between Folia versions, so its records are reached through the
    // declared return types.
    final Class<?> report = this.getTickReport5s.getReturnType();
    this.tpsData = report.getMethod("tpsData");
    this.timePerTickData = report.getMethod("timePerTickData");
    this.utilisation = report.getMethod("utilisation");
    // Chained the same way: tpsData's return type gives the averaging type, and segmentAll's
    // return type gives the type holding average.
    this.segmentAll = this.tpsData.getReturnType().getMethod("segmentAll");
    this.average = this.segmentAll.getReturnType().getMethod("average");
  }

  /**
   * Resolves the server internals.
   *
   * @return the service, or null when the internals are missing (not Folia)
   */
  public static @Nullable FoliaRegionStatsService create() {
    try {
      return new FoliaRegionStatsService();
    } catch (final ReflectiveOperationException | RuntimeException | LinkageError ignored) {
      return null;
    }
  }

  @Override
  public @NonNull List<Region> regions() {
    // One timestamp for every region, so all reports are read against the same moment.
    final long now = System.nanoTime();
    final List<Region> result = new ArrayList<>();
    try {
      for (final World world : Bukkit.getWorlds()) {
        final List<Object> found = new ArrayList<>();
        // The consumer runs under the regionizer's read lock, so it only collects.
        final Consumer<Object> collect = found::add;
        this.computeForAllRegions.invoke(this.regioniser(world), collect);
        for (final Object region : found) {
          result.add(this.region(world.getName(), region, now));
        }
      }
    } catch (final ReflectiveOperationException e) {
      // Reflection failures are rethrown unchecked, because the interface method declares no
      // checked exception.
      throw new IllegalStateException("Failed to read the tick regions", e);
    }
    return result;
  }

  @Override
  public double lowestRegionTps() {
    final double[] tps = this.sortedTps();
    // Sorted ascending, so index 0 is the lowest; with no regions the idle value is returned.
    return tps.length == 0 ? IDLE_TPS : tps[0];
  }

  /**
   * The middle of the sorted region TPS values; for an even count, the mean of the middle two.
   */
  @Override
  public double medianRegionTps() {
    final double[] tps = this.sortedTps();
    if (tps.length == 0) {
      return IDLE_TPS;
    }
    final int middle = tps.length / 2;
    // E.g. sorted 12, 18, 19, 20 gives middle 2 and (18 + 19) / 2 = 18.5; for 12, 18, 20 it is
    // tps[1] = 18.
    return tps.length % 2 == 1 ? tps[middle] : (tps[middle - 1] + tps[middle]) / 2.0D;
  }

  @Override
  public double highestRegionTps() {
    final double[] tps = this.sortedTps();
    return tps.length == 0 ? IDLE_TPS : tps[tps.length - 1];
  }

  /**
   * Starts an asynchronous teleport to y 64 at the middle of the given block.
   */
  @Override
  public boolean teleport(final @NonNull User<?> user, final @NonNull String world, final int blockX, final int blockZ) {
    final World target = Bukkit.getWorld(world);
    // Nothing happens and false comes back when the user is not a Bukkit player or no world has
    // that name.
    if (!(user.base() instanceof Player player) || target == null) {
      return false;
    }
    // True means the teleport was started, not that the player has arrived.
    player.teleportAsync(new Location(target, blockX + 0.5D, 64.0D, blockZ + 0.5D));
    return true;
  }

  /**
   * MSPT of the region that owns a chunk, over its last 5 seconds.
   *
   * @param world  the world
   * @param chunkX chunk X
   * @param chunkZ chunk Z
   * @return the region's MSPT (0 without tick data), or -1 when no region owns the chunk
   */
  public double msptAt(final @NonNull World world, final int chunkX, final int chunkZ) {
    try {
      final Object region = this.getRegionAt.invoke(this.regioniser(world), chunkX, chunkZ);
      // -1 marks a chunk that no region owns, unlike a region without tick data, which gives 0.
      return region == null ? -1.0D : this.figures(this.getData.invoke(region), System.nanoTime())[1];
    } catch (final ReflectiveOperationException e) {
      throw new IllegalStateException("Failed to read the tick region", e);
    }
  }

  private double @NonNull [] sortedTps() {
    // Each call walks every region again through regions(), so reading lowest, median and highest
    // takes three walks.
    return this.regions().stream().mapToDouble(Region::tps).sorted().toArray();
  }

  private @NonNull Object regioniser(final @NonNull World world) throws ReflectiveOperationException {
    // Goes from the Bukkit world to the server-level handle, then reads its regioniser field.
    return this.regioniser.get(this.getHandle.invoke(world));
  }

  private @NonNull Region region(final @NonNull String world, final @NonNull Object region, final long now) throws ReflectiveOperationException {
    // Null when the region owns no chunks.
    final Object center = this.getCenterChunk.invoke(region);
    final Object data = this.getData.invoke(region);
    final Object stats = this.getRegionStats.invoke(data);
    final double[] figures = this.figures(data, now);
    return new Region(
      world,
      center != null,
      center == null ? 0 : readInt(this.chunkX, center) << 4,
      center == null ? 0 : readInt(this.chunkZ, center) << 4,
      figures[0],
      figures[1],
      figures[2],
      (int) this.getChunkCount.invoke(stats),
      (int) this.getPlayerCount.invoke(stats),
      (int) this.getEntityCount.invoke(stats)
    );
  }

  /**
   * TPS, MSPT and utilisation from the region's 5 s tick report. Without a report (no data yet,
   * or a retired handle) this is 20 TPS, 0 MSPT and 0 utilisation, as Folia's /tps shows it.
   */
  private double @NonNull [] figures(final @NonNull Object data, final long now) throws ReflectiveOperationException {
    final Object handle = this.getSchedulingHandle.invoke(data);
    // A missing handle is treated like a missing report and gives the idle figures.
    final Object report = handle == null ? null : this.getTickReport5s.invoke(handle, now);
    if (report == null) {
      return new double[] {IDLE_TPS, 0.0D, 0.0D};
    }
    return new double[] {
      this.average(this.tpsData.invoke(report)),
      this.average(this.timePerTickData.invoke(report)) / 1.0E6D,
      (double) this.utilisation.invoke(report)
    };
  }

  private double average(final @NonNull Object segmentedAverage) throws ReflectiveOperationException {
    // Takes the data over all segments of the average, then reads its average.
    return (double) this.average.invoke(this.segmentAll.invoke(segmentedAverage));
  }

  /**
   * The accessor method (newer ChunkPos) or else the public field (1.21.x).
   */
  private static @NonNull Member intMember(final @NonNull Class<?> type, final @NonNull String name) throws NoSuchFieldException {
    try {
      // Tries the accessor method first and falls back to the public field; if neither exists,
      // NoSuchFieldException propagates to the constructor.
      return type.getMethod(name);
    } catch (final NoSuchMethodException e) {
      return type.getField(name);
    }
  }

  private static int readInt(final @NonNull Member member, final @NonNull Object target) throws ReflectiveOperationException {
    return member instanceof Method method ? (int) method.invoke(target) : ((Field) member).getInt(target);
  }
}
