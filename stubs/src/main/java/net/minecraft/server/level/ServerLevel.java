// Stand-in for Minecraft internals (not the real server): a world's internal level; Folia's regioniser lives here.
package net.minecraft.server.level;

import io.papermc.paper.threadedregions.ThreadedRegionizer;
import io.papermc.paper.threadedregions.TickRegions;
import org.bukkit.World;

public final class ServerLevel {
  /** Folia: this world's tick regions (null in Paper mode, where the class is not even visible to plug-ins). */
  public final ThreadedRegionizer<TickRegions.TickRegionData, TickRegions.TickRegionSectionData> regioniser;
  private final World world;

  public ServerLevel(final World world,
                     final ThreadedRegionizer<TickRegions.TickRegionData, TickRegions.TickRegionSectionData> regioniser) {
    this.world = world;
    this.regioniser = regioniser;
  }

  public World getWorld() {
    return this.world;
  }
}
