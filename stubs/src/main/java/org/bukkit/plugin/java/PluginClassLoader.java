// Stand-in for the Bukkit API (not the real server): a child-first loader over a plug-in's jars or folders.
package org.bukkit.plugin.java;

import java.net.URL;
import java.net.URLClassLoader;
import java.util.function.Predicate;

/**
 * Looks in the plug-in's own jars first (so its relocated libraries load fresh for each server),
 * then in the server's loader. Names the predicate refuses are not found at all (Folia-only
 * classes in Paper mode).
 */
public final class PluginClassLoader extends URLClassLoader {
  static {
    ClassLoader.registerAsParallelCapable();
  }

  private static final String[] SERVER_PACKAGES = {"java.", "javax.", "org.bukkit.", "io.papermc.", "net.minecraft.",
    "com.mojang.", "net.kyori.", "me.clip.", "io.github.miniplaceholders.", "org.slf4j.", "com.google.", "org.yaml."};
  private final Predicate<String> refused;

  public PluginClassLoader(final URL[] urls, final ClassLoader parent, final Predicate<String> refused) {
    super(urls, parent);
    this.refused = refused;
  }

  @Override
  protected Class<?> loadClass(final String name, final boolean resolve) throws ClassNotFoundException {
    if (this.refused.test(name)) {
      throw new ClassNotFoundException(name);
    }
    synchronized (this.getClassLoadingLock(name)) {
      Class<?> type = this.findLoadedClass(name);
      if (type == null && !serverPackage(name)) {
        try {
          type = this.findClass(name);
        } catch (final ClassNotFoundException ignored) {
          // not in the plug-in: ask the server
        }
      }
      // After its own jars, this stub asks only the parent, whereas Bukkit's loader also looks up
      // classes of other loaded plug-ins.
      if (type == null) {
        type = this.getParent().loadClass(name);
      }
      if (resolve) {
        this.resolveClass(type);
      }
      return type;
    }
  }

  /** The server's own API packages always come from the server, even if a jar bundles a copy. */
  private static boolean serverPackage(final String name) {
    for (final String prefix : SERVER_PACKAGES) {
      if (name.startsWith(prefix)) {
        return true;
      }
    }
    return false;
  }

  @Override
  public URL getResource(final String name) {
    final URL own = this.findResource(name);
    return own != null ? own : super.getResource(name);
  }
}
