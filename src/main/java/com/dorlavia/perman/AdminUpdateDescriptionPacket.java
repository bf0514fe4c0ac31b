/*
 * Builds, encodes and handles a packet carrying a mod id and a description. For a sender that
 * passes the level-2 check, the handler stores the description under the mod id in the world's
 * AccessStorage, then flags the storage.
 */
package com.dorlavia.perman;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class AdminUpdateDescriptionPacket {
    private final String modId;
    private final String description;

    public AdminUpdateDescriptionPacket(String modId, String description) {
        this.modId = modId;
        this.description = description;
    }

    /**
     * Writes modId before description; decode reads them back in that same order, so the two must
     * stay in step.
     */
    public static void encode(AdminUpdateDescriptionPacket msg, FriendlyByteBuf buf) {
        buf.m_130070_(msg.modId);
        buf.m_130070_(msg.description);
    }

    public static AdminUpdateDescriptionPacket decode(FriendlyByteBuf buf) {
        return new AdminUpdateDescriptionPacket(buf.m_130277_(), buf.m_130277_());
    }

    public static void handle(AdminUpdateDescriptionPacket msg, Supplier<NetworkEvent.Context> ctx) {
        // The storage change runs inside enqueueWork rather than directly in this handler.
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player != null && player.m_20310_(2)) { // Apenas admin
                AccessStorage storage = AccessStorage.get(player.m_20194_());
                // An empty description works as a delete, so this packet never stores an empty
                // entry.
                if (msg.description.isEmpty()) {
                    storage.modDescriptions.remove(msg.modId);
                } else {
                    storage.modDescriptions.put(msg.modId, msg.description);
                }
                storage.m_77762_(); // Marca os dados do mundo para serem salvos
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
