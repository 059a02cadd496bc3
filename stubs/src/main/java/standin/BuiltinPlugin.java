// Stand-in server host (not the real server): the PlaceholderAPI and MiniPlaceholders plug-in entries.
package standin;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * An empty plug-in loaded by the server's own class loader, so classes looked up through its
 * loader (miniplaceholders-api, unrelocated MiniMessage) are the server's.
 */
public final class BuiltinPlugin extends JavaPlugin {
}
