/*
 * Registry that maps the names used in display configs to factories for module classes. Each
 * constant registers itself in BY_NAME as the class initialises, in declaration order.
 * ModuleRenderer looks types up by name through byName, and fromClass finds one by exact class.
 * Every factory takes the plugin, theme and an optional user, and the factories for modules that
 * ignore the user simply drop it.
 */
package xyz.jpenilla.tabtps.common.module;

import java.util.LinkedHashMap;
import java.util.Map;

import xyz.jpenilla.tabtps.common.TabTPS;
import xyz.jpenilla.tabtps.common.User;
import xyz.jpenilla.tabtps.common.config.Theme;
import xyz.jpenilla.tabtps.lib.org.checkerframework.checker.nullness.qual.NonNull;
import xyz.jpenilla.tabtps.lib.org.checkerframework.checker.nullness.qual.Nullable;

/**
 * A kind of module, by the name display configs use for it.
 *
 * @param <M> the module class
 */
public final class ModuleType<M extends Module> {
  /**
   * Must stay declared above the constants. Static initialisers run in textual order, so if it
   * came later, register would put into a null map. LinkedHashMap keeps registration order, which
   * fromClass iterates; the map is filled only by the static initialisers through the private
   * register.
   */
  private static final Map<String, ModuleType<?>> BY_NAME = new LinkedHashMap<>();

  /**
   * Names are all lower case, matching the lower-casing in ModuleRenderer.modules, since a
   * mixed-case name could never be found. Registering a name twice would replace the earlier map
   * entry while both constants kept existing.
   */
  public static final ModuleType<TPSModule> TPS = register("tps", TPSModule.class, TPSModule::new);
  public static final ModuleType<MSPTModule> MSPT = register("mspt", MSPTModule.class, MSPTModule::new);
  public static final ModuleType<PingModule> PING = register("ping", PingModule.class, PingModule::new);
  public static final ModuleType<PlayerCountModule> PLAYERS = register("players", PlayerCountModule.class,
    (tabTPS, theme, user) -> new PlayerCountModule(tabTPS, theme));
  public static final ModuleType<CPUModule> CPU = register("cpu", CPUModule.class,
    (tabTPS, theme, user) -> new CPUModule(tabTPS, theme));
  public static final ModuleType<MemoryModule> MEMORY = register("memory", MemoryModule.class,
    (tabTPS, theme, user) -> new MemoryModule(tabTPS, theme));
  public static final ModuleType<UptimeModule> UPTIME = register("uptime", UptimeModule.class,
    (tabTPS, theme, user) -> new UptimeModule(tabTPS, theme));
  public static final ModuleType<LowestRegionTPSModule> LOWEST_REGION_TPS = register("lowest_region_tps", LowestRegionTPSModule.class,
    (tabTPS, theme, user) -> new LowestRegionTPSModule(tabTPS, theme));
  public static final ModuleType<MedianRegionTPSModule> MEDIAN_REGION_TPS = register("median_region_tps", MedianRegionTPSModule.class,
    (tabTPS, theme, user) -> new MedianRegionTPSModule(tabTPS, theme));
  public static final ModuleType<HighestRegionTPSModule> HIGHEST_REGION_TPS = register("highest_region_tps", HighestRegionTPSModule.class,
    (tabTPS, theme, user) -> new HighestRegionTPSModule(tabTPS, theme));
  public static final ModuleType<MobCapModule> MOB_CAPS = register("mob_caps", MobCapModule.class,
    (tabTPS, theme, user) -> new MobCapModule(tabTPS, theme, user, null));

  private final Class<M> moduleClass;
  private final Factory<M> factory;

  private ModuleType(final @NonNull Class<M> moduleClass, final @NonNull Factory<M> factory) {
    this.moduleClass = moduleClass;
    this.factory = factory;
  }

  /**
   * Returns the same instance it stores, so each constant is the object byName later returns.
   */
  private static <M extends Module> @NonNull ModuleType<M> register(final @NonNull String name, final @NonNull Class<M> moduleClass, final @NonNull Factory<M> factory) {
    final ModuleType<M> type = new ModuleType<>(moduleClass, factory);
    BY_NAME.put(name, type);
    return type;
  }

  /**
   * The type of that name, or null when there is none.
   */
  public static @Nullable ModuleType<?> byName(final @NonNull String name) {
    return BY_NAME.get(name);
  }

  /**
   * The type of a module class.
   *
   * @throws IllegalArgumentException when the class has no type
   */
  @SuppressWarnings("unchecked")
  public static <M extends Module> @NonNull ModuleType<M> fromClass(final @NonNull Class<M> moduleClass) {
    // Compares classes by identity, so a subclass of a registered module class finds no type and
    // the method throws.
    for (final ModuleType<?> type : BY_NAME.values()) {
      if (type.moduleClass == moduleClass) {
        return (ModuleType<M>) type;
      }
    }
    throw new IllegalArgumentException("No module type for " + moduleClass.getName());
  }

  /**
   * A module of this type in the theme, for the user viewing it (null when no one is).
   */
  public @NonNull M create(final @NonNull TabTPS tabTPS, final @NonNull Theme theme, final @Nullable User<?> user) {
    // Each call builds a new instance; nothing is cached between renders.
    return this.factory.create(tabTPS, theme, user);
  }

  @FunctionalInterface
  public interface Factory<M extends Module> {
    @NonNull M create(@NonNull TabTPS tabTPS, @NonNull Theme theme, @Nullable User<?> user);
  }
}
