/*
 * Chooses where player-bound work runs: the player's entity scheduler when regionized, otherwise
 * the Bukkit scheduler's main-thread tasks. The run, repeat and global methods all follow this
 * single choice, which is fixed at construction.
 */
package xyz.jpenilla.tabtps.folia.gui;

import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

/** Runs work on the player's scheduler when regionized, otherwise on the main thread. */
final class PlayerTasks {
  private final Plugin plugin;
  private final boolean regionized;

  PlayerTasks(final Plugin plugin, final boolean regionized) {
    this.plugin = plugin;
    this.regionized = regionized;
  }

  void run(final Player player, final Runnable task) {
    if (this.regionized) {
      // The retired callback is null, so nothing extra runs if the player is removed before the
      // task executes.
      player.getScheduler().run(this.plugin, ignored -> task.run(), null);
    } else {
      Bukkit.getScheduler().runTask(this.plugin, task);
    }
  }

  void repeat(final Player player, final Consumer<Runnable> task) {
    if (this.regionized) {
      // Both branches wait 20 ticks, then repeat every 20 ticks. The consumer receives a callback
      // that cancels its own scheduled task.
      player.getScheduler().runAtFixedRate(
        this.plugin, scheduled -> task.accept(scheduled::cancel), null, 20L, 20L);
    } else {
      Bukkit.getScheduler().runTaskTimer(this.plugin, scheduled -> task.accept(scheduled::cancel), 20L, 20L);
    }
  }

  void global(final Runnable task) {
    if (this.regionized) {
      Bukkit.getGlobalRegionScheduler().execute(this.plugin, task);
    } else {
      Bukkit.getScheduler().runTask(this.plugin, task);
    }
  }
}
