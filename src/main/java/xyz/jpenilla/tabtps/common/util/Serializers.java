/*
 * Shared serializer instances, built once when the class loads. One is the default MiniMessage
 * parser. The other is a legacy serializer for section-sign codes, including hex colours.
 */
package xyz.jpenilla.tabtps.common.util;

import xyz.jpenilla.tabtps.lib.net.kyori.adventure.text.minimessage.MiniMessage;
import xyz.jpenilla.tabtps.lib.net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

public final class Serializers {
  public static final MiniMessage MINIMESSAGE = MiniMessage.miniMessage();
  /**
   * Section-sign codes, hex colours in the {@code §x§r§r§g§g§b§b} form.
   */
  public static final LegacyComponentSerializer LEGACY_SECTION = LegacyComponentSerializer.builder()
    .character(LegacyComponentSerializer.SECTION_CHAR).hexColors().useUnusualXRepeatedCharacterHexFormat().build();

  private Serializers() {
  }
}
