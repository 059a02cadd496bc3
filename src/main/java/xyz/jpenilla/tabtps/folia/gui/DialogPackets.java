/*
 * Shows a dialog to one client by parsing JSON with the game's dialog codec and writing the
 * resulting packet straight to the player's connection. The constructor resolves the classes,
 * fields and methods once. create returns null if any lookup fails, and send uses the cached
 * handles along with a few per-call lookups. The registry-aware ops are rebuilt on each send from
 * the server's current registry access.
 */
package xyz.jpenilla.tabtps.folia.gui;

import com.google.gson.JsonParser;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import org.bukkit.entity.Player;

import xyz.jpenilla.tabtps.lib.org.checkerframework.checker.nullness.qual.NonNull;
import xyz.jpenilla.tabtps.lib.org.checkerframework.checker.nullness.qual.Nullable;

/**
 * Shows a dialog by writing the show-dialog packet to one player's connection.
 * Everything here goes through reflection on the server's internals.
 */
final class DialogPackets {
  private final Object codec; // Dialog.DIRECT_CODEC
  private final Method parse; // Decoder.parse(DynamicOps, Object)
  private final Method getOrThrow; // DataResult.getOrThrow()
  private final Method holderDirect; // Holder.direct(T)
  private final Constructor<?> packet; // ClientboundShowDialogPacket(Holder<Dialog>)
  private final Method registryOpsCreate; // RegistryOps.create(DynamicOps, HolderLookup.Provider)
  private final Object jsonOps; // JsonOps.INSTANCE
  private final Object server; // MinecraftServer
  private final Method registryAccess; // MinecraftServer.registryAccess()

  private DialogPackets() throws ReflectiveOperationException {
    final Class<?> dialog = Class.forName("net.minecraft.server.dialog.Dialog");
    // Static members are read with get(null); the first lookup that is missing throws, so no
    // partly built instance is returned.
    this.codec = dialog.getField("DIRECT_CODEC").get(null);

    final Class<?> dynamicOps = Class.forName("com.mojang.serialization.DynamicOps");
    this.parse = Class.forName("com.mojang.serialization.Decoder")
      .getMethod("parse", dynamicOps, Object.class);
    this.getOrThrow = Class.forName("com.mojang.serialization.DataResult").getMethod("getOrThrow");

    final Class<?> holder = Class.forName("net.minecraft.core.Holder");
    this.holderDirect = holder.getMethod("direct", Object.class);
    this.packet = Class.forName("net.minecraft.network.protocol.common.ClientboundShowDialogPacket")
      .getConstructor(holder);

    final Class<?> provider = Class.forName("net.minecraft.core.HolderLookup$Provider");
    this.registryOpsCreate = Class.forName("net.minecraft.resources.RegistryOps")
      .getMethod("create", dynamicOps, provider);
    this.jsonOps = Class.forName("com.mojang.serialization.JsonOps").getField("INSTANCE").get(null);
    final Class<?> minecraftServer = Class.forName("net.minecraft.server.MinecraftServer");
    this.server = minecraftServer.getMethod("getServer").invoke(null);
    this.registryAccess = minecraftServer.getMethod("registryAccess");
  }

  /**
   * LinkageError is caught too, so a server lacking these classes gets null instead of an error.
   */
  static @Nullable DialogPackets create() {
    try {
      return new DialogPackets();
    } catch (final ReflectiveOperationException | RuntimeException | LinkageError ignored) {
      // Internals not available: callers fall back to /dialog.
      return null;
    }
  }

  void send(final @NonNull Player player, final @NonNull String json) throws ReflectiveOperationException {
    // Registry ops let the codec resolve registry references in the JSON against the live server
    // registries.
    final Object ops = this.registryOpsCreate.invoke(null, this.jsonOps, this.registryAccess.invoke(this.server));
    final Object element = JsonParser.parseString(json);
    final Object result = this.parse.invoke(this.codec, ops, element);
    // A parse error becomes an exception here. Because it is raised inside invoke, it reaches the
    // caller wrapped in InvocationTargetException.
    final Object dialog = this.getOrThrow.invoke(result);
    // The packet constructor takes a Holder, so the parsed dialog is wrapped with Holder.direct
    // first.
    final Object packet = this.packet.newInstance(this.holderDirect.invoke(null, dialog));

    // getHandle and the connection field are looked up on the runtime classes on each call; they
    // are not cached.
    final Object handle = player.getClass().getMethod("getHandle").invoke(player);
    final Object connection = handle.getClass().getField("connection").get(handle);
    // Pick the one-argument send method that accepts this packet.
    for (final Method method : connection.getClass().getMethods()) {
      if (method.getName().equals("send")
        && method.getParameterCount() == 1
        && method.getParameterTypes()[0].isInstance(packet)) {
        method.invoke(connection, packet);
        return;
      }
    }
    // Reached only when no one-argument send accepts the packet, and thrown as a
    // ReflectiveOperationException for the caller to log.
    throw new NoSuchMethodException("send(Packet)");
  }
}
