// Stand-in for Minecraft internals (not the real server): the running server and its registries.
package net.minecraft.server;

import net.minecraft.core.HolderLookup;

public final class MinecraftServer {
  private static volatile MinecraftServer current;
  /**
   * Looks up nothing; Minecraft's registryAccess returns the full registries.
   */
  private final HolderLookup.Provider registries = new HolderLookup.Provider() {
  };

  /** Made by the stand-in host for each server it starts. */
  public MinecraftServer() {
    current = this;
  }

  public static MinecraftServer getServer() {
    return current;
  }

  public HolderLookup.Provider registryAccess() {
    return this.registries;
  }
}
