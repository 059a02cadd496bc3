// Stand-in server host (not the real server): an entity's tasks, ticked by whichever thread owns the entity.
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import io.papermc.paper.threadedregions.scheduler.EntityScheduler;
import io.papermc.paper.threadedregions.scheduler.ScheduledTask;
import org.bukkit.plugin.Plugin;

public final class EntitySchedulerImpl implements EntityScheduler {
  private final List<Task> tasks = new ArrayList<>();
  private boolean retired;

  @Override
  public ScheduledTask run(final Plugin plugin, final Consumer<ScheduledTask> task, final Runnable retired) {
    return this.add(plugin, task, retired, 1, -1);
  }

  @Override
  public ScheduledTask runAtFixedRate(final Plugin plugin, final Consumer<ScheduledTask> task, final Runnable retired,
                                      final long initialDelayTicks, final long periodTicks) {
    // Delays and periods are not checked here, while Folia's entity scheduler throws
    // IllegalArgumentException when either is below one tick.
    return this.add(plugin, task, retired, initialDelayTicks, periodTicks);
  }

  private synchronized ScheduledTask add(final Plugin plugin, final Consumer<ScheduledTask> body, final Runnable retired,
                                         final long delay, final long period) {
    final Task.ForPaper task = new Task.ForPaper(plugin, body, retired, delay, period);
    if (this.retired) {
      return null;
    }
    this.tasks.add(task);
    return task;
  }

  /** One tick of the owning thread. */
  public void tick() {
    final List<Task> due;
    synchronized (this) {
      due = new ArrayList<>(this.tasks);
    }
    final List<Task> done = due.stream().filter(Task::tick).toList();
    synchronized (this) {
      this.tasks.removeAll(done);
    }
  }

  /** The entity was removed: every task stops and runs its retired callback. */
  public void retire() {
    final List<Task> left;
    synchronized (this) {
      this.retired = true;
      left = new ArrayList<>(this.tasks);
      this.tasks.clear();
    }
    left.forEach(Task::retire);
  }
}
