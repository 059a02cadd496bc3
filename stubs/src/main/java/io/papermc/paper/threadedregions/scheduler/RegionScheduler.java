// Stand-in for the Paper API (not the real server): tasks on the region owning a chunk (Paper: the main thread).
package io.papermc.paper.threadedregions.scheduler;

import java.util.function.Consumer;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.plugin.Plugin;

/**
 * Only run here; Paper's also has execute, runDelayed and runAtFixedRate.
 */
public interface RegionScheduler {
  ScheduledTask run(Plugin plugin, World world, int chunkX, int chunkZ, Consumer<ScheduledTask> task);

  default ScheduledTask run(final Plugin plugin, final Location location, final Consumer<ScheduledTask> task) {
    return this.run(plugin, location.getWorld(), location.getBlockX() >> 4, location.getBlockZ() >> 4, task);
  }
}
