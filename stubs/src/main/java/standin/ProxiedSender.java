// Stand-in server host (not the real server): the sender of "execute as": the caller's permissions, the callee's identity.
package standin;

import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ProxiedCommandSender;

public final class ProxiedSender implements ProxiedCommandSender {
  private final CommandSender caller;
  private final CommandSender callee;

  public ProxiedSender(final CommandSender caller, final CommandSender callee) {
    this.caller = caller;
    this.callee = callee;
  }

  @Override
  public CommandSender getCallee() {
    return this.callee;
  }

  /** Feedback goes to the caller. */
  @Override
  public void sendMessage(final String message) {
    this.caller.sendMessage(message);
  }

  @Override
  public Server getServer() {
    return this.callee.getServer();
  }

  @Override
  public String getName() {
    return this.callee.getName();
  }

  @Override
  public boolean isPermissionSet(final String name) {
    return this.caller.isPermissionSet(name);
  }

  @Override
  public boolean hasPermission(final String name) {
    return this.caller.hasPermission(name);
  }

  @Override
  public boolean isOp() {
    return this.caller.isOp();
  }
}
