// Stand-in for the Bukkit API (not the real server): a position in a world.
package org.bukkit;

/** Not final: cloud's Location2D extends it. */
public class Location implements Cloneable {
  /**
   * Final fields and no yaw or pitch, unlike Bukkit's Location, which is mutable and keeps both.
   */
  private final World world;
  private final double x;
  private final double y;
  private final double z;

  public Location(final World world, final double x, final double y, final double z) {
    this.world = world;
    this.x = x;
    this.y = y;
    this.z = z;
  }

  public World getWorld() {
    return this.world;
  }

  public double getX() {
    return this.x;
  }

  public double getY() {
    return this.y;
  }

  public double getZ() {
    return this.z;
  }

  public int getBlockX() {
    return (int) Math.floor(this.x);
  }

  public int getBlockZ() {
    return (int) Math.floor(this.z);
  }

  @Override
  public Location clone() {
    return new Location(this.world, this.x, this.y, this.z);
  }

  @Override
  public String toString() {
    return (this.world == null ? null : this.world.getName()) + " " + this.x + ", " + this.y + ", " + this.z;
  }
}
