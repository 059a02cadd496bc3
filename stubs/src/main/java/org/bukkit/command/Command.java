// Stand-in for the Bukkit API (not the real server): a named command.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

public abstract class Command {
  private final String name;
  private final String usageMessage;
  private final List<String> aliases;
  private String label;
  private String permission;

  protected Command(final String name, final String description, final String usageMessage, final List<String> aliases) {
    this.name = name;
    this.label = name;
    this.usageMessage = usageMessage;
    this.aliases = new ArrayList<>(aliases);
  }

  public abstract boolean execute(CommandSender sender, String commandLabel, String[] args);

  public List<String> tabComplete(final CommandSender sender, final String alias, final String[] args) {
    // Always empty in this stub, where Bukkit's default offers matching online player names.
    return new ArrayList<>();
  }

  public String getName() {
    return this.name;
  }

  public String getLabel() {
    return this.label;
  }

  public boolean setLabel(final String label) {
    this.label = label;
    return true;
  }

  public String getUsage() {
    return this.usageMessage;
  }

  public List<String> getAliases() {
    return this.aliases;
  }

  public void setPermission(final String permission) {
    this.permission = permission;
  }

  public boolean testPermissionSilent(final CommandSender target) {
    return this.permission == null || this.permission.isEmpty() || target.hasPermission(this.permission);
  }

  public boolean testPermission(final CommandSender target) {
    if (this.testPermissionSilent(target)) {
      return true;
    }
    target.sendMessage("\u00A7cI'm sorry, but you do not have permission to perform this command.");
    return false;
  }

  public boolean register(final CommandMap map) {
    // Always true and records no map here, so setLabel keeps accepting label changes that Bukkit
    // refuses once the command is registered.
    return true;
  }
}
