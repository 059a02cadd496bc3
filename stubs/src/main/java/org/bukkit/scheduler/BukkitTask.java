// Stand-in for the Bukkit API (not the real server): a scheduled task.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public interface BukkitTask {
  Plugin getOwner();
  boolean isCancelled();
  void cancel();
}
