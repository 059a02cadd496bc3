// Stand-in for Minecraft internals (not the real server): shows a dialog.
package net.minecraft.network.protocol.common;

import net.minecraft.core.Holder;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.dialog.Dialog;

public record ClientboundShowDialogPacket(Holder<Dialog> dialog) implements Packet {
}
