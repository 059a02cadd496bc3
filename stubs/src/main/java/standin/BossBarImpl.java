// Stand-in server host (not the real server): a Bukkit boss bar that tells its players' clients about changes.
package standin;

import java.util.ArrayList;
import java.util.List;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarFlag;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.craftbukkit.entity.CraftPlayer;
import org.bukkit.entity.Player;

public final class BossBarImpl implements BossBar {
  private final List<Player> players = new ArrayList<>();
  private String title;
  private BarColor color;
  private BarStyle style;
  private double progress = 1.0;
  private boolean visible = true;

  public BossBarImpl(final String title, final BarColor color, final BarStyle style) {
    this.title = title;
    this.color = color;
    this.style = style;
  }

  private synchronized void changed() {
    final ClientRecord.BossBarState state = new ClientRecord.BossBarState(this.title == null ? "" : this.title, this.progress,
      this.color.name(), this.style.name(), this.visible);
    for (final Player player : this.players) {
      ((CraftPlayer) player).client().bossBar(this, state);
    }
  }

  @Override
  public synchronized void setTitle(final String title) {
    this.title = title;
    this.changed();
  }

  @Override
  public synchronized void setColor(final BarColor color) {
    this.color = color;
    this.changed();
  }

  @Override
  public synchronized void setStyle(final BarStyle style) {
    this.style = style;
    this.changed();
  }

  @Override
  public synchronized void setProgress(final double progress) {
    if (progress < 0.0 || progress > 1.0) {
      throw new IllegalArgumentException("Progress must be between 0.0 and 1.0 (" + progress + ")");
    }
    this.progress = progress;
    this.changed();
  }

  /**
   * Ignored in this stub, unlike Bukkit, whose bar keeps the flag for hasFlag and sends it to its
   * players.
   */
  @Override
  public void addFlag(final BarFlag flag) {
  }

  /**
   * Likewise ignored, where Bukkit would drop the flag and update the players.
   */
  @Override
  public void removeFlag(final BarFlag flag) {
  }

  @Override
  public synchronized void addPlayer(final Player player) {
    if (!this.players.contains(player)) {
      this.players.add(player);
      this.changed();
    }
  }

  @Override
  public synchronized void removePlayer(final Player player) {
    if (this.players.remove(player)) {
      ((CraftPlayer) player).client().bossBar(this, null);
    }
  }

  @Override
  public synchronized void removeAll() {
    new ArrayList<>(this.players).forEach(this::removePlayer);
  }

  @Override
  public synchronized List<Player> getPlayers() {
    return new ArrayList<>(this.players);
  }

  @Override
  public synchronized boolean isVisible() {
    return this.visible;
  }

  @Override
  public synchronized void setVisible(final boolean visible) {
    this.visible = visible;
    this.changed();
  }
}
