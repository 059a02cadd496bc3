// Stand-in for the Paper API (not the real server): tasks on the global region (Paper: the main thread).
package io.papermc.paper.threadedregions.scheduler;

import java.util.function.Consumer;
import org.bukkit.plugin.Plugin;

/**
 * Lacks runDelayed and runAtFixedRate, which Paper's has.
 */
public interface GlobalRegionScheduler {
  void execute(Plugin plugin, Runnable run);
  ScheduledTask run(Plugin plugin, Consumer<ScheduledTask> task);
  void cancelTasks(Plugin plugin);
}
