// Stand-in for Minecraft internals (not the real server): ops that also see the registries.
package net.minecraft.resources;

import com.mojang.serialization.DynamicOps;
import net.minecraft.core.HolderLookup;

public final class RegistryOps<T> implements DynamicOps<T> {
  private final DynamicOps<T> delegate;

  private RegistryOps(final DynamicOps<T> delegate) {
    this.delegate = delegate;
  }

  public static <T> RegistryOps<T> create(final DynamicOps<T> delegate, final HolderLookup.Provider registries) {
    // Ignores the registries; Minecraft's RegistryOps uses them for registry entries.
    return new RegistryOps<>(delegate);
  }

  public DynamicOps<T> delegate() {
    return this.delegate;
  }
}
