// Stand-in server host (not the real server): a task of the Bukkit, global, region or entity schedulers.
package standin;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;
import java.util.logging.Level;
import io.papermc.paper.threadedregions.scheduler.ScheduledTask;
import io.papermc.paper.threadedregions.scheduler.ScheduledTask.CancelledState;
import io.papermc.paper.threadedregions.scheduler.ScheduledTask.ExecutionState;
import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitTask;

/** Runs after {@code delay} ticks, then every {@code period} ticks when period is positive. */
public abstract class Task {
  private static final AtomicInteger IDS = new AtomicInteger();
  private final int id = IDS.incrementAndGet();
  private final Plugin plugin;
  private final long period;
  private final Runnable retired;
  private long remaining;
  private volatile ExecutionState state = ExecutionState.IDLE;

  Task(final Plugin plugin, final long delay, final long period, final Runnable retired) {
    // Registering while the plugin is disabled throws IllegalStateException here, unlike Bukkit's
    // scheduler, which throws IllegalPluginAccessException with the same message.
    if (!plugin.isEnabled()) {
      throw new IllegalStateException("Plugin attempted to register task while disabled");
    }
    this.plugin = plugin;
    this.remaining = Math.max(1, delay);
    this.period = period;
    this.retired = retired;
  }

  abstract void body();

  /** One tick passed; true once the task is done and can be dropped. */
  final boolean tick() {
    if (this.state == ExecutionState.CANCELLED) {
      return true;
    }
    if (--this.remaining > 0) {
      return false;
    }
    if (!this.plugin.isEnabled()) {
      this.state = ExecutionState.CANCELLED;
      return true;
    }
    this.state = ExecutionState.RUNNING;
    try {
      this.body();
    } catch (final Throwable throwable) {
      Bukkit.getLogger().log(Level.WARNING, "Plugin " + this.plugin.getDescription().getFullName()
        + " generated an exception while executing task " + this.id, throwable);
    }
    synchronized (this) {
      if (this.state == ExecutionState.CANCELLED_RUNNING) {
        this.state = ExecutionState.CANCELLED;
        return true;
      }
      // A period of 0 means a single run here, unlike Bukkit's scheduler, which turns a timer
      // period of 0 into 1 and repeats every tick.
      if (this.period > 0) {
        this.remaining = this.period;
        this.state = ExecutionState.IDLE;
        return false;
      }
      this.state = ExecutionState.FINISHED;
      return true;
    }
  }

  final synchronized CancelledState cancelTask() {
    return switch (this.state) {
      case IDLE -> {
        this.state = ExecutionState.CANCELLED;
        yield CancelledState.CANCELLED_BY_CALLER;
      }
      case RUNNING -> {
        if (this.period <= 0) {
          yield CancelledState.RUNNING;
        }
        this.state = ExecutionState.CANCELLED_RUNNING;
        yield CancelledState.NEXT_RUNS_CANCELLED;
      }
      case CANCELLED_RUNNING -> CancelledState.NEXT_RUNS_CANCELLED_ALREADY;
      case CANCELLED -> CancelledState.CANCELLED_ALREADY;
      case FINISHED -> CancelledState.ALREADY_EXECUTED;
    };
  }

  /** The owner went away (entity removed): cancel and run the retired callback. */
  final void retire() {
    if (this.cancelTask() == CancelledState.CANCELLED_BY_CALLER && this.retired != null) {
      this.retired.run();
    }
  }

  public final Plugin getOwner() {
    return this.plugin;
  }

  public final ExecutionState getExecutionState() {
    return this.state;
  }

  /** A Bukkit scheduler task. */
  static final class ForBukkit extends Task implements BukkitTask {
    private final Consumer<? super BukkitTask> body;

    ForBukkit(final Plugin plugin, final Consumer<? super BukkitTask> body, final long delay, final long period) {
      super(plugin, delay, period, null);
      this.body = body;
    }

    @Override
    void body() {
      this.body.accept(this);
    }

    @Override
    public boolean isCancelled() {
      return this.getExecutionState() == ExecutionState.CANCELLED || this.getExecutionState() == ExecutionState.CANCELLED_RUNNING;
    }

    @Override
    public void cancel() {
      // Cancelling a one-shot task while its body runs changes nothing here, so isCancelled stays
      // false and the task ends FINISHED, unlike Bukkit, where cancel marks the task cancelled at
      // once and isCancelled then returns true.
      this.cancelTask();
    }
  }

  /** A task of the Paper/Folia region-aware schedulers. */
  static final class ForPaper extends Task implements ScheduledTask {
    private final Consumer<ScheduledTask> body;

    ForPaper(final Plugin plugin, final Consumer<ScheduledTask> body, final Runnable retired, final long delay, final long period) {
      super(plugin, delay, period, retired);
      this.body = body;
    }

    @Override
    void body() {
      this.body.accept(this);
    }

    @Override
    public CancelledState cancel() {
      return this.cancelTask();
    }
  }
}
