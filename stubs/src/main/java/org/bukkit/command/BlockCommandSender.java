// Stand-in for the Bukkit API (not the real server): a command block (never created here).
package org.bukkit.command;

import org.bukkit.block.Block;

public interface BlockCommandSender extends CommandSender {
  Block getBlock();
}
