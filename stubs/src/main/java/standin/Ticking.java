// Stand-in server host (not the real server): which tick thread owns what (Paper: one main thread).
package standin;

import java.util.List;
import org.bukkit.craftbukkit.CraftServer;
import org.bukkit.craftbukkit.entity.CraftEntity;
import org.bukkit.World;
import org.bukkit.entity.Entity;

public interface Ticking {
  /** Paper's main thread; Folia's global region thread. */
  TickThread global();

  /** The thread ticking the chunk, or null when no region owns it (Folia). */
  TickThread owner(World world, int chunkX, int chunkZ);

  /** The thread ticking the entity, or null when no region owns it (Folia). */
  TickThread owner(Entity entity);

  /** Every thread that ticks now. */
  List<TickThread> threads();
  void start();
  void stop();

  /** Players or entities moved, joined or left (Folia: regions are formed again). */
  default void refresh() {
  }

  /** Paper: everything ticks on the main thread, entity schedulers included. */
  final class Paper implements Ticking {
    private final TickThread main;
    public Paper(final CraftServer server) {
      this.main = new TickThread("Server thread", server.getLogger(), () -> server.entities().forEach(CraftEntity::tickScheduler));
    }

    @Override
    public TickThread global() {
      return this.main;
    }

    @Override
    public TickThread owner(final World world, final int chunkX, final int chunkZ) {
      return this.main;
    }

    @Override
    public TickThread owner(final Entity entity) {
      return this.main;
    }

    @Override
    public List<TickThread> threads() {
      return List.of(this.main);
    }

    @Override
    public void start() {
      this.main.start();
    }

    @Override
    public void stop() {
      this.main.shutdown();
    }
  }
}
