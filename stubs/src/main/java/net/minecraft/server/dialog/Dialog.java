// Stand-in for Minecraft internals (not the real server): a dialog, kept as its JSON.
package net.minecraft.server.dialog;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.Decoder;
import com.mojang.serialization.DynamicOps;

public record Dialog(JsonObject json) {
  /** Decodes JSON dialogs: an object with a known {@code type} and a {@code title}. */
  public static final Decoder<Dialog> DIRECT_CODEC = new Decoder<>() {
    @Override
    public <T> DataResult<Dialog> parse(final DynamicOps<T> ops, final T input) {
      if (!(input instanceof JsonElement element) || !element.isJsonObject()) {
        return DataResult.error("Not a JSON object: " + input);
      }
      final JsonObject object = element.getAsJsonObject();
      final String type = object.has("type") ? object.get("type").getAsString() : "";
      if (!type.matches("(minecraft:)?(notice|confirmation|multi_action|server_links|dialog_list)")) {
        return DataResult.error("Unknown dialog type: " + type);
      }
      if (!object.has("title")) {
        return DataResult.error("No key title in " + object);
      }
      if (type.endsWith("multi_action") && (!object.has("actions") || object.getAsJsonArray("actions").isEmpty())) {
        return DataResult.error("multi_action needs actions");
      }
      // Checks only type, title and multi_action actions; Minecraft's codec decodes every field
      // and fails on any malformed one.
      return DataResult.success(new Dialog(object.deepCopy()));
    }
  };
}
