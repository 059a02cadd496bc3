// Stand-in server host (not the real server): the console; it holds every permission and prints what it is sent, colour codes included.
package standin;

import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.text.Component;
import org.bukkit.Server;
import org.bukkit.command.ConsoleCommandSender;

public final class ConsoleSender implements ConsoleCommandSender, Audience {
  private final Server server;
  private final Output output;

  public ConsoleSender(final Server server, final Output output) {
    this.server = server;
    this.output = output;
  }

  @Override
  public void sendMessage(final String message) {
    this.output.println(message);
  }

  @Override
  public void sendMessage(final Component message) {
    this.sendMessage(ClientRecord.legacy(message));
  }

  @Override
  public Server getServer() {
    return this.server;
  }

  @Override
  public String getName() {
    return "CONSOLE";
  }

  @Override
  public boolean isPermissionSet(final String name) {
    // Every name counts as set and every check passes here, while Bukkit's console reports only
    // permissions set on it and, though an operator, is refused those whose default is false.
    return true;
  }

  @Override
  public boolean hasPermission(final String name) {
    return true;
  }

  @Override
  public boolean isOp() {
    return true;
  }
}
