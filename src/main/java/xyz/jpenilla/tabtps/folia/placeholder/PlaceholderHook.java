package xyz.jpenilla.tabtps.folia.placeholder;

import xyz.jpenilla.tabtps.folia.TabTPSFolia;
import xyz.jpenilla.tabtps.lib.org.checkerframework.checker.nullness.qual.NonNull;

/**
 * Registers the {@code %tabtps_<...>%} PlaceholderAPI expansion when PlaceholderAPI is enabled.
 */
public final class PlaceholderHook {
  private PlaceholderHook() {
  }

  /** Registers the expansion if PlaceholderAPI is enabled; no-op otherwise. */
  public static void register(final @NonNull TabTPSFolia plugin) {
    // TabTPSPlaceholders extends a PlaceholderAPI class, so it is only constructed after this
    // check.
    if (!plugin.getServer().getPluginManager().isPluginEnabled("PlaceholderAPI")) {
      return;
    }
    // Only a successful registration is logged.
    if (new TabTPSPlaceholders(plugin).register()) {
      plugin.logger().info("Registered PlaceholderAPI placeholders (%tabtps_...%)");
    }
  }
}
