/*
 * Drives the shared settings Menu on a Bukkit or Folia server. Menus become chest inventories
 * whose holder is the private Holder class, and that holder is how the open, click and drag paths
 * recognise them. Every click or drag in such a view is cancelled, and clicks on menu slots are
 * forwarded to the item's action. Player-bound work is handed to PlayerTasks, and live menus
 * repaint every 20 ticks until the player's view changes. Dialogs are sent as raw packets through
 * a DialogPackets that is resolved lazily, at most once, or through the dialog command when that
 * fails. Chat prompts wait per player UUID until the next message or a quit.
 */
package xyz.jpenilla.tabtps.folia.gui;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import java.util.function.Function;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

import xyz.jpenilla.tabtps.common.User;
import xyz.jpenilla.tabtps.common.gui.GuiService;
import xyz.jpenilla.tabtps.common.gui.Menu;
import xyz.jpenilla.tabtps.common.gui.MenuItem;
import xyz.jpenilla.tabtps.folia.TabTPSFolia;
import xyz.jpenilla.tabtps.lib.net.kyori.adventure.text.Component;
import xyz.jpenilla.tabtps.lib.net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import xyz.jpenilla.tabtps.lib.net.kyori.adventure.translation.GlobalTranslator;
import xyz.jpenilla.tabtps.lib.org.checkerframework.checker.nullness.qual.NonNull;
import xyz.jpenilla.tabtps.lib.org.checkerframework.checker.nullness.qual.Nullable;

/** Runs a {@link Menu}: Bukkit inventories, live repainting, and dialogs where the server allows. */
public final class BukkitGui implements Listener {
  /**
   * Turns rendered components into section-sign legacy strings, keeping hex colours, for inventory
   * titles, item names and lore.
   */
  private static final LegacyComponentSerializer LEGACY = LegacyComponentSerializer.builder()
    .character('§').hexColors().useUnusualXRepeatedCharacterHexFormat().build();

  private final TabTPSFolia plugin;
  private final PlayerTasks tasks;
  private final boolean dialogs;
  /**
   * This map is concurrent because onChat reads it from async chat threads while prompt and onQuit
   * write it elsewhere. It holds at most one pending consumer per player.
   */
  private final Map<UUID, Consumer<String>> prompts = new ConcurrentHashMap<>();
  /**
   * Filled by packets(). packetsResolved tells "not tried yet" apart from "tried and got null", so
   * a failed lookup is not retried.
   */
  private @Nullable DialogPackets packets;
  private boolean packetsResolved;
  /**
   * Becomes true only after registerCustomClicks has registered its executor. It stays false when
   * dialogs are unsupported or the event classes are absent.
   */
  private boolean customClicks;

  public BukkitGui(
    final @NonNull TabTPSFolia plugin,
    final boolean regionized,
    final @NonNull String gameVersion
  ) {
    this.plugin = plugin;
    this.tasks = new PlayerTasks(plugin, regionized);
    // Dialogs need Minecraft 1.21.6 or newer.
    this.dialogs = atLeast(gameVersion, 1, 21, 6);
  }

  public boolean dialogsSupported() {
    return this.dialogs;
  }

  public boolean customClicksSupported() {
    return this.customClicks;
  }

  /**
   * Registers the listener for clicks on custom-click dialog buttons, when the server has that event.
   */
  public void registerCustomClicks() {
    if (!this.dialogs) {
      return;
    }
    // Every class and method is looked up before registering. If any lookup throws, the outer
    // catch leaves customClicks false and no executor is registered.
    try {
      final Class<? extends Event> event =
        Class.forName("io.papermc.paper.event.player.PlayerCustomClickEvent").asSubclass(Event.class);
      final Class<?> connection = Class.forName("io.papermc.paper.connection.PlayerGameConnection");
      final Method identifier = event.getMethod("getIdentifier");
      final Method tag = event.getMethod("getTag");
      final Method common = event.getMethod("getCommonConnection");
      final Method connectionPlayer = connection.getMethod("getPlayer");
      // Names are joined so that shading leaves them pointing at the server's own adventure classes.
      final Method asString = Class.forName(String.join(".", "net", "kyori", "adventure", "key", "Key"))
        .getMethod("asString");
      final Method binaryString = Class.forName(String.join(".", "net", "kyori", "adventure", "nbt", "api", "BinaryTagHolder"))
        .getMethod("string");

      Bukkit.getPluginManager().registerEvent(event, this, EventPriority.NORMAL, (listener, raw) -> {
        // The executor receives a plain Event, so it is type-checked before any reflective call on
        // it.
        if (!event.isInstance(raw)) {
          return;
        }
        try {
          // Only clicks whose key string equals GuiService.CLICK_ID are handled; any other custom
          // click is ignored.
          if (!GuiService.CLICK_ID.equals(asString.invoke(identifier.invoke(raw)))) {
            return;
          }
          final Object commonConnection = common.invoke(raw);
          // Only a game connection exposes getPlayer, so clicks arriving on any other connection
          // type are dropped.
          if (!connection.isInstance(commonConnection)) {
            return;
          }
          final Player player = (Player) connectionPlayer.invoke(commonConnection);
          final Object text = tag.invoke(raw);
          // A click that carries no tag is passed on as an empty action string.
          final String action = text == null ? "" : (String) binaryString.invoke(text);
          final User<?> user = this.plugin.userService().user(player);
          this.run(player, () -> this.plugin.tabTPS().gui().click(user, action));
        } catch (final ReflectiveOperationException | RuntimeException exception) {
          this.plugin.logger().warn("Failed to handle a settings menu click", exception);
        }
      }, this.plugin);
      this.customClicks = true;
    } catch (final ReflectiveOperationException | RuntimeException ignored) {
      // Custom click events are unavailable: customClicks stays off.
    }
  }

  /** Shows a dialog to the player; closes an open menu first. */
  public void showDialog(final @NonNull User<?> user, final @NonNull String json) {
    final Player player = player(user);
    if (player == null) {
      return;
    }
    // A null result means the server internals were not found, and the command fallback below is
    // used.
    final DialogPackets packets = this.packets();
    if (packets != null) {
      this.run(player, () -> {
        try {
          // Close our menu before the dialog is shown.
          if (player.getOpenInventory().getTopInventory().getHolder() instanceof Holder) {
            player.closeInventory();
          }
          packets.send(player, json);
        } catch (final ReflectiveOperationException | RuntimeException exception) {
          this.plugin.logger().warn("Failed to show the settings dialog", exception);
        }
      });
      return;
    }
    // No reflective view of the protocol on this server: fall back to the stock command.
    final String command = "dialog show " + player.getName() + " " + json;
    this.global(() -> Bukkit.dispatchCommand(Bukkit.getConsoleSender(), command));
  }

  /** Closes whichever dialog the player has open. */
  public void closeDialog(final @NonNull User<?> user) {
    final Player player = player(user);
    if (player == null) {
      return;
    }
    this.run(player, () -> {
      try {
        // The name is joined for the same shading reason as in registerCustomClicks. closeDialog
        // is looked up on the server's adventure Audience and invoked on the player; any failure
        // is only logged.
        Class.forName(String.join(".", "net", "kyori", "adventure", "audience", "Audience"))
          .getMethod("closeDialog").invoke(player);
      } catch (final ReflectiveOperationException | RuntimeException exception) {
        this.plugin.logger().warn("Failed to close the settings dialog", exception);
      }
    });
  }

  /**
   * Synchronized so that concurrent first calls create DialogPackets once and every caller sees
   * the same cached result.
   */
  private synchronized @Nullable DialogPackets packets() {
    if (!this.packetsResolved) {
      this.packetsResolved = true;
      this.packets = DialogPackets.create();
    }
    return this.packets;
  }

  /** Opens the menu, or repaints it in place when the player is already in it. */
  public void open(final @NonNull User<?> user, final @NonNull Menu menu) {
    final Player player = player(user);
    if (player == null) {
      return;
    }
    // The locale is read once and reused for every render of this menu, including all later live
    // repaints.
    final Locale locale = locale(player);
    this.run(player, () -> {
      final InventoryHolder top = player.getOpenInventory().getTopInventory().getHolder();
      // If one of our menus is already open, show() swaps it in place. In that case no new repaint
      // task starts, and any existing one keeps reading holder.menu. If the rows or title differ,
      // a fresh inventory is opened instead.
      if (top instanceof Holder holder && holder.show(menu, item -> this.stack(item, locale))) {
        return;
      }
      final Holder holder = new Holder(menu);
      // The size is rows times 9; for example, 3 rows give 27 slots.
      final Inventory inventory = Bukkit.createInventory(holder, menu.rows() * 9,
        LEGACY.serialize(GlobalTranslator.render(menu.title(), locale)));
      // createInventory needs the holder first, so the holder's back-reference to the inventory is
      // set afterwards.
      holder.inventory = inventory;
      for (final Map.Entry<Integer, MenuItem> entry : menu.items().entrySet()) {
        // Entries keyed at or past the size are skipped; for example, key 27 in a 27-slot
        // inventory is skipped.
        if (entry.getKey() < inventory.getSize()) {
          inventory.setItem(entry.getKey(), this.stack(entry.getValue(), locale));
        }
      }
      player.openInventory(inventory);

      if (menu.live()) {
        this.refresh(player, holder, locale);
      }
    });
  }

  /**
   * Every 20 ticks this writes the slots returned by holder.menu.refresh() into the inventory. The
   * task cancels itself through the supplied callback once the player's top inventory is no longer
   * this exact instance, whether it was closed or replaced.
   */
  private void refresh(final Player player, final Holder holder, final Locale locale) {
    final Inventory inventory = holder.getInventory();
    final Consumer<Runnable> repaint = cancel -> {
      // Stop repainting once the player no longer has this inventory open.
      if (player.getOpenInventory().getTopInventory() != inventory) {
        cancel.run();
        return;
      }
      // Only the returned slots are rewritten; all other slots keep their current items.
      for (final Map.Entry<Integer, MenuItem> entry : holder.menu.refresh().entrySet()) {
        if (entry.getKey() < inventory.getSize()) {
          inventory.setItem(entry.getKey(), this.stack(entry.getValue(), locale));
        }
      }
    };
    this.tasks.repeat(player, repaint);
  }

  public void playSound(final @NonNull User<?> user, final @NonNull String sound) {
    final Player player = player(user);
    if (player != null) {
      // Plays the sound at the player's own location with volume 0.5 and pitch 1.
      this.run(player, () -> player.playSound(player.getLocation(), sound, 0.5f, 1f));
    }
  }

  public void close(final @NonNull User<?> user) {
    final Player player = player(user);
    if (player != null) {
      this.run(player, player::closeInventory);
    }
  }

  /** Asks the player for a line of chat; their next message is consumed. */
  public void prompt(final @NonNull User<?> user, final @NonNull Consumer<String> consumer) {
    final Player player = player(user);
    if (player != null) {
      // Nothing is sent to the player here; this only arms their next chat line and replaces any
      // prompt that was still pending.
      this.prompts.put(player.getUniqueId(), consumer);
    }
  }

  /**
   * Turns the client tag into a Locale, so "en_us" becomes "en-us" before parsing. The result is
   * Locale.US when the tag is empty or the API call fails.
   */
  public static @NonNull Locale locale(final @NonNull Player player) {
    try {
      final String tag = player.getLocale();
      if (tag != null && !tag.isEmpty()) {
        return Locale.forLanguageTag(tag.replace('_', '-'));
      }
    } catch (final RuntimeException | LinkageError ignored) {
      // old API or no client locale yet
    }
    return Locale.US;
  }

  /**
   * LOWEST priority makes this run before other listeners, and messages that are already cancelled
   * are skipped.
   */
  @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
  public void onChat(final AsyncPlayerChatEvent event) {
    // Removing the consumer makes the prompt one-shot, so later messages chat normally.
    final Consumer<String> consumer = this.prompts.remove(event.getPlayer().getUniqueId());
    if (consumer == null) {
      return;
    }
    // Cancelling the event keeps the reply from being broadcast as chat.
    event.setCancelled(true);
    final String reply = event.getMessage();
    // Chat arrives asynchronously; hand the reply to the player's scheduler.
    this.run(event.getPlayer(), () -> consumer.accept(reply));
  }

  @EventHandler
  public void onQuit(final PlayerQuitEvent event) {
    // Drops any pending prompt so it does not stay in the map after the player leaves.
    this.prompts.remove(event.getPlayer().getUniqueId());
  }

  @EventHandler(priority = EventPriority.LOWEST)
  public void onClick(final InventoryClickEvent event) {
    // Clicks are cancelled anywhere in a view whose top inventory is ours, including the player's
    // own inventory below it, so no item moves.
    if (!(event.getView().getTopInventory().getHolder() instanceof Holder holder)) {
      return;
    }
    event.setCancelled(true);
    // Raw slots below 0 fall outside the window, and those at or past the top size belong to the
    // player's inventory. For example, raw slot 27 in a 27-slot menu triggers no action.
    if (!(event.getWhoClicked() instanceof Player player)
        || event.getRawSlot() < 0 || event.getRawSlot() >= event.getView().getTopInventory().getSize()) {
      return;
    }
    final MenuItem item = holder.menu.item(event.getRawSlot());
    if (item == null || item.action() == null) {
      return;
    }
    final User<?> user = this.plugin.userService().user(player);
    item.action().click(user, click(event.getClick()));
  }

  @EventHandler(priority = EventPriority.LOWEST)
  public void onDrag(final InventoryDragEvent event) {
    // Any drag is cancelled while one of our menus is the top inventory.
    if (event.getView().getTopInventory().getHolder() instanceof Holder) {
      event.setCancelled(true);
    }
  }

  /**
   * The material is a "|"-separated list of names, and the first one matchMaterial recognises
   * wins; "A|B" tries A, then B. PAPER is used when none of them match.
   */
  private ItemStack stack(final MenuItem data, final Locale locale) {
    Material material = null;
    for (final String name : data.material().split("\\|")) {
      material = Material.matchMaterial(name);
      if (material != null) {
        break;
      }
    }
    if (material == null) {
      material = Material.PAPER;
    }
    final ItemStack stack = new ItemStack(material);
    final ItemMeta meta = stack.getItemMeta();
    // When getItemMeta returns null, the stack is returned without a name or lore.
    if (meta == null) {
      return stack;
    }
    meta.setDisplayName(LEGACY.serialize(GlobalTranslator.render(data.name(), locale)));
    final List<String> lore = new ArrayList<>();
    for (final Component line : data.lore()) {
      lore.add(LEGACY.serialize(GlobalTranslator.render(line, locale)));
    }
    meta.setLore(lore);
    // Setting every item flag hides tooltip extras, including the fallback enchantment that glow
    // may add.
    meta.addItemFlags(ItemFlag.values());
    if (data.glow()) {
      glow(meta);
    }
    stack.setItemMeta(meta);
    return stack;
  }

  /**
   * Uses setEnchantmentGlintOverride when the API has it. Otherwise it adds unbreaking at level 1
   * with the level restriction ignored, and its listing is hidden by the flags set in stack.
   */
  private static void glow(final ItemMeta meta) {
    try {
      final Method override = ItemMeta.class.getMethod("setEnchantmentGlintOverride", Boolean.class);
      override.invoke(meta, Boolean.TRUE);
    } catch (final ReflectiveOperationException | RuntimeException ignored) {
      final Enchantment enchantment = Enchantment.getByKey(NamespacedKey.minecraft("unbreaking"));
      if (enchantment != null) {
        meta.addEnchant(enchantment, 1, true);
      }
    }
  }

  /**
   * Middle, double, number-key, drop and every other click type maps to OTHER.
   */
  private static MenuItem.Click click(final ClickType type) {
    return switch (type) {
      case LEFT -> MenuItem.Click.LEFT;
      case RIGHT -> MenuItem.Click.RIGHT;
      case SHIFT_LEFT -> MenuItem.Click.SHIFT_LEFT;
      case SHIFT_RIGHT -> MenuItem.Click.SHIFT_RIGHT;
      default -> MenuItem.Click.OTHER;
    };
  }

  private void run(final Player player, final Runnable task) {
    this.tasks.run(player, task);
  }

  private void global(final Runnable task) {
    this.tasks.global(task);
  }

  /**
   * Users that are not Bukkit players yield null, and each public method then does nothing.
   */
  private static @Nullable Player player(final User<?> user) {
    return user.base() instanceof Player bukkit ? bukkit : null;
  }

  /**
   * "1.21.6" splits into 1, 21 and 6, which equals the minimum 1, 21, 6 and returns true. "1.21"
   * reads its third part as 0, and 0 < 6 returns false. "1.21.10" returns true because 10 > 6. A
   * leading non-digit produces an empty first part, which also counts as 0.
   */
  static boolean atLeast(final String version, final int... minimum) {
    // Compares the numeric parts of the version in order; missing parts count as 0.
    final String[] parts = version.split("[^0-9]+");
    for (int i = 0; i < minimum.length; i++) {
      final int part = i < parts.length && !parts[i].isEmpty() ? Integer.parseInt(parts[i]) : 0;
      if (part != minimum[i]) {
        return part > minimum[i];
      }
    }
    return true;
  }

  /**
   * Marks an inventory as one of ours and carries its current menu. show replaces that menu, so
   * clicks and repaints use the newest one.
   */
  private static final class Holder implements InventoryHolder {
    private Menu menu;
    private Inventory inventory;

    Holder(final Menu menu) {
      this.menu = menu;
    }

    /** Replaces the menu in the open inventory when shape and title allow the edit. */
    boolean show(final Menu menu, final Function<MenuItem, ItemStack> stacks) {
      // The existing inventory's size and title are kept, so a change in row count or title makes
      // the caller open a new inventory instead.
      if (menu.rows() * 9 != this.inventory.getSize() || !menu.title().equals(this.menu.title())) {
        return false;
      }
      this.menu = menu;
      for (int slot = 0; slot < this.inventory.getSize(); slot++) {
        final MenuItem item = menu.item(slot);
        // Every slot is rewritten, and slots the new menu leaves empty are cleared.
        this.inventory.setItem(slot, item == null ? null : stacks.apply(item));
      }
      return true;
    }

    @Override
    public @NonNull Inventory getInventory() {
      return this.inventory;
    }
  }
}
