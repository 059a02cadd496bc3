/*
 * Base of each command group: subclasses keep the core and the shared Commands and add their
 * commands to the tabtps tree in register.
 */
package xyz.jpenilla.tabtps.common.command;

import xyz.jpenilla.tabtps.common.TabTPS;
import xyz.jpenilla.tabtps.lib.org.checkerframework.checker.nullness.qual.NonNull;

public abstract class TabTPSCommand {
  protected final TabTPS tabTPS;
  protected final Commands commands;

  protected TabTPSCommand(final @NonNull TabTPS tabTPS, final @NonNull Commands commands) {
    this.tabTPS = tabTPS;
    this.commands = commands;
  }

  public abstract void register();
}
