// Stand-in for CraftBukkit (not the real server): an online player whose client side is a ClientRecord.
package org.bukkit.craftbukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.text.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.ClientboundShowDialogPacket;
import net.minecraft.network.protocol.game.ClientboundSetActionBarTextPacket;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.craftbukkit.CraftServer;
import org.bukkit.craftbukkit.inventory.CraftInventory;
import org.bukkit.craftbukkit.inventory.CraftInventoryView;
import org.bukkit.entity.Player;
import org.bukkit.entity.SpawnCategory;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.plugin.Plugin;
import standin.ClientRecord;

/**
 * Like Paper's, the player is also the server's own (unrelocated) Adventure {@link Audience}.
 * {@code getHandle()} and {@code connection} lead back to this object, whose {@link #send} is
 * what adventure's action bar and the plug-in's dialog packets reach.
 */
public final class CraftPlayer extends CraftLivingEntity implements Player, Audience {
  /** The "connection" adventure and DialogPackets look up on the handle. */
  public final CraftPlayer connection = this;
  private final String name;
  private final ClientRecord client;
  private final Map<String, Boolean> permissions = new ConcurrentHashMap<>();
  private final Inventory inventory = new CraftInventory(this, 41, "Inventory");
  private final Inventory crafting = new CraftInventory(this, 5, "Crafting");
  private final int ping;
  private volatile CraftInventoryView openView;
  private volatile String listHeader;
  private volatile String listFooter;
  private volatile boolean online = true;

  public CraftPlayer(final CraftServer server, final String name, final Location location) {
    // The offline-mode UUID, so a name always gives the same one; an online-mode server uses the
    // account's UUID instead.
    super(server, UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), location, "player",
      SpawnCategory.MISC);
    this.name = name;
    this.client = new ClientRecord(name, server.output());
    // Fixed per name instead of measured: a name whose hashCode is 123 gives 10 + 23 = 33.
    this.ping = 10 + Math.floorMod(name.hashCode(), 50);
    this.setRemoveWhenFarAway(false);
  }

  public CraftPlayer getHandle() {
    return this;
  }

  /** What the client receives as packets. */
  public void send(final Packet packet) {
    if (packet instanceof ClientboundSetActionBarTextPacket actionBar) {
      this.client.actionBarJson(actionBar.text().json());
    } else if (packet instanceof ClientboundSystemChatPacket chat && !chat.overlay()) {
      this.client.chatJson(chat.content().json());
    } else if (packet instanceof ClientboundShowDialogPacket dialog) {
      this.client.dialog(dialog.dialog().value().json().toString());
    } else {
      // A real connection sends any packet; this stub accepts only these three kinds, and system
      // chat marked as overlay also ends here.
      throw new IllegalArgumentException("The stand-in client does not understand " + packet);
    }
  }

  /** What this player's client received. */
  public ClientRecord client() {
    return this.client;
  }

  /** Sets (or with null, clears) an explicit permission. */
  public void setPermission(final String node, final Boolean value) {
    if (value == null) {
      this.permissions.remove(node.toLowerCase());
    } else {
      this.permissions.put(node.toLowerCase(), value);
    }
  }

  /** The player left: tasks retire, menus close, the client stops recording changes. */
  public void disconnect() {
    this.online = false;
    this.openView = null;
    this.remove();
  }

  @Override
  public String getName() {
    return this.name;
  }

  @Override
  public String getDisplayName() {
    return this.name;
  }

  @Override
  public String getLocale() {
    // Fixed here, where Bukkit reports the locale the client sent.
    return "en_us";
  }

  /** A fixed value per player name (10 to 59 ms). */
  @Override
  public int getPing() {
    return this.ping;
  }

  @Override
  public boolean isOnline() {
    return this.online;
  }

  @Override
  public Player getPlayer() {
    return this.online ? this : null;
  }

  @Override
  public boolean isOp() {
    return this.server.isOperator(this.name);
  }

  @Override
  public boolean isPermissionSet(final String node) {
    return this.permissions.containsKey(node.toLowerCase());
  }

  @Override
  public boolean hasPermission(final String node) {
    return this.server.hasPermission(this.permissions, this.isOp(), node);
  }

  @Override
  public void sendMessage(final String message) {
    this.client.chat(message);
  }

  @Override
  public boolean performCommand(final String command) {
    return this.server.dispatchCommand(this, command);
  }

  @Override
  public boolean canSee(final Player player) {
    // Always true in this stub, where Bukkit gives false for a player hidden from this one.
    return true;
  }

  @Override
  public GameMode getGameMode() {
    // Fixed here, where Bukkit returns the player's current game mode.
    return GameMode.SURVIVAL;
  }

  @Override
  public Inventory getInventory() {
    return this.inventory;
  }

  @Override
  public InventoryView getOpenInventory() {
    final CraftInventoryView view = this.openView;
    return view != null ? view : new CraftInventoryView(this, this.crafting, "Crafting");
  }

  @Override
  public InventoryView openInventory(final Inventory top) {
    if (!this.online) {
      return null;
    }
    final String title = top instanceof CraftInventory craft ? craft.title() : "Chest";
    if (top instanceof CraftInventory craft) {
      craft.viewers().add(this.client);
    }
    final CraftInventoryView view = new CraftInventoryView(this, top, title);
    this.openView = view;
    this.client.inventoryOpened(view);
    return view;
  }

  @Override
  public void closeInventory() {
    if (this.openView != null) {
      this.openView = null;
      this.client.inventoryClosed();
    }
  }

  @Override
  public void setPlayerListHeader(final String header) {
    this.setPlayerListHeaderFooter(header, this.listFooter);
  }

  @Override
  public void setPlayerListFooter(final String footer) {
    this.setPlayerListHeaderFooter(this.listHeader, footer);
  }

  @Override
  public void setPlayerListHeaderFooter(final String header, final String footer) {
    this.listHeader = header;
    this.listFooter = footer;
    this.client.tabList(header, footer);
  }

  @Override
  public void playSound(final Location location, final String sound, final float volume, final float pitch) {
    // The location is ignored here, where Bukkit plays the sound at that position.
    this.client.sound(sound, volume, pitch);
  }

  /** The channel must be registered as outgoing by the plug-in first. */
  @Override
  public void sendPluginMessage(final Plugin source, final String channel, final byte[] message) {
    if (!this.server.getMessenger().isOutgoingChannelRegistered(source, channel)) {
      throw new IllegalArgumentException("Attempted to send a plugin message through the unregistered channel `" + channel + "'.");
    }
    if (this.online) {
      this.client.pluginMessage(channel, message);
    }
  }

  @Override
  public void sendMessage(final Component message) {
    this.client.chat(ClientRecord.legacy(message));
  }

  @Override
  public void closeDialog() {
    this.client.dialogClosed();
  }
}
