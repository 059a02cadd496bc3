package xyz.jpenilla.tabtps.folia.placeholder;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

import xyz.jpenilla.tabtps.common.util.Serializers;
import xyz.jpenilla.tabtps.folia.TabTPSFolia;
import xyz.jpenilla.tabtps.lib.net.kyori.adventure.text.Component;
import xyz.jpenilla.tabtps.lib.org.checkerframework.checker.nullness.qual.NonNull;
import xyz.jpenilla.tabtps.lib.org.checkerframework.checker.nullness.qual.Nullable;

/**
 * Optional MiniPlaceholders integration, registered reflectively through the MiniPlaceholders class loader.
 *
 * <p>An {@code Expansion} named {@code tabtps} is built via {@code Expansion.builder(String)}, with player-scoped
 * keys added through {@code audiencePlaceholder} and server-wide keys through {@code globalPlaceholder}, then built
 * and registered. Each resolver is a proxy that serializes the resolved {@link Component} to MiniMessage and hands it
 * back as a pre-processed tag. Any failure while registering is logged and the integration is skipped.
 */
public final class MiniPlaceholdersHook {
  // MiniMessage's Tag class, loaded through the MiniPlaceholders class loader.
  private static final String NATIVE_TAG = String.join(".", "net", "kyori", "adventure", "text", "minimessage", "tag", "Tag");
  private final Object expansion;
  private final Method unregister;

  private MiniPlaceholdersHook(final Object expansion, final Method unregister) {
    this.expansion = expansion;
    this.unregister = unregister;
  }

  /** Registers the tags if MiniPlaceholders is enabled; returns a handle on success, {@code null} otherwise. */
  public static @Nullable MiniPlaceholdersHook register(final @NonNull TabTPSFolia plugin) {
    final Plugin mp = plugin.getServer().getPluginManager().getPlugin("MiniPlaceholders");
    if (mp == null || !mp.isEnabled()) {
      return null;
    }

    try {
      // Classes come from the MiniPlaceholders class loader because this plugin's Adventure types
      // are relocated under xyz.jpenilla.tabtps.lib. They are therefore different classes from the
      // Tag and Component that MiniPlaceholders expects.
      final ClassLoader cl = mp.getClass().getClassLoader();
      final Class<?> expansionClass = Class.forName("io.github.miniplaceholders.api.Expansion", true, cl);
      final Class<?> tagClass = Class.forName(NATIVE_TAG, true, cl);
      final Method preProcessParsed = tagClass.getMethod("preProcessParsed", String.class);

      final Method builderMethod = expansionClass.getMethod("builder", String.class);
      final Class<?> builderClass = builderMethod.getReturnType();
      // Each builder method name may have several overloads. placeholderMethod picks the one
      // taking (String, resolver interface) rather than (String, Tag).
      final Method audiencePlaceholder = placeholderMethod(builderClass, "audiencePlaceholder", tagClass);
      final Method globalPlaceholder = placeholderMethod(builderClass, "globalPlaceholder", tagClass);

      final PlaceholderValues values = new PlaceholderValues(plugin);
      final Object builder = builderMethod.invoke(null, "tabtps");
      for (final String key : PlaceholderValues.PLAYER_KEYS) {
        add(builder, audiencePlaceholder, key, values, preProcessParsed);
      }
      for (final String key : PlaceholderValues.GLOBAL_KEYS) {
        add(builder, globalPlaceholder, key, values, preProcessParsed);
      }
      for (final String key : PlaceholderValues.COLORED_KEYS) {
        // Colored keys have no list of their own, so they reuse their base key's scope. Every
        // COLORED_KEYS entry must also be in PLAYER_KEYS or GLOBAL_KEYS, otherwise it silently
        // becomes global. For example, "tps" is registered as "tps_colored" on
        // audiencePlaceholder.
        final Method method = PlaceholderValues.PLAYER_KEYS.contains(key) ? audiencePlaceholder : globalPlaceholder;
        add(builder, method, key + PlaceholderValues.COLORED, values, preProcessParsed);
      }
      // Author and version are optional: failures are swallowed there so they never abort
      // registration.
      authorAndVersion(builderClass, builder, plugin);

      final Object expansion = builderClass.getMethod("build").invoke(builder);
      expansionClass.getMethod("register").invoke(expansion);
      plugin.logger().info("Registered MiniPlaceholders placeholders (<tabtps_...>)");
      // The unregister method is looked up now, so unregister() needs no class lookups later.
      return new MiniPlaceholdersHook(expansion, expansionClass.getMethod("unregister"));
    } catch (final ReflectiveOperationException | RuntimeException | LinkageError e) {
      plugin.logger().warn("Could not register MiniPlaceholders placeholders: {}", e.toString());
      return null;
    }
  }

  /** Unregisters the tags; never throws. */
  public void unregister() {
    try {
      this.unregister.invoke(this.expansion);
    } catch (final ReflectiveOperationException | RuntimeException ignored) {
      // ignored
    }
  }

  /** Builds a resolver proxy for {@code key} and registers it on {@code builder} via {@code method}. */
  private static void add(final Object builder, final Method method, final String key,
                          final PlaceholderValues values, final Method preProcessParsed) throws ReflectiveOperationException {
    // placeholderMethod guarantees this parameter is an interface, which Proxy requires.
    final Class<?> resolverType = method.getParameterTypes()[1];
    // The proxy is defined in the resolver's own class loader so MiniPlaceholders can load and
    // call it.
    final Object resolver = Proxy.newProxyInstance(resolverType.getClassLoader(), new Class[]{resolverType},
      (proxy, invoked, args) -> {
        // Object methods are answered by identity.
        if (invoked.getDeclaringClass() == Object.class) {
          return switch (invoked.getName()) {
            case "equals" -> proxy == args[0];
            case "hashCode" -> System.identityHashCode(proxy);
            // This covers toString.
            default -> "TabTPS placeholder " + key;
          };
        }
        // default methods are not handled here.
        if (!Modifier.isAbstract(invoked.getModifiers())) {
          return null;
        }

        // A three-argument call carries the audience first.
        final Object audience = (args != null && args.length == 3) ? args[0] : null;
        final Player player = audience instanceof Player bukkit ? bukkit : null;
        if (audience != null && player == null) {
          return null; // an audience that is not a player
        }
        // The key may still carry the _colored suffix; resolve strips it.
        final @Nullable Component value = values.resolve(player, key);
        if (value == null) {
          return null; // unresolved placeholder
        }
        // Serialized as MiniMessage and wrapped as a pre-processed tag.
        return preProcessParsed.invoke(null, Serializers.MINIMESSAGE.serialize(value));
      });

    method.invoke(builder, key, resolver);
  }

  /**
   * This returns the first (String, interface other than Tag) overload. NoSuchMethodException ends
   * registration through register's catch.
   */
  private static Method placeholderMethod(final Class<?> builderClass, final String name, final Class<?> tagClass)
    throws NoSuchMethodException {
    for (final Method method : builderClass.getMethods()) {
      if (!method.getName().equals(name) || method.getParameterCount() != 2) {
        continue;
      }
      final Class<?>[] parameters = method.getParameterTypes();
      if (parameters[0] == String.class && parameters[1].isInterface() && parameters[1] != tagClass) {
        return method;
      }
    }
    throw new NoSuchMethodException(builderClass.getName() + "#" + name + "(String, resolver)");
  }

  private static void authorAndVersion(final Class<?> builderClass, final Object builder, final TabTPSFolia plugin) {
    try {
      builderClass.getMethod("author", String.class).invoke(builder, "ExampleAuthor");
      builderClass.getMethod("version", String.class).invoke(builder, plugin.getDescription().getVersion());
    } catch (final ReflectiveOperationException | RuntimeException ignored) {
      // cosmetic metadata only
    }
  }
}
