/*
 * Moves three maps (mod owners, mod descriptions, player names) to the client. encode writes each
 * map as an int count followed by its pairs, decode reads them back in the same order into new
 * HashMaps, and handle places them in ClientData's static fields. The two methods must agree on
 * map order and on key-then-value order.
 */
package com.dorlavia.perman;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class SyncAccessDataPacket {
    private final Map<String, UUID> modOwners;
    private final Map<String, String> modDescriptions;
    private final Map<UUID, String> playerNames;

    /**
     * The maps are kept by reference, so later caller changes show up in the packet.
     */
    public SyncAccessDataPacket(Map<String, UUID> modOwners, Map<String, String> modDescriptions, Map<UUID, String> playerNames) {
        this.modOwners = modOwners;
        this.modDescriptions = modDescriptions;
        this.playerNames = playerNames;
    }

    public static void encode(SyncAccessDataPacket msg, FriendlyByteBuf buf) {
        // The count lets decode know how many pairs follow; an empty map writes just 0.
        buf.writeInt(msg.modOwners.size());
        msg.modOwners.forEach((k, v) -> { buf.m_130070_(k); buf.m_130077_(v); });
        buf.writeInt(msg.modDescriptions.size());
        msg.modDescriptions.forEach((k, v) -> { buf.m_130070_(k); buf.m_130070_(v); });
        buf.writeInt(msg.playerNames.size());
        msg.playerNames.forEach((k, v) -> { buf.m_130077_(k); buf.m_130070_(v); });
    }

    public static SyncAccessDataPacket decode(FriendlyByteBuf buf) {
        Map<String, UUID> owners = new HashMap<>();
        int size = buf.readInt();
        // Key before value, mirroring encode; a repeated key keeps its last value.
        for (int i = 0; i < size; i++) owners.put(buf.m_130277_(), buf.m_130259_());
        
        Map<String, String> descs = new HashMap<>();
        size = buf.readInt();
        for (int i = 0; i < size; i++) descs.put(buf.m_130277_(), buf.m_130277_());
        
        Map<UUID, String> names = new HashMap<>();
        size = buf.readInt();
        for (int i = 0; i < size; i++) names.put(buf.m_130259_(), buf.m_130277_());
        return new SyncAccessDataPacket(owners, descs, names);
    }

    public static void handle(SyncAccessDataPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            // The fields are replaced whole, not merged.
            ClientData.modOwners = msg.modOwners;
            ClientData.modDescriptions = msg.modDescriptions;
            ClientData.playerNames = msg.playerNames;
        });
        // Marked handled at once, before the queued assignment runs.
        ctx.get().setPacketHandled(true);
    }
}
