// Stand-in for the Bukkit API (not the real server): base class of plug-in main classes.
package org.bukkit.plugin.java;

import java.io.File;
import java.util.logging.Logger;
import org.bukkit.Server;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginLogger;

public abstract class JavaPlugin implements Plugin {
  /** Handed from the loader to the constructor, as Bukkit's PluginClassLoader does. */
  private static final ThreadLocal<Object[]> PENDING = new ThreadLocal<>();
  private final Server server;
  private final PluginDescriptionFile description;
  private final File dataFolder;
  private final ClassLoader classLoader;
  private final PluginLogger logger;
  private volatile boolean enabled;

  protected JavaPlugin() {
    final Object[] init = PENDING.get();
    if (init == null) {
      throw new IllegalStateException("JavaPlugin requires a plugin loader");
    }
    PENDING.remove();
    this.server = (Server) init[0];
    this.description = (PluginDescriptionFile) init[1];
    this.dataFolder = (File) init[2];
    this.classLoader = this.getClass().getClassLoader();
    this.logger = new PluginLogger(this);
  }

  static <T extends JavaPlugin> T create(final Class<T> type, final Server server, final PluginDescriptionFile description,
                                         final File dataFolder) throws ReflectiveOperationException {
    PENDING.set(new Object[] {server, description, dataFolder});
    try {
      return type.getDeclaredConstructor().newInstance();
    } finally {
      PENDING.remove();
    }
  }

  @Override
  public final Server getServer() {
    return this.server;
  }

  @Override
  public final PluginDescriptionFile getDescription() {
    return this.description;
  }

  @Override
  public final String getName() {
    return this.description.getName();
  }

  @Override
  public final File getDataFolder() {
    return this.dataFolder;
  }

  @Override
  public Logger getLogger() {
    return this.logger;
  }

  @Override
  public org.slf4j.Logger getSLF4JLogger() {
    return this.logger.slf4j();
  }

  @Override
  public final boolean isEnabled() {
    return this.enabled;
  }

  protected final ClassLoader getClassLoader() {
    return this.classLoader;
  }

  /** Sets the flag, then calls onEnable or onDisable. */
  public final void setEnabled(final boolean enabled) {
    // Public here, while Bukkit's JavaPlugin declares setEnabled protected, so any caller can
    // enable or disable the plug-in and trigger onEnable or onDisable.
    if (this.enabled != enabled) {
      this.enabled = enabled;
      if (enabled) {
        this.onEnable();
      } else {
        this.onDisable();
      }
    }
  }

  @Override
  public void onLoad() {
  }

  @Override
  public void onEnable() {
  }

  @Override
  public void onDisable() {
  }
}
