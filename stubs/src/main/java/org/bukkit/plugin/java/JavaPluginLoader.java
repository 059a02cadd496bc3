// Stand-in for the Bukkit API (not the real server): loads a plug-in from plugin.yml and its main class.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Path;
import java.util.List;
import java.util.function.Predicate;
import org.bukkit.Server;
import org.bukkit.plugin.InvalidDescriptionException;
import org.bukkit.plugin.PluginDescriptionFile;

public final class JavaPluginLoader {
  private JavaPluginLoader() {
  }

  /**
   * Loads the plug-in whose plugin.yml is found in the given jars or class folders.
   *
   * @param dataRoot the folder holding each plug-in's data folder
   * @param refused class names the plug-in must not see
   */
  public static JavaPlugin load(final Server server, final List<Path> paths, final File dataRoot, final ClassLoader parent,
                                final Predicate<String> refused) throws Exception {
    final URL[] urls = new URL[paths.size()];
    for (int i = 0; i < urls.length; i++) {
      urls[i] = paths.get(i).toUri().toURL();
    }
    final PluginClassLoader loader = new PluginClassLoader(urls, parent, refused);
    final URL yml = loader.findResource("plugin.yml");
    if (yml == null) {
      loader.close();
      throw new InvalidDescriptionException("no plugin.yml in " + paths);
    }
    final PluginDescriptionFile description;
    try (InputStream stream = yml.openStream()) {
      description = new PluginDescriptionFile(stream);
    }
    final Class<? extends JavaPlugin> main = Class.forName(description.getMain(), true, loader).asSubclass(JavaPlugin.class);
    return JavaPlugin.create(main, server, description, new File(dataRoot, description.getName()));
  }

  /** Creates a plug-in whose class the server itself provides. */
  public static JavaPlugin create(final Server server, final PluginDescriptionFile description, final File dataRoot,
                                  final Class<? extends JavaPlugin> type) throws ReflectiveOperationException {
    // Bukkit's JavaPlugin constructor refuses a class not loaded by a PluginClassLoader, but this
    // stub checks only the pending values, so any class the server loads can become a plug-in.
    return JavaPlugin.create(type, server, description, new File(dataRoot, description.getName()));
  }
}
