// Stand-in for the Bukkit API (not the real server): a block (no blocks are simulated).
package org.bukkit.block;

import org.bukkit.Location;

public interface Block {
  Location getLocation();
}
