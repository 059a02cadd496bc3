// Stand-in for the Bukkit API (not the real server): plug-in message channels.
package org.bukkit.plugin.messaging;

import org.bukkit.plugin.Plugin;

public interface Messenger {
  void registerOutgoingPluginChannel(Plugin plugin, String channel);
  void unregisterOutgoingPluginChannel(Plugin plugin);
  boolean isOutgoingChannelRegistered(Plugin plugin, String channel);
}
