// Stand-in for Minecraft internals (not the real server): registry lookups (none are simulated).
package net.minecraft.core;

public interface HolderLookup {
  /** The server's registries. */
  interface Provider {
  }
}
