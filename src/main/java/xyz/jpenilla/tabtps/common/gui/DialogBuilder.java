/*
 * Collects the parts of a multi-action dialog (message bodies, input controls, action buttons and
 * an optional exit button) in Gson arrays, and build joins them into one JSON object. Each adder
 * renders its components to JSON at once through json, using the builder's locale. build rewrites
 * the stored action and exit objects in place when customClicks is set, and puts the builder's own
 * arrays into the result. It is meant to run once, after all adders.
 */
package xyz.jpenilla.tabtps.common.gui;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Locale;

import xyz.jpenilla.tabtps.lib.net.kyori.adventure.text.Component;
import xyz.jpenilla.tabtps.lib.org.checkerframework.checker.nullness.qual.NonNull;
import xyz.jpenilla.tabtps.lib.org.checkerframework.checker.nullness.qual.Nullable;

/**
 * Assembles a multi-action dialog JSON object used for the client GUI.
 */
final class DialogBuilder {
  /**
   * Shared width for messages and inputs. Buttons use half of it minus 2, which is 148, so two fit
   * side by side in the two columns that build sets.
   */
  private static final int WIDTH = 300;
  private final Locale locale;
  private final JsonArray body = new JsonArray();
  private final JsonArray inputs = new JsonArray();
  private final JsonArray actions = new JsonArray();
  /**
   * Stays null until exit is called, and build then leaves out exit_action.
   */
  private @Nullable JsonObject exit;
  private Component title;

  DialogBuilder(final @NonNull Locale locale, final @NonNull Component title) {
    this.locale = locale;
    this.title = title;
  }

  void title(final @NonNull Component title) {
    this.title = title;
  }

  void body(final @NonNull Component text) {
    final JsonObject message = new JsonObject();
    message.addProperty("type", "minecraft:plain_message");
    message.add("contents", this.json(text));
    message.addProperty("width", WIDTH);
    this.body.add(message);
  }

  /**
   * Puts the message ahead of everything already in the body. For example, a body of [A, B]
   * becomes [N, A, B]. A new array is filled with the message and then the old entries, and the
   * final body array is emptied and refilled from it.
   */
  void notice(final @NonNull Component text) {
    final JsonArray copy = new JsonArray();
    final JsonObject message = new JsonObject();
    message.addProperty("type", "minecraft:plain_message");
    message.add("contents", this.json(text));
    message.addProperty("width", WIDTH);
    copy.add(message);
    copy.addAll(this.body);
    // Removes index 0 until the array is empty, so that the addAll below leaves only the reordered
    // copy.
    while (this.body.size() > 0) {
      this.body.remove(0);
    }
    this.body.addAll(copy);
  }

  /**
   * Two options are created, with ids "true" and "false" in that order. Only the one equal to
   * initial is flagged, so exactly one starts selected.
   */
  void toggle(final @NonNull String key, final @NonNull Component label, final boolean initial, final @NonNull Component on, final @NonNull Component off) {
    final JsonObject input = this.input("minecraft:single_option", key, label);
    input.addProperty("width", WIDTH);
    final JsonArray entries = new JsonArray();
    for (final boolean value : new boolean[]{true, false}) {
      final JsonObject entry = new JsonObject();
      entry.addProperty("id", String.valueOf(value));
      entry.add("display", this.json(value ? on : off));
      if (value == initial) {
        entry.addProperty("initial", true);
      }
      entries.add(entry);
    }
    input.add("options", entries);
    this.inputs.add(input);
  }

  void slider(final @NonNull String key, final @NonNull Component label, final double start, final double end, final double step, final double initial) {
    final JsonObject input = this.input("minecraft:number_range", key, label);
    input.addProperty("start", start);
    input.addProperty("end", end);
    input.addProperty("step", step);
    // The initial value is clamped into the range. With start 50 and end 2000, an initial of 10
    // becomes 50 and an initial of 5000 becomes 2000.
    input.addProperty("initial", Math.max(start, Math.min(end, initial)));
    input.addProperty("width", WIDTH);
    this.inputs.add(input);
  }

  /**
   * Options are shown through pretty as plain strings. Only the first option equal to current is
   * flagged initial, and if current matches none of them, no option is flagged.
   */
  void choice(final @NonNull String key, final @NonNull Component label, final @NonNull List<String> options, final @NonNull String current) {
    final JsonObject input = this.input("minecraft:single_option", key, label);
    input.addProperty("width", WIDTH);
    final JsonArray entries = new JsonArray();
    boolean selected = false;
    for (final String option : options) {
      final JsonObject entry = new JsonObject();
      entry.addProperty("id", option);
      entry.addProperty("display", pretty(option));
      if (!selected && option.equals(current)) {
        entry.addProperty("initial", true);
        selected = true;
      }
      entries.add(entry);
    }
    input.add("options", entries);
    this.inputs.add(input);
  }

  void text(final @NonNull String key, final @NonNull Component label, final @NonNull String initial) {
    final JsonObject input = this.input("minecraft:text", key, label);
    input.addProperty("width", WIDTH);
    // The limit is 512, or the initial value's length when longer, so a longer value from the file
    // is shown whole and a save without an edit writes it back whole.
    input.addProperty("max_length", Math.max(512, initial.length()));
    input.addProperty("initial", initial);
    this.inputs.add(input);
  }

  /**
   * The command string is stored as given and sent with a run_command action.
   */
  void button(final @NonNull Component label, final @Nullable Component tooltip, final @NonNull String command) {
    final JsonObject action = new JsonObject();
    action.addProperty("type", "minecraft:run_command");
    action.addProperty("command", command);
    this.actions.add(this.button(label, tooltip, action));
  }

  /**
   * The template goes into a dynamic run_command action, and these buttons get no tooltip.
   */
  void dynamicButton(final @NonNull Component label, final @NonNull String template) {
    final JsonObject action = new JsonObject();
    action.addProperty("type", "minecraft:dynamic/run_command");
    action.addProperty("template", template);
    this.actions.add(this.button(label, null, action));
  }

  /**
   * Holds only a label and a width of 200. An action is attached later by build, and only when
   * customClicks is set.
   */
  void exit(final @NonNull Component label) {
    this.exit = new JsonObject();
    this.exit.add("label", this.json(label));
    this.exit.addProperty("width", 200);
  }

  /**
   * Builds the dialog. With {@code customClicks} every action becomes a
   * {@code minecraft:custom} (or {@code minecraft:dynamic/custom}) event
   * carrying the command.
   */
  @NonNull JsonObject build(final boolean customClicks) {
    if (customClicks) {
      // Replaces each button's action with its custom wrapper. This alters the same objects that
      // the actions array holds.
      for (final JsonElement element : this.actions) {
        final JsonObject button = element.getAsJsonObject();
        button.add("action", custom(button.getAsJsonObject("action")));
      }
      // The exit button gets a custom event carrying the "tabtps gui close" command.
      if (this.exit != null) {
        final JsonObject close = new JsonObject();
        close.addProperty("type", "minecraft:run_command");
        close.addProperty("command", "tabtps gui close");
        this.exit.add("action", custom(close));
      }
    }
    final JsonObject dialog = new JsonObject();
    dialog.addProperty("type", "minecraft:multi_action");
    dialog.add("title", this.json(this.title));
    // An empty body or inputs array is left out instead of being written as an empty list.
    if (this.body.size() > 0) {
      dialog.add("body", this.body);
    }
    if (this.inputs.size() > 0) {
      dialog.add("inputs", this.inputs);
    }
    dialog.addProperty("can_close_with_escape", true);
    dialog.addProperty("pause", false);
    if (customClicks) {
      // Keep the dialog open after an action.
      dialog.addProperty("after_action", "none");
    }
    dialog.add("actions", this.actions);
    dialog.addProperty("columns", 2);
    if (this.exit != null) {
      dialog.add("exit_action", this.exit);
    }
    return dialog;
  }

  /** Builds the {@code minecraft:custom} wrapper carrying an action's command. */
  private static JsonObject custom(final JsonObject action) {
    final JsonObject custom = new JsonObject();
    final JsonObject payload = new JsonObject();
    custom.addProperty("id", GuiService.CLICK_ID);
    if (action.has("template")) {
      final String template = action.get("template").getAsString();
      // For a dynamic action, the carried command is the template text before the first
      // GuiService.SEPARATOR, trimmed, or the whole trimmed template when there is no separator.
      // It goes in "additions", while a plain command goes in "payload".
      final int separator = template.indexOf(GuiService.SEPARATOR);
      payload.addProperty("command", (separator < 0 ? template : template.substring(0, separator)).trim());
      custom.addProperty("type", "minecraft:dynamic/custom");
      custom.add("additions", payload);
    } else {
      payload.addProperty("command", action.get("command").getAsString());
      custom.addProperty("type", "minecraft:custom");
      custom.add("payload", payload);
    }
    return custom;
  }

  private JsonObject button(final Component label, final @Nullable Component tooltip, final JsonObject action) {
    final JsonObject button = new JsonObject();
    button.add("label", this.json(label));
    if (tooltip != null) {
      button.add("tooltip", this.json(tooltip));
    }
    // 300 / 2 - 2 = 148.
    button.addProperty("width", (WIDTH / 2) - 2);
    button.add("action", action);
    return button;
  }

  private JsonObject input(final String type, final String key, final Component label) {
    final JsonObject input = new JsonObject();
    input.addProperty("type", type);
    input.addProperty("key", key);
    input.add("label", this.json(label));
    return input;
  }

  /**
   * Every component in the dialog passes through here, so all text is rendered for this builder's
   * locale.
   */
  private JsonObject json(final Component component) {
    return ComponentJson.json(component, this.locale);
  }

  /** Converts a stored option id into a readable form ({@code LAG_THRESHOLD} -> {@code Lag Threshold}). */
  static @NonNull String pretty(final @NonNull String option) {
    // A string with any lower-case letters is returned unchanged, so "auto" stays "auto". Only
    // all-caps ids are reformatted.
    if (!option.equals(option.toUpperCase(Locale.ROOT))) {
      return option; // free-form text, not a generated id
    }
    final StringBuilder builder = new StringBuilder();
    // String.split drops trailing empty pieces, so a trailing "_" adds no word. A digit-only word
    // such as "6" passes through unchanged.
    for (final String word : option.split("_")) {
      if (builder.length() > 0) {
        builder.append(' ');
      }
      // TPS and MSPT stay upper case, and the empty word of a leading or doubled "_" stays empty.
      // For example, "REVERSE_MSPT" gives "Reverse MSPT" and "NOTCHED_6" gives "Notched 6".
      builder.append(word.isEmpty() || word.equals("TPS") || word.equals("MSPT") ? word : word.charAt(0) + word.substring(1).toLowerCase(Locale.ROOT));
    }
    return builder.toString();
  }

}
