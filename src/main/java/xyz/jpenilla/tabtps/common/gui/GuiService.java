/*
 * Renders the plugin's settings pages either as dialogs or as chest menus, and writes edits back
 * to the config files. A page is named by a dotted string such as "display.<config>.<display>" or
 * "modules.<config>.<display>.<setting>". dialog, menu, editor and settings all split that string
 * on "." and branch on its first part. Dialog buttons send "tabtps gui ..." commands that click
 * parses and routes, while menu items call apply, open, toggleOwn or reload directly from their
 * click handlers. apply writes through a ConfigEditor, saves the file, then calls TabTPS.reload
 * and reopens the page with a notice, so reload always reads the newly saved values.
 */
package xyz.jpenilla.tabtps.common.gui;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;

import xyz.jpenilla.tabtps.common.Messages;
import xyz.jpenilla.tabtps.common.TabTPS;
import xyz.jpenilla.tabtps.common.TabTPSPlatform;
import xyz.jpenilla.tabtps.common.User;
import xyz.jpenilla.tabtps.common.config.DisplayConfig;
import xyz.jpenilla.tabtps.common.config.Theme;
import xyz.jpenilla.tabtps.common.display.DisplayHandler;
import xyz.jpenilla.tabtps.common.util.Components;
import xyz.jpenilla.tabtps.common.util.Constants;
import xyz.jpenilla.tabtps.common.util.DiscordWebhooks;
import xyz.jpenilla.tabtps.common.util.TPSUtil;
import xyz.jpenilla.tabtps.common.util.TranslatableProvider;
import xyz.jpenilla.tabtps.lib.net.kyori.adventure.text.Component;
import xyz.jpenilla.tabtps.lib.net.kyori.adventure.text.format.NamedTextColor;
import xyz.jpenilla.tabtps.lib.net.kyori.adventure.text.format.TextColor;
import xyz.jpenilla.tabtps.lib.net.kyori.adventure.text.format.TextDecoration;
import xyz.jpenilla.tabtps.lib.org.checkerframework.checker.nullness.qual.NonNull;
import xyz.jpenilla.tabtps.lib.org.checkerframework.checker.nullness.qual.Nullable;

/**
 * Builds and drives the settings GUI, shown either as dialogs or as chest menus.
 * All configuration access goes through {@link ConfigEditor} so the same values
 * show and save in both presentations.
 */
public final class GuiService {
    /**
     * Separates the {@code key=value} pairs of an apply payload.
     */
    static final String SEPARATOR = "¦";
    /**
     * Identifier of the custom click action that routes back into the GUI.
     */
    public static final String CLICK_ID = "tabtps:gui";
    /**
     * Message used to tell the two methods apart: write throws an IllegalArgumentException with
     * exactly this text, and apply compares it to separate a rejected webhook from any other
     * argument error.
     */
    private static final String INVALID_WEBHOOK = "invalid webhook";
    /** Placeholder for display webhooks so the real URL never appears in the open menu. */
    private static final String HIDDEN = "(hidden)";
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /**
     * The two gradient end colours shared by the page titles and the main menu header item.
     */
    private static final TextColor ACCENT = TextColor.color(0x4ade80);
    private static final TextColor ACCENT_DARK = TextColor.color(0x14b8a6);
    /**
     * BORDER fills the outer ring of every chest menu and FILL fills the interior; layout and menu
     * overwrite interior slots with real items afterwards.
     */
    private static final String BORDER = "black_stained_glass_pane";
    private static final String FILL = "gray_stained_glass_pane";

    private final TabTPS tabTPS;

    public GuiService(final @NonNull TabTPS tabTPS) {
        this.tabTPS = tabTPS;
    }

    /**
     * Opens {@code page} in the configured GUI style: a dialog where the platform
     * supports dialogs, else a chest menu. Platforms supporting neither receive an
     * unsupported message instead.
     */
    public void open(final @NonNull User<?> user, final @NonNull String page) {
        this.open(user, page, null);
    }

    /**
     * Chooses the presentation from the platform's capabilities and the configured gui style, then
     * renders the page, or else explains why it cannot.
     */
    public void open(final @NonNull User<?> user, final @NonNull String page, final @Nullable Component notice) {
        final TabTPSPlatform<?, ?> platform = this.tabTPS.platform();
        final String style = this.tabTPS.configManager().pluginSettings().guiStyle();
        // Dialogs win whenever they are supported, unless the style is "chest".
        final boolean dialogs = platform.dialogsSupported() && !style.equals("chest");
        // Menus are used when the style is not "dialog", or when it is but dialogs cannot be
        // shown; for example, style "dialog" on a platform with menus only gives menus=true. With
        // style "chest", dialogs supported and menus unsupported, both flags are false and the
        // unsupported message is sent.
        final boolean menus = platform.menusSupported() && (!style.equals("dialog") || !platform.dialogsSupported());
        try {
            if (dialogs) {
                platform.showDialog(user, GSON.toJson(this.dialog(user, page, notice)));
            } else if (menus) {
                // A chest menu has no place for the notice, so it goes to chat first; on the
                // dialog path the notice is placed inside the dialog instead.
                if (notice != null) {
                    user.sendMessage(Components.ofChildren(Constants.PREFIX, Component.space(), notice));
                }
                platform.openMenu(user, this.menu(user, page));
                // The page-turn sound marks plain navigation, and the orb pickup marks a reopen
                // that carries a notice, such as after a save or reload.
                if (this.tabTPS.configManager().pluginSettings().menuSounds()) {
                    platform.playMenuSound(
                        user,
                        notice == null ? "minecraft:item.book.page_turn" : "minecraft:entity.experience_orb.pickup"
                    );
                }
            } else {
                user.sendMessage(Components.ofChildren(
                    Constants.PREFIX,
                    Component.space(),
                    Messages.GUI_TEXT_UNSUPPORTED.styled(NamedTextColor.RED)
                ));
            }
        } catch (final IOException | RuntimeException e) {
            this.tabTPS.platform().logger().warn("Failed to open the settings menu", e);
            user.sendMessage(Components.ofChildren(
                Constants.PREFIX,
                Component.space(),
                Messages.GUI_TEXT_FAILED.styled(NamedTextColor.RED)
            ));
        }
    }

    /**
     * Needs both the gui and the reload permission; without either one the call does nothing, not
     * even a reply.
     */
    public void reload(final @NonNull User<?> user) {
        if (!user.hasPermission("tabtps.gui") || !user.hasPermission("tabtps.reload")) {
            return;
        }
        // The main page is reopened with the success or failure notice, whichever reload returned.
        final boolean reloaded = this.tabTPS.reload();
        this.open(user, "main", reloaded ? Messages.GUI_TEXT_RELOADED.styled(NamedTextColor.GREEN) : Messages.GUI_TEXT_FAILED.styled(NamedTextColor.RED));
    }

    /**
     * Toggles one of the user's own displays live and re-renders the self page.
     * Only the per-player enabled flag is flipped, not the configured
     * {@code allow} setting.
     */
    public void toggleOwn(final @NonNull User<?> user, final @NonNull String display) {
        // handler is null for an unknown display key, and allowed reads the display config's allow
        // flag; if either check fails nothing is toggled.
        final DisplayHandler<?> handler = handler(user, display);
        if (handler != null && this.allowed(user, display)) {
            // The flag and the running display are changed together, so the display appears or
            // disappears at once and not just on the next refresh.
            if (handler.enabled()) {
                handler.enabled(false);
                handler.stopDisplay();
            } else {
                handler.enabled(true);
                handler.startDisplay();
            }
            user.markDirty();
        }
        // The self page is reopened even when the toggle was refused, so the user sees the
        // unchanged state.
        this.open(user, "self");
    }

    /**
     * Handles a click payload: routes its {@code command} value and passes any
     * submitted form values on to {@link #apply}.
     */
    public void click(final @NonNull User<?> user, final @NonNull String payload) {
        // Guards the whole router; the apply it reaches repeats the check because menu items call
        // apply directly.
        if (!user.hasPermission("tabtps.gui")) {
            return;
        }
        // After "command" is removed, the map holds only the submitted form values, which are
        // handed to apply.
        final Map<String, String> values = ClickPayload.parse(payload);
        final String command = values.remove("command");
        // Splitting on runs of spaces means "tabtps  gui open display.main.tab" gives ["tabtps",
        // "gui", "open", "display.main.tab"]; a missing command gives an empty array and is
        // dropped below.
        final String[] args = command == null ? new String[0] : command.trim().split(" +");
        // Anything that does not begin with "tabtps gui" is ignored.
        if (args.length < 2 || !args[0].equals("tabtps") || !args[1].equals("gui")) {
            return;
        }
        // The bare "tabtps gui" command opens the main page.
        if (args.length == 2) {
            this.open(user, "main");
            return;
        }
        switch (args[2]) {
            case "reload" -> this.reload(user);
            case "close" -> this.tabTPS.platform().closeDialog(user);
            // The open, self and apply verbs need a fourth word; without it, and for any unknown
            // verb, the click does nothing.
            case "open" -> {
                if (args.length > 3) {
                    this.open(user, args[3]);
                }
            }
            case "self" -> {
                if (args.length > 3) {
                    this.toggleOwn(user, args[3]);
                }
            }
            case "apply" -> {
                if (args.length > 3) {
                    this.apply(user, args[3], values);
                }
            }
            default -> {
            }
        }
    }

    /**
     * Applies a payload of {@code key=value} pairs separated by {@link #SEPARATOR},
     * such as {@code ¦enabled=true}, to the settings of {@code page}.
     */
    public void apply(final @NonNull User<?> user, final @NonNull String page, final @NonNull String data) {
        // Example: "¦enabled=true¦interval=5" splits into "", "enabled=true" and "interval=5". The
        // empty part has no '=' and is skipped. Only the first '=' divides key from value, so
        // values may contain '='. A later duplicate key replaces an earlier one.
        final Map<String, String> values = new HashMap<>();
        for (final String part : data.split(SEPARATOR)) {
            final int split = part.indexOf('=');
            // split > 0 drops parts with no '=' and parts starting with '=', which would have an
            // empty key.
            if (split > 0) {
                // Only the key is trimmed; each value is trimmed or kept raw later by write,
                // according to its setting type.
                values.put(part.substring(0, split).trim(), part.substring(split + 1));
            }
        }
        this.apply(user, page, values);
    }

    /**
     * Writes the values into the page's config file, saves it, reloads the plugin and reopens the
     * page with a result notice.
     */
    private void apply(final User<?> user, final String page, final Map<String, String> values) {
        // Menu click handlers and chat prompts reach this method without passing through click, so
        // the permission is checked here as well.
        if (!user.hasPermission("tabtps.gui")) {
            return;
        }
        final String[] parts = page.split("\\.");
        try {
            final ConfigEditor editor = this.editor(parts);
            // An unknown page or unknown display file sends the user back to the main page without
            // writing anything.
            if (editor == null) {
                this.open(user, "main");
                return;
            }

            // A module page edits one list setting; the other pages write each listed setting on
            // its own.
            if (parts[0].equals("modules") && parts.length == 4) {
                final Setting setting = Pages.find(Pages.displaySettings(parts[2]), parts[3]);
                if (setting != null) {
                    final List<String> selected = new ArrayList<>();
                    // The stored list is kept in its order, minus each module explicitly submitted
                    // as "false"; newly enabled modules are then appended in MODULES order. For
                    // example, stored [x, y] with values {y=false, z=true} gives [x, z]. Modules
                    // missing from the payload, such as ones hidden as unavailable, stay as
                    // stored.
                    for (final String module : editor.modules(setting)) {
                        if (!"false".equals(values.get(module))) selected.add(module);
                    }
                    for (final String module : ConfigEditor.MODULES) {
                        if ("true".equals(values.get(module)) && !selected.contains(module)) selected.add(module);
                    }
                    editor.setModules(setting, selected);
                }
            } else {
                // Only settings whose id appears in the values are written, so a single-setting
                // menu click leaves every other setting as it was.
                for (final Setting setting : this.settings(parts)) {
                    final String value = values.get(setting.id());
                    if (value != null) {
                        this.write(editor, setting, value);
                    }
                }
            }

            // The config is saved before reload so that the reload reads the new values. The page
            // is then reopened with a confirmation, or with the failure when the reload failed.
            editor.save();
            final boolean reloaded = this.tabTPS.reload();
            this.open(user, page, reloaded ? Messages.GUI_TEXT_SAVED.styled(NamedTextColor.GREEN) : Messages.GUI_TEXT_FAILED.styled(NamedTextColor.RED));
        } catch (final IllegalArgumentException e) {
            if (!INVALID_WEBHOOK.equals(e.getMessage())) {
                throw e;
            }
            user.sendMessage(Components.ofChildren(
                Constants.PREFIX,
                Component.space(),
                Messages.GUI_TEXT_INVALID_WEBHOOK.styled(NamedTextColor.RED)
            ));
            this.open(user, page);
        } catch (final IOException | RuntimeException e) {
            this.tabTPS.platform().logger().warn("Failed to save settings from the menu", e);
            user.sendMessage(Components.ofChildren(
                Constants.PREFIX,
                Component.space(),
                Messages.GUI_TEXT_FAILED.styled(NamedTextColor.RED)
            ));
        }
    }

    /**
     * Hidden display webhooks are deliberately omitted from the open menu. Submitting
     * the placeholder means the configured value has not changed.
     */
    private void write(final ConfigEditor editor, final Setting setting, final String value) throws IOException {
        // Converts the submitted text by setting type. TOGGLE is true only for "true" in any case,
        // so any other text stores false. NUMBER ignores text that is not a number. CHOICE accepts
        // only a listed option. MODULES values are ignored here.
        switch (setting.type()) {
            case TOGGLE -> editor.set(setting, Boolean.parseBoolean(value.trim()));
            case NUMBER -> {
                try {
                    editor.setNumber(setting, Double.parseDouble(value.trim()));
                } catch (final NumberFormatException e) {
                    // A non-numeric value leaves the stored number untouched.
                }
            }
            case CHOICE -> {
                if (setting.options(this.tabTPS).contains(value.trim())) {
                    editor.set(setting, value.trim());
                }
            }
            case TEXT -> {
                // break only leaves the switch, so the stored webhook stays as it is.
                if (secret(setting) && value.trim().equals(HIDDEN)) {
                    break;
                }
                // An empty webhook skips validation so that it can be cleared, which is what a
                // right-click on the menu item sends.
                if (setting.id().equals("webhook") && !value.trim().isEmpty()
                    && !DiscordWebhooks.valid(value)) {
                    throw new IllegalArgumentException(INVALID_WEBHOOK);
                }
                // A webhook is stored trimmed, while other text is stored exactly as submitted,
                // whitespace included.
                editor.set(setting, setting.id().equals("webhook") ? value.trim() : value);
            }
            case MODULES -> {
                // Modules are edited on their own page.
            }
        }
    }

    /** Resolves the config file backing a page, or null if the page is unknown. */
    private @Nullable ConfigEditor editor(final String[] parts) throws IOException {
        // Example: "display.main.tab" uses the display file keyed "main", provided "tab" is in
        // DISPLAY_NAMES. general and lag share the main config file. Each call builds a new
        // ConfigEditor.
        return switch (parts[0]) {
            case "general", "lag" -> new ConfigEditor(this.tabTPS.configManager().mainConfigPath());
            case "display", "modules" -> {
                // display and modules pages need at least the config and display parts; shorter
                // names resolve to no editor.
                if (parts.length < 3) {
                    yield null;
                }
                final Path path = this.displayFiles().get(parts[1]);
                yield path == null || !Pages.DISPLAY_NAMES.contains(parts[2]) ? null : new ConfigEditor(path);
            }
            default -> null;
        };
    }

    /** The settings rendered by a page, or none for pages that are not editors. */
    private List<Setting> settings(final String[] parts) {
        // apply writes against the full GENERAL_SETTINGS list, so removing gui_style in
        // generalSettings affects only what is rendered.
        return switch (parts[0]) {
            case "general" -> Pages.GENERAL_SETTINGS;
            case "lag" -> Pages.LAG_SETTINGS;
            case "display" -> parts.length >= 3 ? Pages.displaySettings(parts[2]) : Collections.emptyList();
            default -> Collections.emptyList();
        };
    }

    /**
     * General settings as rendered by the current platform. The GUI style choice
     * is left out on platforms that cannot open dialogs.
     */
    private List<Setting> generalSettings() {
        if (this.tabTPS.platform().dialogsSupported()) {
            return Pages.GENERAL_SETTINGS;
        }
        // The list is copied before removeIf, so the shared Pages list itself is left as it is.
        final List<Setting> settings = new ArrayList<>(Pages.GENERAL_SETTINGS);
        settings.removeIf(setting -> setting.id().equals("gui_style"));
        return settings;
    }

    /**
     * The module toggles this installation can honour: a module requiring an
     * optional service is hidden when that service is absent.
     */
    private List<String> availableModules() {
        // Keeps the order of ConfigEditor.MODULES. Region TPS modules are dropped when there is no
        // region stats service, and mob_caps when there is no mob cap service. The dialog and menu
        // module pages both render from this list.
        final List<String> modules = new ArrayList<>();
        for (final String module : ConfigEditor.MODULES) {
            if (module.endsWith("_region_tps") && this.tabTPS.platform().regionStatsService() == null) {
                continue;
            }
            if (module.equals("mob_caps") && this.tabTPS.platform().mobCapService() == null) {
                continue;
            }
            modules.add(module);
        }
        return modules;
    }

    /** The display configs in play, sorted by path and keyed by file name up to the first dot. */
    private Map<String, Path> displayFiles() {
        // Built fresh on each call from the config manager's current paths.
        final Map<String, Path> files = new LinkedHashMap<>();
        final List<Path> paths = new ArrayList<>(this.tabTPS.configManager().displayConfigPaths().values());
        // sort(null) uses the natural ordering of Path, and the LinkedHashMap keeps that order for
        // the buttons on the displays page.
        paths.sort(null);
        for (final Path path : paths) {
            // A file named alpha.conf is keyed "alpha"; two files with the same prefix collide,
            // and the later path in sorted order replaces the earlier one.
            files.put(path.getFileName().toString().split("\\.")[0], path);
        }
        return files;
    }

    /** The in-game handler for a display key ({@code tab}, {@code actionbar} or {@code bossbar}). */
    private static @Nullable DisplayHandler<?> handler(final User<?> user, final String display) {
        // Callers treat null as "off" when rendering and as "nothing to toggle" in toggleOwn.
        return switch (display) {
            case "tab" -> user.tab();
            case "actionbar" -> user.actionBar();
            case "bossbar" -> user.bossBar();
            default -> null;
        };
    }

    /** Whether the user's display configuration permits showing this display to them. */
    private boolean allowed(final User<?> user, final String display) {
        // A user with no matching display config is never allowed. tab and actionbar read their
        // own settings, and every other key reads the boss bar settings.
        return this.tabTPS.findDisplayConfig(user)
            .map(config -> {
                final DisplayConfig.DisplaySettings settings = display.equals("tab")
                    ? config.tabSettings()
                    : display.equals("actionbar")
                        ? config.actionBarSettings()
                        : config.bossBarSettings();
                return settings.allow();
            })
            .orElse(false);
    }

    // ---- presentation ----------------------------------------------------

    private Component title(final TranslatableProvider page) {
        // Title text: a gradient "TabTPS", a grey bullet, then the localized page name in white.
        return Components.ofChildren(
            Components.gradient("TabTPS", ACCENT, ACCENT_DARK),
            Component.text(" • ", NamedTextColor.DARK_GRAY),
            page.styled(NamedTextColor.WHITE)
        );
    }

    /**
     * Shown in the main dialog body and in the main menu header item.
     */
    private Component status() {
        return Component.text("TabTPS Enhanced 1.4.0", NamedTextColor.GRAY);
    }

    /**
     * Reads the user's displayed TPS and average MSPT and colours them with the default theme's
     * scheme. The main menu rebuilds it through menu.live, so the numbers stay current while the
     * menu is open.
     */
    private Component liveStatus(final User<?> user) {
        return Components.ofChildren(
            Component.text("TPS ", NamedTextColor.GRAY),
            TPSUtil.coloredTps(this.tabTPS.platform().tickTimeService().displayTps(user), Theme.DEFAULT.colorScheme()),
            Component.text("  MSPT ", NamedTextColor.GRAY),
            TPSUtil.coloredMspt(
                this.tabTPS.platform().tickTimeService().averageMspt(user),
                Theme.DEFAULT.colorScheme()
            )
        );
    }

    // ---- dialogs ----------------------------------------------------------

    private JsonObject dialog(final User<?> user, final String page, final @Nullable Component notice) throws IOException {
        // Builds the dialog as JSON for the page named by the dotted string; unknown names fall
        // through to the main page.
        final Locale locale = this.tabTPS.platform().locale(user);
        final String[] parts = page.split("\\.");
        final DialogBuilder builder;
        switch (parts[0]) {
            // The general and lag editors have no extra buttons, so an empty consumer is passed.
            case "general" -> builder = this.settingsDialog(locale, page, Messages.GUI_PAGE_GENERAL,
                this.generalSettings(), this.editor(parts), "main", extra -> {
                });
            case "lag" -> builder = this.settingsDialog(locale, page, Messages.GUI_PAGE_LAG,
                Pages.LAG_SETTINGS, this.editor(parts), "main", extra -> {
                });
            // Lists one button for every display config and display pair.
            case "displays" -> {
                builder = new DialogBuilder(locale, this.title(Messages.GUI_PAGE_DISPLAYS));
                builder.body(Messages.GUI_PAGE_DISPLAYS_BODY.styled(NamedTextColor.GRAY));
                for (final String config : this.displayFiles().keySet()) {
                    for (final String display : Pages.DISPLAY_NAMES) {
                        // With several display configs, prefix each button with its config name.
                        final Component label = this.displayFiles().size() > 1
                            ? Components.ofChildren(Component.text(config + ": ", NamedTextColor.GRAY), Pages.displayName(display).plain())
                            : Pages.displayName(display).plain();
                        // The command returns through click to open, which renders the matching
                        // display editor.
                        builder.button(label, null, "tabtps gui open display." + config + "." + display);
                    }
                }
                builder.button(Messages.GUI_ACTION_BACK.plain(), null, "tabtps gui");
            }
            case "display" -> {
                final ConfigEditor editor = this.editor(parts);
                // An unresolvable display page renders the main dialog instead, and the notice is
                // dropped.
                if (editor == null) {
                    return this.dialog(user, "main", null);
                }
                final List<Setting> settings = Pages.displaySettings(parts[2]);
                // Module list settings are not form inputs; they become link buttons through
                // extra, each showing its current list as the description.
                final List<Setting> inputs = new ArrayList<>();
                for (final Setting setting : settings) {
                    if (setting.type() != Setting.Type.MODULES) {
                        inputs.add(setting);
                    }
                }
                // No title is given here because it is replaced below with a displays › display
                // breadcrumb.
                builder = this.settingsDialog(locale, page, null, inputs, editor, "displays", extra -> {
                    for (final Setting setting : settings) {
                        if (setting.type() == Setting.Type.MODULES) {
                            extra.button(
                                setting.label().plain(),
                                this.moduleSummary(editor.modules(setting)),
                                "tabtps gui open modules." + parts[1] + "." + parts[2] + "." + setting.id()
                            );
                        }
                    }
                });
                builder.title(Components.ofChildren(
                    this.title(Messages.GUI_PAGE_DISPLAYS),
                    Component.text(" › ", NamedTextColor.DARK_GRAY),
                    Pages.displayName(parts[2]).styled(NamedTextColor.WHITE)
                ));
            }
            // One toggle per available module, plus a save button whose command names every
            // toggle.
            case "modules" -> {
                final ConfigEditor editor = this.editor(parts);
                final Setting setting = parts.length == 4 ? Pages.find(Pages.displaySettings(parts[2]), parts[3]) : null;
                if (editor == null || setting == null) {
                    return this.dialog(user, "main", null);
                }
                builder = new DialogBuilder(locale, Components.ofChildren(
                    this.title(Pages.displayName(parts[2])),
                    Component.text(" › ", NamedTextColor.DARK_GRAY),
                    setting.label().styled(NamedTextColor.WHITE)
                ));
                builder.body(Messages.GUI_PAGE_MODULES_BODY.styled(NamedTextColor.GRAY));
                final List<String> current = editor.modules(setting);
                // Gives a command such as "tabtps gui apply modules.main.tab.m ¦x=$(x)¦y=$(y)".
                // Each $(id) is a macro the client replaces with that input's value when the
                // dynamic button is pressed. The part after the page matches the SEPARATOR format
                // parsed by the public apply.
                final StringBuilder template = new StringBuilder("tabtps gui apply " + page + " ");
                for (final String module : this.availableModules()) {
                    builder.toggle(
                        module,
                        Pages.moduleName(module).plain(),
                        current.contains(module),
                        Messages.GUI_TEXT_SHOWN.styled(NamedTextColor.GREEN),
                        Messages.GUI_TEXT_HIDDEN.styled(NamedTextColor.RED)
                    );
                    template.append(SEPARATOR).append(module).append("=$(").append(module).append(')');
                }
                builder.dynamicButton(Messages.GUI_ACTION_SAVE.styled(NamedTextColor.GREEN), template.toString());
                builder.button(Messages.GUI_ACTION_BACK.plain(), null, "tabtps gui open display." + parts[1] + "." + parts[2]);
            }
            // Each button shows the display's live on or off state and sends "tabtps gui self
            // <display>", which click routes to toggleOwn.
            case "self" -> {
                builder = new DialogBuilder(locale, this.title(Messages.GUI_PAGE_SELF));
                builder.body(Messages.GUI_PAGE_SELF_BODY.styled(NamedTextColor.GRAY));
                for (final String display : Pages.DISPLAY_NAMES) {
                    final DisplayHandler<?> handler = handler(user, display);
                    final boolean on = handler != null && handler.enabled();
                    builder.button(
                        Components.ofChildren(
                            Pages.displayName(display).plain(),
                            Component.text(": ", NamedTextColor.GRAY),
                            on
                                ? Messages.GUI_TEXT_ON.styled(NamedTextColor.GREEN)
                                : Messages.GUI_TEXT_OFF.styled(NamedTextColor.RED)
                        ),
                        Messages.GUI_TEXT_CLICK_TOGGLE.plain(),
                        "tabtps gui self " + display
                    );
                }
                builder.button(Messages.GUI_ACTION_BACK.plain(), null, "tabtps gui");
            }
            // Also used for "main" and for any unrecognized page name; only this page gets an exit
            // button.
            default -> {
                builder = new DialogBuilder(locale, this.title(Messages.GUI_PAGE_MAIN));
                builder.body(this.status());
                builder.body(Messages.GUI_PAGE_MAIN_BODY.styled(NamedTextColor.GRAY));
                builder.button(Messages.GUI_PAGE_DISPLAYS.plain(), Messages.GUI_PAGE_DISPLAYS_DESCRIPTION.plain(), "tabtps gui open displays");
                builder.button(Messages.GUI_PAGE_LAG.plain(), Messages.GUI_PAGE_LAG_DESCRIPTION.plain(), "tabtps gui open lag");
                builder.button(Messages.GUI_PAGE_GENERAL.plain(), Messages.GUI_PAGE_GENERAL_DESCRIPTION.plain(), "tabtps gui open general");
                builder.button(Messages.GUI_PAGE_SELF.plain(), Messages.GUI_PAGE_SELF_DESCRIPTION.plain(), "tabtps gui open self");
                builder.button(Messages.GUI_ACTION_RELOAD.plain(), Messages.GUI_ACTION_RELOAD_DESCRIPTION.plain(), "tabtps gui reload");
                builder.exit(Messages.GUI_ACTION_DONE.plain());
            }
        }
        // The notice is added after the page content, so it appears no matter which branch built
        // the dialog.
        if (notice != null) {
            builder.notice(notice);
        }
        // The builder is told whether custom clicks are available, so it can pick how its buttons
        // send their commands.
        return builder.build(this.tabTPS.platform().customClicksSupported());
    }

    /**
     * Builds a dialog from a set of settings, the shared shape of the editor pages.
     * {@code extra} appends bespoke buttons (such as module list links) after the
     * inputs but before the save and back buttons.
     */
    private DialogBuilder settingsDialog(
        final Locale locale,
        final String page,
        final @Nullable TranslatableProvider title,
        final List<Setting> settings,
        final @Nullable ConfigEditor editor,
        final String back,
        final Consumer<DialogBuilder> extra
    ) {
        // A null title gives empty text, which the caller is expected to replace.
        final DialogBuilder builder = new DialogBuilder(locale, title == null ? Component.text("") : this.title(title));
        // Without an editor the dialog has only its title: no inputs and no save or back buttons.
        if (editor == null) {
            return builder;
        }
        final StringBuilder template = new StringBuilder("tabtps gui apply " + page + " ");
        for (final Setting setting : settings) {
            switch (setting.type()) {
                case TOGGLE -> {
                    builder.toggle(
                        setting.id(),
                        setting.label().plain(),
                        editor.bool(setting, false),
                        Messages.GUI_TEXT_ON.styled(NamedTextColor.GREEN),
                        Messages.GUI_TEXT_OFF.styled(NamedTextColor.RED)
                    );
                }
                case NUMBER -> builder.slider(
                    setting.id(),
                    setting.label().plain(),
                    setting.min(),
                    setting.max(),
                    setting.step(),
                    editor.number(setting)
                );
                // shown masks a set webhook with the placeholder, so saving without editing
                // submits "(hidden)" and write keeps the stored URL.
                case TEXT -> builder.text(setting.id(), setting.label().plain(), shown(setting, editor.string(setting)));
                case CHOICE -> {
                    final List<String> options = new ArrayList<>(setting.options(this.tabTPS));
                    final String current = editor.string(setting);
                    // A stored value that is not among the options is put first, so the choice can
                    // still show it preselected; for example, options [a, b] with current "c"
                    // become [c, a, b]. An empty current value is not added.
                    if (!current.isEmpty() && !options.contains(current)) {
                        options.add(0, current);
                    }
                    builder.choice(setting.id(), setting.label().plain(), options, current);
                }
                default -> {
                    // continue skips the template append, so the save command names only settings
                    // that were rendered as inputs.
                    continue;
                }
            }
            template.append(SEPARATOR).append(setting.id()).append("=$(").append(setting.id()).append(')');
        }
        extra.accept(builder);
        builder.dynamicButton(Messages.GUI_ACTION_SAVE.styled(NamedTextColor.GREEN), template.toString());
        // Back to "main" uses the bare "tabtps gui" command, which click turns into the main page.
        builder.button(Messages.GUI_ACTION_BACK.plain(), null, back.equals("main") ? "tabtps gui" : "tabtps gui open " + back);
        return builder;
    }

    private Component moduleSummary(final List<String> modules) {
        // An empty list shows the localized empty text rather than a blank description.
        return modules.isEmpty() ? Messages.GUI_TEXT_EMPTY.plain() : Component.text(String.join(", ", modules));
    }

    // ---- chest menus -----------------------------------------------------

    private Menu menu(final User<?> user, final String page) throws IOException {
        // Uses the same page names as dialog, but builds a chest Menu with click handlers in place
        // of commands.
        final Locale locale = this.tabTPS.platform().locale(user);
        final String[] parts = page.split("\\.");
        switch (parts[0]) {
            case "general" -> {
                return this.settingsMenu(this.chestTitle(Messages.GUI_PAGE_GENERAL, locale), page, this.generalSettings(), this.editor(parts), "main");
            }
            case "lag" -> {
                return this.settingsMenu(this.chestTitle(Messages.GUI_PAGE_LAG, locale), page, Pages.LAG_SETTINGS, this.editor(parts), "main");
            }
            case "displays" -> {
                final List<MenuItem> items = new ArrayList<>();
                for (final String config : this.displayFiles().keySet()) {
                    for (final String display : Pages.DISPLAY_NAMES) {
                        final Component name = this.displayFiles().size() > 1
                            ? Components.ofChildren(Component.text(config + ": ", NamedTextColor.GRAY), Pages.displayName(display).styled(NamedTextColor.WHITE))
                            : Pages.displayName(display).styled(NamedTextColor.WHITE);
                        items.add(new MenuItem(
                            Pages.displayIcon(display),
                            bold(name),
                            Collections.singletonList(hint(Messages.GUI_TEXT_CLICK_OPEN)),
                            false,
                            (u, click) -> this.open(u, "display." + config + "." + display)
                        ));
                    }
                }
                // The displays grid goes back to the main page.
                return this.layout(this.chestTitle(Messages.GUI_PAGE_DISPLAYS, locale), items, "main");
            }
            case "display" -> {
                final ConfigEditor editor = this.editor(parts);
                if (editor == null) {
                    // An unresolvable display page renders the main menu instead.
                    return this.menu(user, "main");
                }
                return this.settingsMenu(this.chestTitle(Pages.displayName(parts[2]), locale), page,
                    Pages.displaySettings(parts[2]), editor, "displays");
            }
            case "modules" -> {
                final ConfigEditor editor = this.editor(parts);
                final Setting setting = parts.length == 4 ? Pages.find(Pages.displaySettings(parts[2]), parts[3]) : null;
                if (editor == null || setting == null) {
                    return this.menu(user, "main");
                }
                final List<String> current = editor.modules(setting);
                final List<MenuItem> items = new ArrayList<>();
                for (final String module : this.availableModules()) {
                    final boolean on = current.contains(module);
                    // Each click flips one module by sending "¦<module>=<!on>"; because apply
                    // merges with the stored list, every other module keeps its state.
                    items.add(new MenuItem(
                        Pages.moduleIcon(module),
                        bold(Pages.moduleName(module).styled(on ? NamedTextColor.GREEN : NamedTextColor.GRAY)),
                        Arrays.asList(state(on), Component.empty(), hint(Messages.GUI_TEXT_CLICK_TOGGLE)),
                        on,
                        (u, click) -> this.apply(u, page, SEPARATOR + module + "=" + !on)
                    ));
                }
                // Back returns to the display editor that links to this module list.
                return this.layout(this.chestTitle(setting.label(), locale), items, "display." + parts[1] + "." + parts[2]);
            }
            case "self" -> {
                final List<MenuItem> items = new ArrayList<>();
                for (final String display : Pages.DISPLAY_NAMES) {
                    final DisplayHandler<?> handler = handler(user, display);
                    final boolean on = handler != null && handler.enabled();
                    items.add(new MenuItem(
                        Pages.displayIcon(display),
                        bold(Pages.displayName(display).styled(NamedTextColor.WHITE)),
                        Arrays.asList(state(on), Component.empty(), hint(Messages.GUI_TEXT_CLICK_TOGGLE)),
                        on,
                        (u, click) -> this.toggleOwn(u, display)
                    ));
                }
                return this.layout(this.chestTitle(Messages.GUI_PAGE_SELF, locale), items, "main");
            }
            default -> {
                // Five rows give 45 slots: the header sits at top centre (4), the page links sit
                // in row 2 at columns 2, 3, 5 and 6 around the centre, reload sits at bottom
                // centre (40) and close at bottom right (44).
                final Menu menu = new Menu(this.chestTitle(Messages.GUI_PAGE_MAIN, locale), 5);
                this.border(menu);
                // Registered as live, so the supplier is called again to refresh the header with
                // current TPS and MSPT.
                menu.live(4, () -> new MenuItem(
                    "nether_star",
                    bold(Components.gradient("TabTPS Enhanced", ACCENT, ACCENT_DARK)),
                    Arrays.asList(
                        this.status(),
                        this.liveStatus(user),
                        Component.empty(),
                        Messages.GUI_PAGE_MAIN_BODY.styled(NamedTextColor.GRAY)
                    ),
                    true,
                    null
                ));
                menu.set(20, this.pageItem("painting", Messages.GUI_PAGE_DISPLAYS, Messages.GUI_PAGE_DISPLAYS_DESCRIPTION, "displays"));
                menu.set(21, this.pageItem("bell", Messages.GUI_PAGE_LAG, Messages.GUI_PAGE_LAG_DESCRIPTION, "lag"));
                menu.set(23, this.pageItem("comparator", Messages.GUI_PAGE_GENERAL, Messages.GUI_PAGE_GENERAL_DESCRIPTION, "general"));
                menu.set(24, this.pageItem("spyglass", Messages.GUI_PAGE_SELF, Messages.GUI_PAGE_SELF_DESCRIPTION, "self"));
                menu.set(40, new MenuItem(
                    "book",
                    bold(Messages.GUI_ACTION_RELOAD.styled(NamedTextColor.WHITE)),
                    Arrays.asList(
                        Messages.GUI_ACTION_RELOAD_DESCRIPTION.styled(NamedTextColor.GRAY),
                        Component.empty(),
                        hint(Messages.GUI_TEXT_CLICK_RELOAD)
                    ),
                    false,
                    (u, click) -> this.reload(u)
                ));
                menu.set(44, closeItem());
                return menu;
            }
        }
    }

    private MenuItem pageItem(
        final String icon,
        final TranslatableProvider name,
        final TranslatableProvider description,
        final String page
    ) {
        return new MenuItem(
            icon,
            bold(name.styled(NamedTextColor.WHITE)),
            Arrays.asList(description.styled(NamedTextColor.GRAY), Component.empty(), hint(Messages.GUI_TEXT_CLICK_OPEN)),
            false,
            (u, click) -> this.open(u, page)
        );
    }

    /**
     * Without an editor the grid holds only the border, back and close items.
     */
    private Menu settingsMenu(
        final Component title,
        final String page,
        final List<Setting> settings,
        final @Nullable ConfigEditor editor,
        final String back
    ) {
        final List<MenuItem> items = new ArrayList<>();
        if (editor != null) {
            for (final Setting setting : settings) {
                items.add(this.settingItem(page, setting, editor));
            }
        }
        return this.layout(title, items, back);
    }

    /**
     * Builds one menu item for a setting, with its current value in the lore and a click that
     * applies one change.
     */
    private MenuItem settingItem(final String page, final Setting setting, final ConfigEditor editor) {
        final List<Component> lore = new ArrayList<>();
        final Component name = bold(setting.label().styled(NamedTextColor.WHITE));
        switch (setting.type()) {
            case TOGGLE -> {
                final boolean on = editor.bool(setting, false);
                lore.add(state(on));
                lore.add(Component.empty());
                lore.add(hint(Messages.GUI_TEXT_CLICK_TOGGLE));
                // The click sends the opposite of the value read when the menu was built.
                return new MenuItem(on ? "lime_dye" : "gray_dye", name, lore, on, (user, click) -> this.apply(user, page, SEPARATOR + setting.id() + "=" + !on));
            }
            case NUMBER -> {
                final double value = editor.number(setting);
                lore.add(Messages.GUI_TEXT_VALUE.styled(NamedTextColor.GRAY, Component.text(format(setting, value), ACCENT)));
                lore.add(Component.empty());
                lore.add(hint(Messages.GUI_TEXT_CLICK_NUMBER, Component.text(format(setting, setting.step()))));
                return new MenuItem(setting.icon(), name, lore, false, (user, click) -> {
                    // Left click adds a step and right click subtracts it; shift multiplies by
                    // ten. For example, value 20 with step 0.5 and shift-right sends 20 +
                    // 0.5*10*-1 = 15.0.
                    final double delta = setting.step() * (click.shift() ? 10 : 1) * (click.right() ? -1 : 1);
                    this.apply(user, page, SEPARATOR + setting.id() + "=" + (value + delta));
                });
            }
            case CHOICE -> {
                final List<String> options = setting.options(this.tabTPS);
                final String current = editor.string(setting);
                for (final String option : options) {
                    lore.add(option.equals(current)
                        ? Component.text("▸ " + DialogBuilder.pretty(option), ACCENT)
                        : Component.text("  " + DialogBuilder.pretty(option), NamedTextColor.DARK_GRAY));
                }
                lore.add(Component.empty());
                lore.add(hint(Messages.GUI_TEXT_CLICK_NEXT));
                return new MenuItem(setting.icon(), name, lore, false, (user, click) -> {
                    if (options.isEmpty()) {
                        return;
                    }
                    // A current value not among the options gives index -1: left click then picks
                    // option 0, and right click picks floorMod(-2, n), for example 1 when n is 3.
                    // From the last of 3 options, left click wraps to floorMod(3, 3) = 0.
                    final int index = options.indexOf(current);
                    final int next = Math.floorMod(index + (click.right() ? -1 : 1), options.size());
                    this.apply(user, page, SEPARATOR + setting.id() + "=" + options.get(next));
                });
            }
            case TEXT -> {
                final String value = editor.string(setting);
                lore.add(Messages.GUI_TEXT_CURRENT.styled(NamedTextColor.GRAY,
                    value.isEmpty()
                        ? Messages.GUI_TEXT_EMPTY.styled(NamedTextColor.DARK_GRAY)
                        : Component.text(shorten(shown(setting, value)), NamedTextColor.WHITE)));
                lore.add(Component.empty());
                lore.add(hint(Messages.GUI_TEXT_CLICK_EDIT));
                return new MenuItem(setting.icon(), name, lore, false, (user, click) -> {
                    // Right click submits an empty value, which clears the text; for the webhook,
                    // write allows an empty value through validation.
                    if (click.right()) {
                        this.apply(user, page, SEPARATOR + setting.id() + "=");
                        return;
                    }
                    // The menu is closed so the user can type. The chat reply either cancels, when
                    // it is "cancel" in any case and spacing, or is applied.
                    this.tabTPS.platform().closeMenu(user);
                    user.sendMessage(Components.ofChildren(
                        Constants.PREFIX,
                        Component.space(),
                        Messages.GUI_TEXT_TYPE_IN_CHAT.styled(NamedTextColor.GRAY, setting.label().styled(NamedTextColor.WHITE))
                    ));
                    this.tabTPS.platform().promptChat(user, input -> {
                        if (input.trim().equalsIgnoreCase("cancel")) {
                            user.sendMessage(Components.ofChildren(
                                Constants.PREFIX,
                                Component.space(),
                                Messages.GUI_TEXT_CANCELLED.styled(NamedTextColor.GRAY)
                            ));
                            this.open(user, page);
                            return;
                        }
                        // The typed text goes in as a map, bypassing SEPARATOR parsing, so it may
                        // contain '¦' or '=' and keeps its surrounding whitespace.
                        this.apply(user, page, Map.of(setting.id(), input));
                    });
                });
            }
            default -> {
                final List<String> modules = editor.modules(setting);
                lore.add(Messages.GUI_TEXT_CURRENT.styled(NamedTextColor.GRAY,
                    Component.text(modules.isEmpty() ? "-" : String.join(", ", modules), NamedTextColor.WHITE)));
                lore.add(Component.empty());
                lore.add(hint(Messages.GUI_TEXT_CLICK_OPEN));
                // Here the page is "display.<config>.<display>", so the link opens
                // "modules.<config>.<display>.<id>".
                final String[] parts = page.split("\\.");
                return new MenuItem(setting.icon(), name, lore, false,
                    (user, click) -> this.open(user, "modules." + parts[1] + "." + parts[2] + "." + setting.id()));
            }
        }
    }

    /** Lays items into an interior grid beneath a glass border, with a back/close row. */
    private Menu layout(final Component title, final List<MenuItem> items, final String back) {
        // Seven items fit in each interior row, and the total is capped at six rows. For example,
        // 7 items give 3 rows, 8 give 4, and 29 give min(6, 7) = 6.
        final int rows = Math.min(6, 3 + Math.max(0, items.size() - 1) / 7);
        final Menu menu = new Menu(title, rows);
        this.border(menu);
        // Slot 10 is row 1, column 1: the first interior slot inside the border.
        int slot = 10;
        for (final MenuItem item : items) {
            // Column 8 is the right border, so the next item goes to column 1 of the next row, for
            // example 17 to 19.
            if (slot % 9 == 8) {
                slot += 2; // skip the left and right border columns of the next row
            }
            // Items past the last interior row are dropped; six rows hold 4 × 7 = 28 items.
            if (slot >= (rows - 1) * 9) {
                break;
            }
            menu.set(slot, item);
            slot++;
        }
        // Back sits at the bottom-left slot and close at the bottom-right, over the border panes.
        final int bottom = (rows - 1) * 9;
        menu.set(bottom, new MenuItem(
            "arrow",
            bold(Messages.GUI_ACTION_BACK.styled(NamedTextColor.WHITE)),
            Collections.emptyList(),
            false,
            (u, click) -> this.open(u, back)
        ));
        menu.set(bottom + 8, closeItem());
        return menu;
    }

    private Component chestTitle(final TranslatableProvider page, final Locale locale) {
        // The localized page name, as plain text, is the text measured and cut below.
        final String name = ComponentWidth.plain(page.plain(), locale);
        // If the full title is wider than CHEST_TITLE, as measured by ComponentWidth, only the page
        // name is shown, cut to fit.
        if (ComponentWidth.width("TabTPS • " + name) <= ComponentWidth.CHEST_TITLE) {
            return this.title(page);
        }
        return Component.text(ComponentWidth.fit(name, ComponentWidth.CHEST_TITLE), NamedTextColor.WHITE);
    }

    private void border(final Menu menu) {
        final int size = menu.rows() * 9;
        for (int slot = 0; slot < size; slot++) {
            // Edges are the top row, the bottom row, column 0 and column 8; for 3 rows that leaves
            // slots 10–16 as FILL.
            final boolean edge = slot < 9 || slot >= size - 9 || slot % 9 == 0 || slot % 9 == 8;
            menu.set(slot, MenuItem.filler(edge ? BORDER : FILL));
        }
    }

    private MenuItem closeItem() {
        return new MenuItem("barrier", bold(Messages.GUI_ACTION_CLOSE.styled(NamedTextColor.RED)), Collections.emptyList(), false, (u, click) -> this.tabTPS.platform().closeMenu(u));
    }

    private static Component bold(final Component component) {
        // Italic is turned off because custom item names render italic by default in Minecraft.
        return component.decoration(TextDecoration.BOLD, true).decoration(TextDecoration.ITALIC, false);
    }

    /**
     * Hints are dark grey, with optional arguments for the message.
     */
    private static Component hint(final TranslatableProvider message, final Component... args) {
        return message.styled(NamedTextColor.DARK_GRAY, args);
    }

    private static Component state(final boolean on) {
        return Messages.GUI_TEXT_STATE.styled(NamedTextColor.GRAY, on
            ? Messages.GUI_TEXT_ON.styled(NamedTextColor.GREEN)
            : Messages.GUI_TEXT_OFF.styled(NamedTextColor.RED));
    }

    private static String format(final Setting setting, final double value) {
        // Integer settings are rounded to a whole number; others are rounded to two decimals, so
        // 0.125 gives 0.13 and 19.999 gives 20.0.
        return setting.integer() ? String.valueOf(Math.round(value)) : String.valueOf(Math.round(value * 100.0) / 100.0);
    }

    /**
     * Only the webhook setting is masked.
     */
    private static boolean secret(final Setting setting) {
        return setting.id().equals("webhook");
    }

    private static String shown(final Setting setting, final String value) {
        // An empty value stays empty, so an unset webhook does not show the placeholder.
        return secret(setting) && !value.isEmpty() ? HIDDEN : value;
    }

    private static String shorten(final String value) {
        // Longer values are cut to 37 characters plus "...", which makes 40 in total.
        return value.length() > 40 ? value.substring(0, 37) + "..." : value;
    }
}
