/*
 * Adapts a Bukkit console CommandSender to the plugin's ConsoleCommander contract. Permission
 * checks go straight to the wrapped sender, while output goes through an adventure Audience that
 * is built once, at construction, by wrapping the sender's BukkitAudiences view with
 * ConsoleAudience. Instances are created only through the static factory, since the constructor is
 * private.
 */
package xyz.jpenilla.tabtps.folia.command;

import org.bukkit.command.CommandSender;

import xyz.jpenilla.tabtps.common.TabTPS;
import xyz.jpenilla.tabtps.common.command.ConsoleCommander;
import xyz.jpenilla.tabtps.common.util.ConsoleAudience;
import xyz.jpenilla.tabtps.lib.net.kyori.adventure.audience.Audience;
import xyz.jpenilla.tabtps.lib.net.kyori.adventure.platform.bukkit.BukkitAudiences;
import xyz.jpenilla.tabtps.lib.org.checkerframework.checker.nullness.qual.NonNull;

public final class FoliaConsoleCommander implements ConsoleCommander {
  private final CommandSender commandSender;
  private final Audience audience;

  private FoliaConsoleCommander(
    final @NonNull TabTPS tabTPS,
    final @NonNull BukkitAudiences bukkitAudiences,
    final @NonNull CommandSender commandSender
  ) {
    this.commandSender = commandSender;
    // The audience is wrapped once here, so every audience() call returns this same object.
    this.audience = ConsoleAudience.wrap(tabTPS, bukkitAudiences.sender(commandSender));
  }

  public static @NonNull FoliaConsoleCommander from(
    final @NonNull TabTPS tabTPS,
    final @NonNull BukkitAudiences bukkitAudiences,
    final @NonNull CommandSender consoleSender
  ) {
    return new FoliaConsoleCommander(tabTPS, bukkitAudiences, consoleSender);
  }

  @Override
  public boolean hasPermission(final @NonNull String permissionString) {
    return this.commandSender.hasPermission(permissionString);
  }

  @Override
  public @NonNull Audience audience() {
    return this.audience;
  }

  public @NonNull CommandSender commandSender() {
    return this.commandSender;
  }
}
