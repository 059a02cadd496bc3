// Stand-in for the Bukkit API (not the real server): remembers outgoing channels per plug-in.
package org.bukkit.plugin.messaging;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import org.bukkit.plugin.Plugin;

public class StandardMessenger implements Messenger {
  private final Map<Plugin, Set<String>> outgoing = new ConcurrentHashMap<>();

  @Override
  public void registerOutgoingPluginChannel(final Plugin plugin, final String channel) {
    // Reserved channels such as minecraft:register pass this stub's check, while Bukkit's
    // messenger refuses them with ReservedChannelException.
    if (!channel.matches("[a-z0-9._-]+:[a-z0-9/._-]+")) {
      throw new IllegalArgumentException("Invalid channel name: " + channel);
    }
    this.outgoing.computeIfAbsent(plugin, key -> ConcurrentHashMap.newKeySet()).add(channel);
  }

  @Override
  public void unregisterOutgoingPluginChannel(final Plugin plugin) {
    this.outgoing.remove(plugin);
  }

  @Override
  public boolean isOutgoingChannelRegistered(final Plugin plugin, final String channel) {
    return this.outgoing.getOrDefault(plugin, Set.of()).contains(channel);
  }
}
