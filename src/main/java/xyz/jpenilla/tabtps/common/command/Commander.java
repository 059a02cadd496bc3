/*
 * Common command sender: Adventure's ForwardingAudience.Single sends its messages to audience(),
 * and each platform decides permission checks.
 */
package xyz.jpenilla.tabtps.common.command;

import xyz.jpenilla.tabtps.lib.net.kyori.adventure.audience.ForwardingAudience;
import xyz.jpenilla.tabtps.lib.org.checkerframework.checker.nullness.qual.NonNull;

/**
 * A command sender: messages sent to it go to its {@link #audience()}.
 */
public interface Commander extends ForwardingAudience.Single {
  boolean hasPermission(@NonNull String permissionString);
}
