// Stand-in for Minecraft internals (not the real server): a chat component, kept as its JSON.
package net.minecraft.network.chat;

/** Adventure's CraftBukkit facets convert to and from this through {@link Serializer}. */
public final class Component {
  private final String json;

  private Component(final String json) {
    this.json = json;
  }

  public String json() {
    return this.json;
  }

  /** The JSON converter adventure looks up among the nested classes. */
  public static final class Serializer {
    private Serializer() {
    }

    /**
     * Stores the string unparsed; Minecraft's serializer parses the JSON and fails on malformed
     * text.
     */
    public static Component fromJson(final String json) {
      return new Component(json);
    }

    public static String toJson(final Component component) {
      return component.json;
    }
  }
}
