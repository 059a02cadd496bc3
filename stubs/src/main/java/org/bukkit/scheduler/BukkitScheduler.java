// Stand-in for the Bukkit API (not the real server): main-thread tasks (Folia: every method throws).
package org.bukkit.scheduler;

import java.util.function.Consumer;
import org.bukkit.plugin.Plugin;

/** Delays and periods are in ticks; a task with delay 0 runs on the next tick. */
public interface BukkitScheduler {
  BukkitTask runTask(Plugin plugin, Runnable task);
  BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay);
  BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period);
  void runTaskTimer(Plugin plugin, Consumer<? super BukkitTask> task, long delay, long period);
  void cancelTasks(Plugin plugin);
}
