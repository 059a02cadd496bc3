// Stand-in for Minecraft internals (not the real server): a packet sent to a client.
package net.minecraft.network.protocol;

/**
 * Not generic here, unlike Minecraft's Packet, which is typed by its listener.
 */
public interface Packet {
}
