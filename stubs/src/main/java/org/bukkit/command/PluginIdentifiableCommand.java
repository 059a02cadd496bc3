// Stand-in for the Bukkit API (not the real server): a command owned by a plug-in.
package org.bukkit.command;

import org.bukkit.plugin.Plugin;

public interface PluginIdentifiableCommand {
  Plugin getPlugin();
}
