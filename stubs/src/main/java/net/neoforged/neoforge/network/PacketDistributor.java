// Stand-in for NeoForge's net.neoforged.neoforge.network.PacketDistributor.
package net.neoforged.neoforge.network;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

/**
 * The in-memory network of this single-player host: one connection between a server player and the
 * client's player ({@link #connect}). A payload is encoded to bytes by the StreamCodec registered for
 * its direction, decoded again and handed to that direction's handler with the receiving side's player.
 * Clientbound payloads for a player without a connection are dropped, as are serverbound ones while
 * nothing is connected.
 */
public final class PacketDistributor {
    private record Channel<T>(StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {}

    private static final Map<Identifier, Channel<?>> TO_CLIENT = new HashMap<>(), TO_SERVER = new HashMap<>();
    private static ServerPlayer server;
    private static Player client;

    private PacketDistributor() {}

    public static <T extends CustomPacketPayload> void register(boolean toClient, CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        (toClient ? TO_CLIENT : TO_SERVER).put(type.id(), new Channel<>(codec, handler));
    }

    /** Launcher hook: plugs the client's player in as the other end of the server player's connection. */
    public static void connect(ServerPlayer serverPlayer, Player clientPlayer) {
        server = serverPlayer;
        client = clientPlayer;
    }

    /** Launcher hook: every payload id with a handler, the channels a joining client has. */
    public static java.util.Set<Identifier> channels() {
        java.util.Set<Identifier> all = new java.util.HashSet<>(TO_CLIENT.keySet());
        all.addAll(TO_SERVER.keySet());
        return all;
    }

    /** The server player at the other end of the client's connection, or null. */
    public static ServerPlayer connected() { return server; }

    public static void disconnect() {
        server = null;
        client = null;
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        if (player != server || client == null) return;
        deliver(TO_CLIENT, payload, client);
        for (CustomPacketPayload p : payloads) deliver(TO_CLIENT, p, client);
    }

    /** Called by the client's distributor. */
    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        if (server == null) return;
        deliver(TO_SERVER, payload, server);
        for (CustomPacketPayload p : payloads) deliver(TO_SERVER, p, server);
    }

    @SuppressWarnings("unchecked")
    private static <T> void deliver(Map<Identifier, Channel<?>> table, CustomPacketPayload payload, Player receiver) {
        Channel<T> ch = (Channel<T>) table.get(payload.type().id());
        if (ch == null) throw new IllegalStateException("No handler in this direction for payload " + payload.type().id());
        RegistryFriendlyByteBuf out = new RegistryFriendlyByteBuf(), in = new RegistryFriendlyByteBuf();
        ch.codec().encode(out, (T) payload);
        in.writeBytes(out);
        T decoded = ch.codec().decode(in);
        if (in.readableBytes() > 0)
            throw new IllegalStateException(in.readableBytes() + " bytes left unread decoding payload " + payload.type().id());
        ch.handler().handle(decoded, () -> receiver);
    }
}
