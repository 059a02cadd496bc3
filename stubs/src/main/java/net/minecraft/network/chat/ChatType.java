// Stand-in for Minecraft internals (not the real server): only probed, so adventure sends system chat packets.
package net.minecraft.network.chat;

public final class ChatType {
  private ChatType() {
  }
}
