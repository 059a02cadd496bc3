/*
 * Bukkit plug-in entry point, and the platform behind the shared core. onEnable builds everything
 * in dependency order: messages, regionized detection, core, audiences, users, tick and region
 * services, GUI, listeners and commands. It then starts the update check, stats sending and
 * placeholders. Join and quit events go to the user service. Dialog, menu, sound and chat-prompt
 * calls are handed to the GUI.
 */
package xyz.jpenilla.tabtps.folia;

import java.nio.file.Path;
import java.util.Locale;
import java.util.function.Consumer;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ProxiedCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.slf4j.Logger;

import xyz.jpenilla.tabtps.common.Messages;
import xyz.jpenilla.tabtps.common.TabTPS;
import xyz.jpenilla.tabtps.common.TabTPSPlatform;
import xyz.jpenilla.tabtps.common.User;
import xyz.jpenilla.tabtps.common.command.Commander;
import xyz.jpenilla.tabtps.common.command.Commands;
import xyz.jpenilla.tabtps.common.command.DelegateUser;
import xyz.jpenilla.tabtps.common.command.commands.GuiCommand;
import xyz.jpenilla.tabtps.common.command.commands.MobCapsCommand;
import xyz.jpenilla.tabtps.common.command.commands.RegionsCommand;
import xyz.jpenilla.tabtps.common.command.commands.ToggleDisplayCommands;
import xyz.jpenilla.tabtps.common.gui.Menu;
import xyz.jpenilla.tabtps.common.service.MobCapService;
import xyz.jpenilla.tabtps.common.service.RegionStatsService;
import xyz.jpenilla.tabtps.common.service.TickTimeService;
import xyz.jpenilla.tabtps.common.service.UserService;
import xyz.jpenilla.tabtps.common.util.Components;
import xyz.jpenilla.tabtps.common.util.Constants;
import xyz.jpenilla.tabtps.common.util.UpdateChecker;
import xyz.jpenilla.tabtps.folia.command.FoliaConsoleCommander;
import xyz.jpenilla.tabtps.folia.gui.BukkitGui;
import xyz.jpenilla.tabtps.folia.placeholder.MiniPlaceholdersHook;
import xyz.jpenilla.tabtps.folia.placeholder.PlaceholderHook;
import xyz.jpenilla.tabtps.folia.service.BukkitMobCapService;
import xyz.jpenilla.tabtps.folia.service.FoliaRegionStatsService;
import xyz.jpenilla.tabtps.folia.service.FoliaTickTimeService;
import xyz.jpenilla.tabtps.folia.service.PaperTickTimeService;
import xyz.jpenilla.tabtps.lib.net.kyori.adventure.platform.bukkit.BukkitAudiences;
import xyz.jpenilla.tabtps.lib.net.kyori.adventure.text.Component;
import xyz.jpenilla.tabtps.lib.net.kyori.adventure.text.event.ClickEvent;
import xyz.jpenilla.tabtps.lib.net.kyori.adventure.text.format.NamedTextColor;
import xyz.jpenilla.tabtps.lib.org.checkerframework.checker.nullness.qual.NonNull;
import xyz.jpenilla.tabtps.lib.org.checkerframework.checker.nullness.qual.Nullable;
import xyz.jpenilla.tabtps.lib.org.incendo.cloud.SenderMapper;
import xyz.jpenilla.tabtps.lib.org.incendo.cloud.execution.ExecutionCoordinator;
import xyz.jpenilla.tabtps.lib.org.incendo.cloud.paper.LegacyPaperCommandManager;
import xyz.jpenilla.tabtps.lib.org.spongepowered.configurate.ConfigurateException;

/**
 * The plug-in: joins the common core to a Paper or Folia server.
 */
public final class TabTPSFolia extends JavaPlugin implements TabTPSPlatform<Player, BukkitUser>, Listener {
  private Logger logger;
  private boolean regionized;
  private TabTPS tabTPS;
  private BukkitAudiences audiences;
  private UserService<Player, BukkitUser> userService;
  private TickTimeService tickTimeService;
  private @Nullable RegionStatsService regionStatsService;
  private @Nullable BukkitMobCapService mobCapService;
  private BukkitGui gui;
  private @Nullable MiniPlaceholdersHook miniPlaceholders;
  /**
   * Volatile because the update check writes it on the core's executor while join events read it
   * on another thread.
   */
  private volatile UpdateChecker.@Nullable Update update;

  @Override
  public void onEnable() {
    this.logger = this.getSLF4JLogger();
    // Loaded before any messages can be built or shown.
    Messages.load();
    // Decided early because it picks the tick service, mob caps, GUI mode and update channel.
    this.regionized = regionized();
    try {
      this.tabTPS = new TabTPS(this);
    } catch (final ConfigurateException e) {
      // Rethrowing stops the enable, and tabTPS stays null; onDisable checks for that.
      throw new IllegalStateException("Failed to load the configuration", e);
    }
    this.audiences = BukkitAudiences.create(this);
    // Users are keyed by UUID. The factory reads tabTPS and audiences when a user is first made,
    // and both are assigned before this line.
    this.userService = new UserService<>(this.tabTPS, Player::getUniqueId, player -> new BukkitUser(this.tabTPS, this.audiences, player));
    // Even on a regionized server, create returns null when the internals cannot be resolved. Then
    // the Paper tick service is used, and no regions command is registered.
    final FoliaRegionStatsService regions = this.regionized ? FoliaRegionStatsService.create() : null;
    this.regionStatsService = regions;
    if (regions != null) {
      this.tickTimeService = new FoliaTickTimeService(regions);
    } else {
      this.tickTimeService = new PaperTickTimeService();
    }
    // Mob caps are tracked only without regions, so mobCapService() returns null on a regionized
    // server.
    if (!this.regionized) {
      this.mobCapService = new BukkitMobCapService();
      this.mobCapService.start(this);
    }

    this.gui = new BukkitGui(this, this.regionized, this.getServer().getBukkitVersion());
    // The GUI's listener is registered before its custom click handlers are set up.
    this.getServer().getPluginManager().registerEvents(this.gui, this);
    this.gui.registerCustomClicks();
    this.getServer().getPluginManager().registerEvents(this, this);
    this.registerCommands();

    if (this.tabTPS.configManager().pluginSettings().updateChecker()) {
      // Runs on the core's executor, so enabling does not wait for the result.
      this.tabTPS.executor().execute(this::checkForUpdates);
    }
    new ProxyStatsSender(this, this.regionized, this.getServer().getName()).start();
    PlaceholderHook.register(this);
    this.miniPlaceholders = MiniPlaceholdersHook.register(this);
    if (this.regionized) {
      this.logger.info("Running on a regionized server: per-region figures are used");
    }
  }

  @Override
  public void onDisable() {
    // Null only when enabling failed at the configuration step, and then none of the parts below
    // were built.
    if (this.tabTPS == null) {
      return;
    }
    // Users are flushed first, while the core is still running. Audiences are closed last, after
    // the core has shut down.
    this.userService.flush();
    if (this.miniPlaceholders != null) {
      this.miniPlaceholders.unregister();
    }
    this.tabTPS.shutdown();
    this.audiences.close();
  }

  private void registerCommands() {
    // Command senders map to Commanders and back through commander and commandSender. The simple
    // coordinator runs each command on the thread that dispatched it.
    final LegacyPaperCommandManager<Commander> manager = new LegacyPaperCommandManager<>(
      this,
      ExecutionCoordinator.simpleCoordinator(),
      SenderMapper.create(this::commander, TabTPSFolia::commandSender)
    );
    final Commands commands = new Commands(manager, this.logger);
    new GuiCommand(this.tabTPS, commands).register();
    new ToggleDisplayCommands(this.tabTPS, commands).register();
    new MobCapsCommand(this.tabTPS, commands).register();
    // The regions command exists only with a region service.
    if (this.regionStatsService != null) {
      new RegionsCommand(this.tabTPS, commands, this.regionStatsService).register();
    }
  }

  /**
   * A player maps to its cached user. A proxied sender whose callee is a player maps to a
   * DelegateUser: it wraps the callee's user, but permission checks go to the proxying sender.
   * Anything else becomes a console commander.
   */
  private @NonNull Commander commander(final @NonNull CommandSender sender) {
    if (sender instanceof Player player) {
      return this.userService.user(player);
    }
    if (sender instanceof ProxiedCommandSender proxied && proxied.getCallee() instanceof Player player) {
      return new DelegateUser<>(this.userService.user(player), sender, sender::hasPermission);
    }
    return FoliaConsoleCommander.from(this.tabTPS, this.audiences, sender);
  }

  private static @NonNull CommandSender commandSender(final @NonNull Commander commander) {
    // Checked before the User case so that a delegate maps back to the proxying sender it was
    // built from, not to the callee.
    if (commander instanceof DelegateUser<?, ?> delegate) {
      return (CommandSender) delegate.sender();
    }
    if (commander instanceof User<?> user) {
      return (Player) user.base();
    }
    // Every other commander is taken to be a console commander; any other type fails this cast.
    return ((FoliaConsoleCommander) commander).commandSender();
  }

  private void checkForUpdates() {
    // Keeps the text before the first hyphen of the Bukkit version string.
    final String minecraftVersion = this.getServer().getBukkitVersion().split("-")[0];
    // The "folia" or "paper" channel follows the regionized detection made at enable.
    final UpdateChecker.Result result = UpdateChecker.check(this.getDescription().getVersion(), this.regionized ? "folia" : "paper", minecraftVersion);
    result.lines().forEach(this.logger::info);
    // Stored after the result lines are logged; it is null when the check reports no update.
    this.update = result.update();
  }

  @EventHandler
  public void onJoin(final PlayerJoinEvent event) {
    // Handled before the user lookup below, so the joining player's user already exists.
    this.userService.handleJoin(event.getPlayer());
    // Reads the volatile field once, so the null check and the message use the same value.
    final UpdateChecker.Update update = this.update;
    // Notifies only when an update is known, the setting is on and the player has the notify
    // permission.
    if (update != null && this.tabTPS.configManager().pluginSettings().updateNotifyOnJoin()
      && event.getPlayer().hasPermission("tabtps.updatenotify")) {
      final User<?> user = this.userService.user(event.getPlayer());
      user.sendMessage(Components.ofChildren(Constants.PREFIX, Component.space(), Messages.MISC_TEXT_UPDATE_AVAILABLE.styled(
        NamedTextColor.GRAY, Component.text(update.current(), NamedTextColor.WHITE), Component.text(update.latest(), NamedTextColor.GREEN))));
      // The address is shown in aqua and opens in the browser when clicked.
      user.sendMessage(Components.ofChildren(Constants.PREFIX, Component.space(), Messages.MISC_TEXT_UPDATE_DOWNLOAD.styled(
        NamedTextColor.GRAY, Component.text(update.url(), NamedTextColor.AQUA).clickEvent(ClickEvent.openUrl(update.url())))));
    }
  }

  @EventHandler
  public void onQuit(final PlayerQuitEvent event) {
    this.userService.handleQuit(event.getPlayer());
  }

  private static boolean regionized() {
    // Only the presence of this class decides; it is never loaded for use.
    try {
      Class.forName("io.papermc.paper.threadedregions.RegionizedServer");
      return true;
    } catch (final ClassNotFoundException e) {
      return false;
    }
  }

  public @NonNull TabTPS tabTPS() {
    return this.tabTPS;
  }

  public int maxPlayers() {
    return this.getServer().getMaxPlayers();
  }

  @Override
  public @NonNull Path dataDirectory() {
    return this.getDataFolder().toPath();
  }

  @Override
  public @NonNull Logger logger() {
    return this.logger;
  }

  @Override
  public @NonNull UserService<Player, BukkitUser> userService() {
    return this.userService;
  }

  @Override
  public @NonNull TickTimeService tickTimeService() {
    return this.tickTimeService;
  }

  @Override
  public @Nullable RegionStatsService regionStatsService() {
    return this.regionStatsService;
  }

  @Override
  public @Nullable MobCapService mobCapService() {
    return this.mobCapService;
  }

  @Override
  public boolean dialogsSupported() {
    return this.gui.dialogsSupported();
  }

  @Override
  public boolean menusSupported() {
    return true;
  }

  @Override
  public boolean customClicksSupported() {
    return this.gui.customClicksSupported();
  }

  @Override
  public void showDialog(final @NonNull User<?> user, final @NonNull String json) {
    this.gui.showDialog(user, json);
  }

  @Override
  public void closeDialog(final @NonNull User<?> user) {
    this.gui.closeDialog(user);
  }

  @Override
  public void openMenu(final @NonNull User<?> user, final @NonNull Menu menu) {
    this.gui.open(user, menu);
  }

  @Override
  public void closeMenu(final @NonNull User<?> user) {
    this.gui.close(user);
  }

  @Override
  public void playMenuSound(final @NonNull User<?> user, final @NonNull String sound) {
    this.gui.playSound(user, sound);
  }

  @Override
  public void promptChat(final @NonNull User<?> user, final @NonNull Consumer<String> consumer) {
    this.gui.prompt(user, consumer);
  }

  @Override
  public @NonNull Locale locale(final @NonNull User<?> user) {
    // Players use their client locale through the GUI helper; any other user gets US English, the
    // translator's default locale.
    return user.base() instanceof Player player ? BukkitGui.locale(player) : Locale.US;
  }
}
