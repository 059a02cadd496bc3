// Stand-in server host (not the real server): a thread that ticks 20 times a second and measures each tick.
package standin;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;
import java.util.function.Predicate;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Each tick runs due tasks, queued jobs, the per-tick work given at construction, then the busy
 * work set by {@link #lag}. A tick that overruns 50 ms delays the next one (no catching up).
 * A retired thread hands its leftover tasks and jobs to its successor (without one, jobs run at once).
 */
public class TickThread extends Thread {
  private static final long TICK = 50_000_000L;
  private final TickStats stats = new TickStats();
  private final List<Task> tasks = new CopyOnWriteArrayList<>();
  private final ConcurrentLinkedQueue<Task> incoming = new ConcurrentLinkedQueue<>();
  private final ConcurrentLinkedQueue<Runnable> jobs = new ConcurrentLinkedQueue<>();
  private final Runnable work;
  private final Logger logger;
  private volatile long lagNanos;
  private volatile boolean running = true;
  private volatile long ticks;
  private volatile TickThread successor;
  private boolean exited;

  public TickThread(final String name, final Logger logger, final Runnable work) {
    super(name);
    this.logger = logger;
    this.work = work;
    this.setDaemon(true);
  }

  @Override
  public void run() {
    for (long deadline = System.nanoTime(); this.running; ) {
      final long start = System.nanoTime();
      for (Task task = this.incoming.poll(); task != null; task = this.incoming.poll()) {
        this.tasks.add(task);
      }
      this.tasks.removeIf(Task::tick);
      for (Runnable job = this.jobs.poll(); job != null; job = this.jobs.poll()) {
        this.guard(job);
      }
      this.guard(this.work);
      while (System.nanoTime() - start < this.lagNanos) {
        Thread.onSpinWait();
      }
      final long end = System.nanoTime();
      this.stats.record(start, end - start);
      synchronized (this) {
        this.ticks++;
        this.notifyAll();
      }
      deadline = Math.max(deadline + TICK, end);
      while (this.running && deadline - System.nanoTime() > 0) {
        LockSupport.parkNanos(deadline - System.nanoTime());
      }
    }
    synchronized (this) {
      this.exited = true;
      this.notifyAll();
    }
    final TickThread next = this.successor;
    this.incoming.forEach(this.tasks::add);
    if (next != null) {
      this.tasks.forEach(next::schedule);
    }
    for (Runnable job = this.jobs.poll(); job != null; job = this.jobs.poll()) {
      this.execute(job);
    }
  }

  private void guard(final Runnable runnable) {
    try {
      runnable.run();
    } catch (final Throwable throwable) {
      this.logger.log(Level.SEVERE, "Exception while ticking " + this.getName(), throwable);
    }
  }

  /** Adds a task; it counts down from the next tick on. */
  public void schedule(final Task task) {
    synchronized (this) {
      if (!this.exited) {
        this.incoming.add(task);
        return;
      }
    }
    if (this.successor != null) {
      this.successor.schedule(task);
    }
  }

  /** Cancels the matching tasks. */
  public void cancel(final Predicate<Task> filter) {
    this.incoming.stream().filter(filter).forEach(Task::cancelTask);
    this.tasks.stream().filter(filter).forEach(Task::cancelTask);
  }

  /** Runs the job during the next tick. */
  public void execute(final Runnable job) {
    synchronized (this) {
      if (!this.exited) {
        this.jobs.add(job);
        return;
      }
    }
    if (this.successor != null) {
      this.successor.execute(job);
    } else {
      this.guard(job);
    }
  }

  /** Runs the callable on this thread (now if already on it) and returns its result. */
  public <T> T call(final Callable<T> callable) {
    final CompletableFuture<T> future = new CompletableFuture<>();
    final Runnable job = () -> {
      try {
        future.complete(callable.call());
      } catch (final Throwable throwable) {
        future.completeExceptionally(throwable);
      }
    };
    if (Thread.currentThread() == this) {
      job.run();
    } else {
      this.execute(job);
    }
    try {
      return future.get(60, TimeUnit.SECONDS);
    } catch (final Exception exception) {
      final Throwable cause = exception.getCause() != null ? exception.getCause() : exception;
      throw cause instanceof RuntimeException runtime ? runtime : new IllegalStateException(cause);
    }
  }

  /** Waits until this thread has completed the given number of further ticks (or stopped). */
  public synchronized void awaitTicks(final int count) {
    final long target = this.ticks + count;
    final long giveUp = System.nanoTime() + 60 * TickStats.SECOND;
    while (Thread.currentThread() != this && this.ticks < target && !this.exited && System.nanoTime() < giveUp) {
      try {
        this.wait(100);
      } catch (final InterruptedException exception) {
        Thread.currentThread().interrupt();
        return;
      }
    }
  }

  /** Makes every tick do this much busy work (spinning, not sleeping). */
  public void lag(final long millis) {
    this.lagNanos = TimeUnit.MILLISECONDS.toNanos(millis);
  }

  public TickStats stats() {
    return this.stats;
  }

  /** Stops ticking and waits for the thread to end. */
  public void shutdown() {
    this.retire(null);
    if (Thread.currentThread() != this) {
      try {
        this.join(10_000);
      } catch (final InterruptedException exception) {
        Thread.currentThread().interrupt();
      }
    }
  }

  /** Stops ticking after the current tick, without waiting; leftovers go to the successor. */
  public void retire(final TickThread next) {
    this.successor = next;
    this.running = false;
    LockSupport.unpark(this);
  }
}
