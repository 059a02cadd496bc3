// Stand-in for the Bukkit API (not the real server): keeps plug-ins and delivers events to listeners.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import org.bukkit.Server;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventException;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.server.PluginDisableEvent;
import org.bukkit.plugin.java.JavaPlugin;

public final class SimplePluginManager implements PluginManager {
  private final Server server;
  private final Map<String, Plugin> plugins = new LinkedHashMap<>();
  private final List<Registration> registrations = new CopyOnWriteArrayList<>();

  public SimplePluginManager(final Server server) {
    this.server = server;
  }

  private record Registration(Class<? extends Event> type, Listener listener, EventPriority priority,
                              EventExecutor executor, Plugin plugin, boolean ignoreCancelled) {
  }

  /** Adds a loaded (not yet enabled) plug-in. */
  public synchronized void addPlugin(final Plugin plugin) {
    this.plugins.put(plugin.getName().toLowerCase(Locale.ROOT), plugin);
  }

  @Override
  public synchronized Plugin getPlugin(final String name) {
    return this.plugins.get(name.toLowerCase(Locale.ROOT));
  }

  @Override
  public synchronized Plugin[] getPlugins() {
    return this.plugins.values().toArray(new Plugin[0]);
  }

  @Override
  public boolean isPluginEnabled(final String name) {
    final Plugin plugin = this.getPlugin(name);
    return plugin != null && plugin.isEnabled();
  }

  @Override
  public void enablePlugin(final Plugin plugin) {
    if (plugin.isEnabled()) {
      return;
    }
    this.server.getLogger().info("Enabling " + plugin.getDescription().getFullName());
    // Bukkit fires a PluginEnableEvent once onEnable has run; this stub fires none.
    try {
      ((JavaPlugin) plugin).setEnabled(true);
    } catch (final Throwable throwable) {
      this.server.getLogger().log(Level.SEVERE, "Error occurred while enabling " + plugin.getDescription().getFullName()
        + " (Is it up to date?)", throwable);
      this.disablePlugin(plugin);
    }
  }

  /** Fires PluginDisableEvent, calls onDisable, then drops the plug-in's tasks and listeners. */
  @Override
  public void disablePlugin(final Plugin plugin) {
    if (plugin.isEnabled()) {
      this.server.getLogger().info("Disabling " + plugin.getDescription().getFullName());
      this.callEvent(new PluginDisableEvent(plugin));
      try {
        ((JavaPlugin) plugin).setEnabled(false);
      } catch (final Throwable throwable) {
        this.server.getLogger().log(Level.SEVERE, "Error occurred while disabling " + plugin.getDescription().getFullName(), throwable);
      }
    }
    // This cleanup runs even for a plug-in that was not enabled; Bukkit does it only when the
    // plug-in was enabled.
    this.registrations.removeIf(registration -> registration.plugin() == plugin);
    try {
      this.server.getScheduler().cancelTasks(plugin);
    } catch (final UnsupportedOperationException ignored) {
      // Folia has no Bukkit scheduler
    }
    this.server.getGlobalRegionScheduler().cancelTasks(plugin);
    // Only outgoing channels are dropped here; Bukkit unregisters the plug-in's incoming channels
    // too.
    this.server.getMessenger().unregisterOutgoingPluginChannel(plugin);
  }

  @Override
  public void callEvent(final Event event) {
    if (event.isAsynchronous() && this.server.isPrimaryThread()) {
      throw new IllegalStateException(event.getEventName() + " may only be triggered asynchronously.");
    }
    if (!event.isAsynchronous() && !this.server.isPrimaryThread()) {
      throw new IllegalStateException(event.getEventName() + " may only be triggered synchronously.");
    }
    final List<Registration> ordered = new ArrayList<>(this.registrations);
    ordered.sort(Comparator.comparing(Registration::priority));
    for (final Registration registration : ordered) {
      if (!registration.type().isInstance(event) || !registration.plugin().isEnabled()
        || registration.ignoreCancelled() && event instanceof Cancellable cancellable && cancellable.isCancelled()) {
        continue;
      }
      try {
        registration.executor().execute(registration.listener(), event);
      } catch (final Throwable throwable) {
        final Throwable cause = throwable instanceof EventException && throwable.getCause() != null ? throwable.getCause() : throwable;
        this.server.getLogger().log(Level.SEVERE, "Could not pass event " + event.getEventName() + " to "
          + registration.plugin().getDescription().getFullName(), cause);
      }
    }
  }

  @Override
  public void registerEvents(final Listener listener, final Plugin plugin) {
    final Set<Method> methods = new LinkedHashSet<>(List.of(listener.getClass().getMethods()));
    // Walking the superclasses picks up their non-public handlers too; Bukkit looks only at the
    // listener class's own declared methods plus its public ones.
    for (Class<?> type = listener.getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
      methods.addAll(List.of(type.getDeclaredMethods()));
    }
    for (final Method method : methods) {
      final EventHandler handler = method.getAnnotation(EventHandler.class);
      if (handler == null || method.isBridge() || method.isSynthetic() || method.getParameterCount() != 1
        || !Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
        // A handler with a bad signature is skipped silently here; Bukkit logs a severe message
        // naming the method.
        continue;
      }
      final Class<? extends Event> type = method.getParameterTypes()[0].asSubclass(Event.class);
      method.setAccessible(true);
      this.registerEvent(type, listener, handler.priority(), (target, event) -> {
        if (!type.isInstance(event)) {
          return;
        }
        try {
          method.invoke(target, event);
        } catch (final InvocationTargetException exception) {
          throw new EventException(exception.getCause());
        } catch (final IllegalAccessException exception) {
          throw new EventException(exception);
        }
      }, plugin, handler.ignoreCancelled());
    }
  }

  @Override
  public void registerEvent(final Class<? extends Event> event, final Listener listener, final EventPriority priority,
                            final EventExecutor executor, final Plugin plugin) {
    this.registerEvent(event, listener, priority, executor, plugin, false);
  }

  @Override
  public void registerEvent(final Class<? extends Event> event, final Listener listener, final EventPriority priority,
                            final EventExecutor executor, final Plugin plugin, final boolean ignoreCancelled) {
    if (!plugin.isEnabled()) {
      // Bukkit throws IllegalPluginAccessException here, not IllegalStateException.
      throw new IllegalStateException("Plugin attempted to register " + event.getSimpleName() + " while not enabled");
    }
    this.registrations.add(new Registration(event, listener, priority, executor, plugin, ignoreCancelled));
  }
}
