/*
 * Adapts a Bukkit Player to the core User type. Identity, name, online status, ping and permission
 * checks read the live player on every call. The audience and the per-user State are made once, in
 * the package-private constructor.
 */
package xyz.jpenilla.tabtps.folia;

import java.util.UUID;

import org.bukkit.entity.Player;

import xyz.jpenilla.tabtps.common.TabTPS;
import xyz.jpenilla.tabtps.common.User;
import xyz.jpenilla.tabtps.lib.net.kyori.adventure.audience.Audience;
import xyz.jpenilla.tabtps.lib.net.kyori.adventure.platform.bukkit.BukkitAudiences;
import xyz.jpenilla.tabtps.lib.net.kyori.adventure.text.Component;
import xyz.jpenilla.tabtps.lib.net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import xyz.jpenilla.tabtps.lib.org.checkerframework.checker.nullness.qual.NonNull;

/**
 * A Bukkit player as a {@link User}; messages go through the plug-in's audiences.
 */
public final class BukkitUser implements User<Player> {
  private final Player player;
  private final Audience audience;
  private final State state;

  BukkitUser(final @NonNull TabTPS tabTPS, final @NonNull BukkitAudiences audiences, final @NonNull Player player) {
    this.player = player;
    // One audience per user, taken from the plug-in's shared BukkitAudiences and kept for the
    // object's lifetime.
    this.audience = audiences.player(player);
    // Assigned last because State receives this, and player and audience must already be set by
    // then.
    this.state = new State(tabTPS, this);
  }

  @Override
  public @NonNull UUID uuid() {
    return this.player.getUniqueId();
  }

  @Override
  public @NonNull String name() {
    return this.player.getName();
  }

  @Override
  public @NonNull Component displayName() {
    // Bukkit display names are section-sign strings; each call parses the current one, so its
    // colour codes become component styling.
    return LegacyComponentSerializer.legacySection().deserialize(this.player.getDisplayName());
  }

  @Override
  public boolean online() {
    return this.player.isOnline();
  }

  @Override
  public int ping() {
    return this.player.getPing();
  }

  @Override
  public @NonNull Player base() {
    return this.player;
  }

  @Override
  public @NonNull State state() {
    return this.state;
  }

  @Override
  public boolean hasPermission(final @NonNull String permissionString) {
    return this.player.hasPermission(permissionString);
  }

  @Override
  public @NonNull Audience audience() {
    return this.audience;
  }
}
