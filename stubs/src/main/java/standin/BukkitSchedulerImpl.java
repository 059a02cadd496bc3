// Stand-in server host (not the real server): the Bukkit scheduler, on the main thread (Folia: unsupported).
package standin;

import java.util.function.Consumer;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

public final class BukkitSchedulerImpl implements BukkitScheduler {
  private final Ticking ticking;
  private final boolean folia;

  public BukkitSchedulerImpl(final Ticking ticking, final boolean folia) {
    this.ticking = ticking;
    this.folia = folia;
  }

  private BukkitTask add(final Plugin plugin, final Consumer<? super BukkitTask> body, final long delay, final long period) {
    if (this.folia) {
      throw new UnsupportedOperationException();
    }
    final Task.ForBukkit task = new Task.ForBukkit(plugin, body, delay, period);
    this.ticking.global().schedule(task);
    return task;
  }

  @Override
  public BukkitTask runTask(final Plugin plugin, final Runnable task) {
    return this.add(plugin, ignored -> task.run(), 0, -1);
  }

  @Override
  public BukkitTask runTaskLater(final Plugin plugin, final Runnable task, final long delay) {
    return this.add(plugin, ignored -> task.run(), delay, -1);
  }

  @Override
  public BukkitTask runTaskTimer(final Plugin plugin, final Runnable task, final long delay, final long period) {
    // Here and in the Consumer form, any period below 1 becomes 1, so the task repeats every tick;
    // Bukkit's scheduler turns 0 into 1 but a period below -1 into a single run.
    return this.add(plugin, ignored -> task.run(), delay, Math.max(1, period));
  }

  @Override
  public void runTaskTimer(final Plugin plugin, final Consumer<? super BukkitTask> task, final long delay, final long period) {
    this.add(plugin, task, delay, Math.max(1, period));
  }

  @Override
  public void cancelTasks(final Plugin plugin) {
    if (this.folia) {
      throw new UnsupportedOperationException();
    }
    this.ticking.global().cancel(task -> task instanceof BukkitTask && task.getOwner() == plugin);
  }
}
