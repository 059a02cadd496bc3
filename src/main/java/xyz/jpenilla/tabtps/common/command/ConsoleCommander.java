package xyz.jpenilla.tabtps.common.command;

/**
 * The server console as a command sender.
 */
public interface ConsoleCommander extends Commander {
}
