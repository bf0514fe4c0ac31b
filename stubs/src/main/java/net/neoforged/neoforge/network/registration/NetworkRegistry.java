// Stand-in for NeoForge 21.1 / FML (stubs/): written from Permission Manager's calls, not NeoForge's code.
// Keeps each payload's codec and handler; a sent payload is encoded, decoded and handed to the other side's handler.
package net.neoforged.neoforge.network.registration;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

public class NetworkRegistry {
    private record Entry<T extends CustomPacketPayload>(StreamCodec<? super FriendlyByteBuf, T> codec, IPayloadHandler<T> handler, boolean toClient) {
    }

    private record Context(Player player) implements IPayloadContext {
        @Override
        public CompletableFuture<Void> enqueueWork(Runnable task) {
            task.run();
            return CompletableFuture.completedFuture(null);
        }
    }

    private static final Map<ResourceLocation, Entry<?>> ENTRIES = new HashMap<>();

    static <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type, StreamCodec<? super FriendlyByteBuf, T> codec,
            IPayloadHandler<T> handler, boolean toClient) {
        if (ENTRIES.putIfAbsent(type.id(), new Entry<>(codec, handler, toClient)) != null) throw new IllegalStateException("Payload " + type.id() + " registered twice");
    }

    public static boolean isRegistered(ResourceLocation id) { return ENTRIES.containsKey(id); }

    /** Sends toward the client or the server; with no receiver there, the bytes go nowhere after the round trip. */
    @SuppressWarnings("unchecked")
    public static <T extends CustomPacketPayload> void send(T payload, boolean toClient, Player receiver) {
        Entry<T> entry = (Entry<T>) ENTRIES.get(payload.type().id());
        if (entry == null || entry.toClient() != toClient) {
            throw new UnsupportedOperationException("Payload " + payload.type().id() + " may not be sent to the " + (toClient ? "client" : "server"));
        }
        FriendlyByteBuf buf = new FriendlyByteBuf();
        entry.codec().encode(buf, payload);
        T decoded = entry.codec().decode(buf);
        if (buf.readableBytes() != 0) throw new IllegalStateException("Payload " + payload.type().id() + " left " + buf.readableBytes() + " bytes unread");
        if (receiver != null) entry.handler().handle(decoded, new Context(receiver));
    }
}
