// Stand-in for Minecraft internals (not the real server): a chunk position (1.21.x: public fields x and z).
package net.minecraft.world.level;

public final class ChunkPos {
  public final int x;
  public final int z;

  public ChunkPos(final int x, final int z) {
    this.x = x;
    this.z = z;
  }

  /** x in the low 32 bits, z in the high ones. */
  public static long asLong(final int x, final int z) {
    return (x & 0xFFFFFFFFL) | ((z & 0xFFFFFFFFL) << 32);
  }

  @Override
  public String toString() {
    return "[" + this.x + ", " + this.z + "]";
  }
}
