// Stand-in for the Paper API (not the real server): a task of the region-aware schedulers.
package io.papermc.paper.threadedregions.scheduler;

/**
 * Lacks getOwningPlugin and isRepeatingTask, which Paper's has.
 */
public interface ScheduledTask {
  CancelledState cancel();
  ExecutionState getExecutionState();

  default boolean isCancelled() {
    final ExecutionState state = this.getExecutionState();
    return state == ExecutionState.CANCELLED || state == ExecutionState.CANCELLED_RUNNING;
  }

  enum CancelledState {
    CANCELLED_BY_CALLER, CANCELLED_ALREADY, RUNNING, ALREADY_EXECUTED, NEXT_RUNS_CANCELLED, NEXT_RUNS_CANCELLED_ALREADY
  }

  enum ExecutionState {
    IDLE, RUNNING, FINISHED, CANCELLED, CANCELLED_RUNNING
  }
}
