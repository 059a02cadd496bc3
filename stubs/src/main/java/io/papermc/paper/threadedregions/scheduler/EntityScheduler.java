// Stand-in for the Paper API (not the real server): tasks that follow an entity (run by its owning thread).
package io.papermc.paper.threadedregions.scheduler;

import java.util.function.Consumer;
import org.bukkit.plugin.Plugin;

/** Null once the entity is removed; its tasks then stop and their retired callback runs. */
public interface EntityScheduler {
  /**
   * Only run and runAtFixedRate here; Paper's also has execute and runDelayed.
   */
  ScheduledTask run(Plugin plugin, Consumer<ScheduledTask> task, Runnable retired);
  ScheduledTask runAtFixedRate(Plugin plugin, Consumer<ScheduledTask> task, Runnable retired, long initialDelayTicks, long periodTicks);
}
