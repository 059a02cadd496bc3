// Stand-in for the Bukkit API (not the real server): a bad plugin.yml.
package org.bukkit.plugin;

public class InvalidDescriptionException extends Exception {
  public InvalidDescriptionException(final String message) {
    super(message);
  }
}
