/*
 * Payload through which an admin sets a mod's description and slot cost. On the main thread, the
 * handler checks that the sender has permission level 2, writes both values into the saved data
 * keyed by the mod id, marks the data dirty, and broadcasts the updated state to every client.
 */
package com.dorlavia.permissionmanager.network;

import com.dorlavia.permissionmanager.data.PermissionManagerSavedData;
import com.dorlavia.permissionmanager.util.PermissionBroadcastHelper;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record AdminModDescriptionPacket(String modid, String description, int slotCost) implements CustomPacketPayload {
    public static final Type<AdminModDescriptionPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("permissionmanager", "admin_mod_description"));

    /**
     * Fields are encoded in this order: mod id, description, then the slot cost as a VarInt.
     */
    public static final StreamCodec<FriendlyByteBuf, AdminModDescriptionPacket> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8,
            AdminModDescriptionPacket::modid,
            ByteBufCodecs.STRING_UTF8,
            AdminModDescriptionPacket::description,
            ByteBufCodecs.VAR_INT,
            AdminModDescriptionPacket::slotCost,
            AdminModDescriptionPacket::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(final AdminModDescriptionPacket msg, final IPayloadContext context) {
        context.enqueueWork(() -> {
            ServerPlayer sender = (ServerPlayer) context.player();
            // Senders below permission level 2 are silently ignored.
            if (sender != null && sender.hasPermissions(2)) {
                ServerLevel level = sender.serverLevel();
                PermissionManagerSavedData saved = PermissionManagerSavedData.get(level);
                
                saved.setModDescription(msg.modid, msg.description);
                // The slot cost is stored under the bare mod id, unlike group costs, which
                // AdminGroupActionPacket keys with a "group:" prefix.
                saved.setSlotCost(msg.modid, msg.slotCost);
                saved.setDirty(); // Mark for save
                
                // Broadcast to all
                PermissionBroadcastHelper.broadcastState(level);
            }
        });
    }
}
