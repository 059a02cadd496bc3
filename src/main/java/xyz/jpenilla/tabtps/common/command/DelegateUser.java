/*
 * Exposes a User that is running a command on behalf of some sender, so command code can reach the
 * original sender through sender() and the underlying user through wrapped(). Identity, display,
 * ping, state and base queries go straight to the wrapped user. Permission checks combine the
 * user's own grants with an extra predicate supplied by whoever builds the delegate.
 */
package xyz.jpenilla.tabtps.common.command;

import java.util.UUID;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;

import xyz.jpenilla.tabtps.common.User;
import xyz.jpenilla.tabtps.lib.net.kyori.adventure.audience.Audience;
import xyz.jpenilla.tabtps.lib.net.kyori.adventure.text.Component;
import xyz.jpenilla.tabtps.lib.org.checkerframework.checker.nullness.qual.NonNull;

/**
 * Wraps a User together with the command sender that runs a command as it, forwarding every User
 * call to the wrapped user except hasPermission, which also accepts grants from sourcePermissions.
 */
public final class DelegateUser<U, C> implements User<U> {
  private final User<U> user;
  private final C sender;
  private final Predicate<String> sourcePermissions;

  public DelegateUser(final User<U> user, final C sender) {
    // The default predicate rejects every node, so only the wrapped user's own permissions count.
    this(user, sender, permission -> false);
  }

  public DelegateUser(final User<U> user, final C sender, final Predicate<String> sourcePermissions) {
    this.user = user;
    this.sender = sender;
    this.sourcePermissions = sourcePermissions;
  }

  public C sender() {
    return this.sender;
  }

  public User<U> wrapped() {
    return this.user;
  }

  @Override
  public @NonNull UUID uuid() {
    return this.user.uuid();
  }

  @Override
  public @NonNull String name() {
    return this.user.name();
  }

  @Override
  public @NonNull Component displayName() {
    return this.user.displayName();
  }

  @Override
  public boolean online() {
    return this.user.online();
  }

  @Override
  public int ping() {
    return this.user.ping();
  }

  @Override
  public @NonNull U base() {
    return this.user.base();
  }

  @Override
  public @NonNull State state() {
    return this.user.state();
  }

  @Override
  public boolean hasPermission(final @NonNull String permissionString) {
    // Because of short-circuiting, the source predicate is tested only when the wrapped user lacks
    // the node.
    return this.user.hasPermission(permissionString) || this.sourcePermissions.test(permissionString);
  }

  @Override
  public @NotNull Audience audience() {
    // The wrapped user itself serves as the audience, so messages sent through this delegate reach
    // that user rather than the sender.
    return this.user;
  }
}
