// Stand-in server host (not the real server): the global and region schedulers (Paper: the main thread).
package standin;

import java.util.function.Consumer;
import io.papermc.paper.threadedregions.scheduler.GlobalRegionScheduler;
import io.papermc.paper.threadedregions.scheduler.RegionScheduler;
import io.papermc.paper.threadedregions.scheduler.ScheduledTask;
import org.bukkit.World;
import org.bukkit.plugin.Plugin;

/** Region tasks go to the thread owning the chunk, or the global thread when no region owns it. */
public final class RegionSchedulers implements GlobalRegionScheduler, RegionScheduler {
  private final Ticking ticking;

  public RegionSchedulers(final Ticking ticking) {
    this.ticking = ticking;
  }

  static ScheduledTask add(final TickThread thread, final Plugin plugin, final Consumer<ScheduledTask> body, final long delay,
                           final long period) {
    final Task.ForPaper task = new Task.ForPaper(plugin, body, null, delay, period);
    thread.schedule(task);
    return task;
  }

  @Override
  public void execute(final Plugin plugin, final Runnable run) {
    this.run(plugin, ignored -> run.run());
  }

  @Override
  public ScheduledTask run(final Plugin plugin, final Consumer<ScheduledTask> task) {
    return add(this.ticking.global(), plugin, task, 1, -1);
  }

  @Override
  public void cancelTasks(final Plugin plugin) {
    this.ticking.global().cancel(task -> task instanceof ScheduledTask && task.getOwner() == plugin);
  }

  @Override
  public ScheduledTask run(final Plugin plugin, final World world, final int chunkX, final int chunkZ,
                           final Consumer<ScheduledTask> task) {
    final TickThread owner = this.ticking.owner(world, chunkX, chunkZ);
    return add(owner == null ? this.ticking.global() : owner, plugin, task, 1, -1);
  }
}
