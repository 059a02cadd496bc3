// Stand-in for Minecraft internals (not the real server): holds a registry value or a direct one.
package net.minecraft.core;

public interface Holder<T> {
  T value();
  /**
   * A lambda here; Minecraft's direct returns a Holder.Direct.
   */
  static <T> Holder<T> direct(final T value) {
    return () -> value;
  }
}
