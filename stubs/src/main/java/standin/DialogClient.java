// Stand-in server host (not the real server): what the game client does when a dialog button is pressed.
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public final class DialogClient {
  private DialogClient() {
  }

  /**
   * The outcome of a press: an error, or whether the client closes the dialog, and either a
   * command to run as the player or a custom click ({@code id} and SNBT {@code payload}).
   */
  record Press(String error, boolean close, String command, String id, String payload) {
  }

  /** Presses button {@code number} (1..n over {@code actions}, then {@code exit_action}); {@code key=value} sets inputs. */
  static Press press(final String json, final int number, final List<String> settings) {
    if (json == null) {
      return new Press("no dialog open", false, null, null, null);
    }
    final JsonObject dialog = JsonParser.parseString(json).getAsJsonObject();
    final List<JsonElement> buttons = new ArrayList<>();
    if (dialog.has("actions")) {
      dialog.getAsJsonArray("actions").forEach(buttons::add);
    }
    if (dialog.has("exit_action")) {
      buttons.add(dialog.get("exit_action"));
    }
    if (number < 1 || number > buttons.size()) {
      return new Press("the dialog has buttons 1 to " + buttons.size(), false, null, null, null);
    }
    final Map<String, String> inputs = inputs(dialog);
    for (final String setting : settings) {
      inputs.put(setting.substring(0, Math.max(0, setting.indexOf('='))), setting.substring(setting.indexOf('=') + 1));
    }
    final boolean close = !dialog.has("after_action") || dialog.get("after_action").getAsString().equals("close");
    final JsonObject action = buttons.get(number - 1).getAsJsonObject().getAsJsonObject("action");
    if (action == null) {
      return new Press(null, close, null, null, null);
    }
    final String type = action.get("type").getAsString().replace("minecraft:", "");
    return switch (type) {
      case "run_command" -> new Press(null, close, action.get("command").getAsString(), null, null);
      case "dynamic/run_command" -> new Press(null, close, fill(action.get("template").getAsString(), inputs), null, null);
      case "custom" -> new Press(null, close, null, action.get("id").getAsString(),
        action.has("payload") ? snbt(action.get("payload")) : null);
      case "dynamic/custom" -> {
        final JsonObject payload = action.has("additions") ? action.getAsJsonObject("additions").deepCopy() : new JsonObject();
        inputs.forEach(payload::addProperty);
        yield new Press(null, close, null, action.get("id").getAsString(), snbt(payload));
      }
      default -> new Press("the stand-in client does not run " + type, close, null, null, null);
    };
  }

  /** Each input's key and its initial value, as the client sends it when left untouched. */
  public static Map<String, String> inputs(final JsonObject dialog) {
    final Map<String, String> values = new LinkedHashMap<>();
    for (final JsonElement element : dialog.has("inputs") ? dialog.getAsJsonArray("inputs").asList() : List.<JsonElement>of()) {
      final JsonObject input = element.getAsJsonObject();
      final String value = switch (input.get("type").getAsString().replace("minecraft:", "")) {
        case "text" -> input.has("initial") ? input.get("initial").getAsString() : "";
        case "boolean" -> {
          final boolean on = input.has("initial") && input.get("initial").getAsBoolean();
          yield input.has(on ? "on_true" : "on_false") ? input.get(on ? "on_true" : "on_false").getAsString() : String.valueOf(on);
        }
        case "single_option" -> option(input);
        case "number_range" -> Float.toString((float) (input.has("initial") ? input.get("initial").getAsDouble()
          : (input.get("start").getAsDouble() + input.get("end").getAsDouble()) / 2));
        default -> "";
      };
      values.put(input.get("key").getAsString(), value);
    }
    return values;
  }

  /** The id of the option marked initial, else of the first option. */
  private static String option(final JsonObject input) {
    String first = null;
    for (final JsonElement element : input.getAsJsonArray("options")) {
      final String id = element.isJsonPrimitive() ? element.getAsString() : element.getAsJsonObject().get("id").getAsString();
      first = first == null ? id : first;
      if (element.isJsonObject() && element.getAsJsonObject().has("initial") && element.getAsJsonObject().get("initial").getAsBoolean()) {
        return id;
      }
    }
    return first == null ? "" : first;
  }

  /** Replaces each {@code $(key)} of a macro template with the input's value. */
  private static String fill(final String template, final Map<String, String> inputs) {
    String result = template;
    for (final Map.Entry<String, String> entry : inputs.entrySet()) {
      result = result.replace("$(" + entry.getKey() + ")", entry.getValue());
    }
    return result;
  }

  /** JSON as SNBT; every scalar becomes a quoted SNBT string. */
  private static String snbt(final JsonElement element) {
    if (element.isJsonObject()) {
      final StringJoiner joiner = new StringJoiner(",", "{", "}");
      element.getAsJsonObject().entrySet().forEach(entry -> joiner.add(
        (entry.getKey().matches("[\\w.+-]+") ? entry.getKey() : quote(entry.getKey())) + ":" + snbt(entry.getValue())));
      return joiner.toString();
    }
    if (element.isJsonArray()) {
      final StringJoiner joiner = new StringJoiner(",", "[", "]");
      element.getAsJsonArray().forEach(item -> joiner.add(snbt(item)));
      return joiner.toString();
    }
    return quote(element.isJsonNull() ? "" : element.getAsString());
  }

  private static String quote(final String text) {
    return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
  }
}
