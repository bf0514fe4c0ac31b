/*
 * Carries a blocked-action notice (a message and a mod id) from server to client as a custom
 * payload, handed to NotifyBlockedActionPacketHandler for processing.
 */
package com.dorlavia.permissionmanager.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record NotifyBlockedActionPacket(String message, String modid) implements CustomPacketPayload {
    public static final Type<NotifyBlockedActionPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("permissionmanager", "notify_blocked_action"));
    /**
     * Writes message and then modid as UTF-8 strings, and reads them back in that order into the
     * constructor, so both sides must share this field order.
     */
    public static final StreamCodec<FriendlyByteBuf, NotifyBlockedActionPacket> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, NotifyBlockedActionPacket::message,
            ByteBufCodecs.STRING_UTF8, NotifyBlockedActionPacket::modid,
            NotifyBlockedActionPacket::new);

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    public static void handle(NotifyBlockedActionPacket msg, IPayloadContext context) {
        // enqueueWork runs the handler on the main game thread rather than the network thread.
        context.enqueueWork(() -> NotifyBlockedActionPacketHandler.handle(msg, context));
    }
}
