// Stand-in server host (not the real server): what one player's game client has received.
package standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.ComponentIteratorType;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.serializer.gson.GsonComponentSerializer;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import org.bukkit.ChatColor;
import org.bukkit.craftbukkit.inventory.CraftInventoryView;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Texts are kept in legacy form (section-sign codes, hex as {@code §x§r§r§g§g§b§b}); {@link #plain}
 * strips the codes. Each change is also printed as {@code [name] kind: text}; the action bar, tab
 * list, boss bars and the open menu's slots only when they change.
 */
public final class ClientRecord {
  private static final LegacyComponentSerializer LEGACY = LegacyComponentSerializer.builder()
    .character('\u00A7').hexColors().useUnusualXRepeatedCharacterHexFormat().build();
  private final String name;
  private final Output output;
  private final List<String> chat = new ArrayList<>();
  private final Map<BossBarImpl, BossBarState> bossBars = new LinkedHashMap<>();
  private final List<String> dialogs = new ArrayList<>();
  private final List<String> sounds = new ArrayList<>();
  private final List<String> clicks = new ArrayList<>();
  private final List<PluginMessage> pluginMessages = new ArrayList<>();
  private final Map<Integer, String> slots = new HashMap<>();
  private String actionBar;
  private String tabHeader = "";
  private String tabFooter = "";
  private CraftInventoryView inventory;
  private String dialog;
  private int dialogsClosed;

  /** A boss bar as the client shows it (title in legacy form). */
  public record BossBarState(String title, double progress, String color, String style, boolean visible) {
    @Override
    public String toString() {
      return plain(this.title) + String.format(Locale.ROOT, " (progress %.2f, %s, %s%s)", this.progress, this.color, this.style,
        this.visible ? "" : ", hidden");
    }
  }

  public record PluginMessage(String channel, byte[] data) {
  }

  public ClientRecord(final String name, final Output output) {
    this.name = name;
    this.output = output;
  }

  /** Removes the colour codes of a legacy text. */
  public static String plain(final String legacy) {
    return ChatColor.stripColor(legacy);
  }

  /** The legacy form of a (server-side, unrelocated) component. */
  public static String legacy(final Component component) {
    return LEGACY.serialize(component);
  }

  /** An item as a line: its name, then each lore line after " | ". */
  public static String describe(final ItemStack item) {
    final ItemMeta meta = item.getItemMeta();
    final StringBuilder text = new StringBuilder(meta.hasDisplayName() ? plain(meta.getDisplayName()) : item.getType().getKey().getKey());
    if (meta.hasLore()) {
      meta.getLore().forEach(line -> text.append(" | ").append(plain(line)));
    }
    return text.toString();
  }

  private void print(final String text) {
    this.output.println("[" + this.name + "] " + text);
  }

  public synchronized void chat(final String legacy) {
    this.chat.add(legacy);
    this.print("chat: " + plain(legacy));
  }

  /** A chat line sent as a component: kept in legacy form, with the commands its clicks run. */
  public synchronized void chatJson(final String json) {
    final Component component = GsonComponentSerializer.gson().deserialize(json);
    this.chat(legacy(component));
    for (final Component part : component.iterable(ComponentIteratorType.DEPTH_FIRST)) {
      if (part.clickEvent() != null && part.clickEvent().action() == ClickEvent.Action.RUN_COMMAND) {
        this.clicks.add(part.clickEvent().value());
        this.print("click: " + part.clickEvent().value());
      }
    }
  }

  public synchronized void actionBarJson(final String json) {
    final String legacy = legacy(GsonComponentSerializer.gson().deserialize(json));
    if (!legacy.equals(this.actionBar)) {
      this.actionBar = legacy;
      this.print("actionbar: " + plain(legacy));
    }
  }

  public synchronized void tabList(final String header, final String footer) {
    if (!this.tabHeader.equals(header == null ? "" : header)) {
      this.tabHeader = header == null ? "" : header;
      this.print("tab header: " + plain(this.tabHeader));
    }
    if (!this.tabFooter.equals(footer == null ? "" : footer)) {
      this.tabFooter = footer == null ? "" : footer;
      this.print("tab footer: " + plain(this.tabFooter));
    }
  }

  /** A bar this player is (or was, with a null state) added to changed; printed while visible. */
  public synchronized void bossBar(final BossBarImpl bar, final BossBarState state) {
    final BossBarState old = state == null ? this.bossBars.remove(bar) : this.bossBars.put(bar, state);
    if (state == null && old != null && old.visible()) {
      this.print("bossbar removed: " + plain(old.title()));
    } else if (state != null && (state.visible() || old != null && old.visible()) && !String.valueOf(old).equals(state.toString())) {
      this.print("bossbar: " + state);
    }
  }

  public synchronized void inventoryOpened(final CraftInventoryView view) {
    this.inventory = view;
    this.slots.clear();
    final StringBuilder text = new StringBuilder("inventory: " + plain(view.getTitle()));
    this.inventory().forEach((slot, item) -> {
      this.slots.put(slot, describe(item));
      text.append("\n  ").append(slot).append(": ").append(this.slots.get(slot));
    });
    this.print(text.toString());
  }

  /** A slot of an inventory this client was shown was set: printed when it is the open menu's and shows another item now. */
  public synchronized void slotSet(final Inventory top, final int slot) {
    if (this.inventory == null || this.inventory.getTopInventory() != top) {
      return;
    }
    final ItemStack item = top.getItem(slot);
    final String text = item == null ? "empty" : describe(item);
    if (!text.equals(this.slots.getOrDefault(slot, "empty"))) {
      this.slots.put(slot, text);
      this.print("inventory " + slot + ": " + text);
    }
  }

  public synchronized void inventoryClosed() {
    this.inventory = null;
    this.print("inventory closed");
  }

  public synchronized void dialog(final String json) {
    this.dialogs.add(json);
    this.dialog = json;
    this.print("dialog: " + json);
  }

  /** The server closed the dialog. */
  public synchronized void dialogClosed() {
    this.dialog = null;
    this.dialogsClosed++;
    this.print("dialog closed");
  }

  /** The client closed the dialog itself (a button whose after_action is close). */
  public synchronized void dialogDismissed() {
    this.dialog = null;
  }

  public synchronized void sound(final String sound, final float volume, final float pitch) {
    this.sounds.add(sound);
    this.print("sound: " + sound + " (volume " + volume + ", pitch " + pitch + ")");
  }

  public synchronized void pluginMessage(final String channel, final byte[] data) {
    this.pluginMessages.add(new PluginMessage(channel, data.clone()));
    this.print("plugin message " + channel + " (" + data.length + " bytes)");
  }

  /** Every chat line, legacy form. */
  public synchronized List<String> chat() {
    return new ArrayList<>(this.chat);
  }

  /** The current action bar (legacy), or null. */
  public synchronized String actionBar() {
    return this.actionBar;
  }

  public synchronized String tabHeader() {
    return this.tabHeader;
  }

  public synchronized String tabFooter() {
    return this.tabFooter;
  }

  /** The bars the player is added to. */
  public synchronized List<BossBarState> bossBars() {
    return new ArrayList<>(this.bossBars.values());
  }

  /** The title of the open inventory (not the player's own), or null. */
  public synchronized String inventoryTitle() {
    return this.inventory == null ? null : this.inventory.getTitle();
  }

  /** The open inventory's items by slot (empty when none is open). */
  public synchronized Map<Integer, ItemStack> inventory() {
    final Map<Integer, ItemStack> items = new LinkedHashMap<>();
    for (int slot = 0; this.inventory != null && slot < this.inventory.getTopInventory().getSize(); slot++) {
      final ItemStack item = this.inventory.getTopInventory().getItem(slot);
      if (item != null) {
        items.put(slot, item);
      }
    }
    return items;
  }

  /** Every dialog shown (JSON), in order. */
  public synchronized List<String> dialogs() {
    return new ArrayList<>(this.dialogs);
  }

  /** The open dialog (JSON), or null. */
  public synchronized String dialog() {
    return this.dialog;
  }

  public synchronized int dialogsClosed() {
    return this.dialogsClosed;
  }

  /** The command of each run_command click in the chat lines, in order. */
  public synchronized List<String> clicks() {
    return new ArrayList<>(this.clicks);
  }

  public synchronized List<String> sounds() {
    return new ArrayList<>(this.sounds);
  }

  public synchronized List<PluginMessage> pluginMessages() {
    return new ArrayList<>(this.pluginMessages);
  }
}
