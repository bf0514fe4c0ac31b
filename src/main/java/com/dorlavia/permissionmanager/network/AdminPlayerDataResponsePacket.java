/*
 * Carries one player's permission data (identity, three string sets, a slot count, a lock flag and
 * a difficulty string) as a custom network payload identified by TYPE. STREAM_CODEC writes and
 * reads the fields in one fixed order, and create is a plain factory over the record constructor.
 * On receipt, handle pushes the decoded values into a PlayerInspectorScreen if one is currently
 * showing. Because handle reads client-side Minecraft state, it only works where the client
 * classes are loaded.
 */
package com.dorlavia.permissionmanager.network;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record AdminPlayerDataResponsePacket(UUID uuid, String name, Set<String> allowedMods,
                Set<String> selectedGroups, Set<String> lockedMods,
                int maxSlots, boolean choicesLocked, String assignedDifficulty) implements CustomPacketPayload {
        /**
         * The namespace and path form the payload id. Sender and receiver must register this same
         * id for incoming bytes to be routed to this codec.
         */
        public static final CustomPacketPayload.Type<AdminPlayerDataResponsePacket> TYPE = new CustomPacketPayload.Type<>(
                        ResourceLocation.fromNamespaceAndPath("permissionmanager",
                                        "admin_player_data_response"));
        /**
         * encode and decode must agree field for field. Reordering, adding or dropping a field on
         * one side shifts every later read and corrupts the whole packet.
         */
        public static final StreamCodec<FriendlyByteBuf, AdminPlayerDataResponsePacket> STREAM_CODEC = new StreamCodec<>() {
                @Override
                public void encode(FriendlyByteBuf buffer, AdminPlayerDataResponsePacket msg) {
                        UUIDUtil.STREAM_CODEC.encode(buffer, msg.uuid());
                        ByteBufCodecs.STRING_UTF8.encode(buffer, msg.name());
                        // Each set is copied into a list and written as a VarInt element count
                        // followed by each UTF-8 string, so an empty set costs a single zero byte.
                        // The size hint passed to the list factory is ignored.
                        ByteBufCodecs
                                        .collection(i -> new java.util.ArrayList<String>(),
                                                        ByteBufCodecs.STRING_UTF8)
                                        .encode(buffer, new java.util.ArrayList<String>(msg.allowedMods()));
                        ByteBufCodecs
                                        .collection(i -> new java.util.ArrayList<String>(),
                                                        ByteBufCodecs.STRING_UTF8)
                                        .encode(buffer, new java.util.ArrayList<String>(msg.selectedGroups()));
                        ByteBufCodecs
                                        .collection(i -> new java.util.ArrayList<String>(),
                                                        ByteBufCodecs.STRING_UTF8)
                                        .encode(buffer, new java.util.ArrayList<String>(msg.lockedMods()));
                        // VarInt uses one byte for 0 to 127 and two bytes for 128 to 16383, so a
                        // slot count of 3 takes one byte. A negative value takes five bytes.
                        ByteBufCodecs.VAR_INT.encode(buffer, msg.maxSlots());
                        ByteBufCodecs.BOOL.encode(buffer, msg.choicesLocked());
                        ByteBufCodecs.STRING_UTF8.encode(buffer, msg.assignedDifficulty());
                }

                @Override
                public AdminPlayerDataResponsePacket decode(FriendlyByteBuf buffer) {
                        UUID uuid = UUIDUtil.STREAM_CODEC.decode(buffer);
                        String name = ByteBufCodecs.STRING_UTF8.decode(buffer);
                        // The decoded list is wrapped in a HashSet, so the sender's iteration
                        // order is not kept, and any repeated string collapses into a single
                        // entry.
                        Set<String> allowedMods = new HashSet<>(
                                        ByteBufCodecs
                                                        .collection(i -> new java.util.ArrayList<String>(),
                                                                        ByteBufCodecs.STRING_UTF8)
                                                        .decode(buffer));
                        Set<String> selectedGroups = new HashSet<>(
                                        ByteBufCodecs
                                                        .collection(i -> new java.util.ArrayList<String>(),
                                                                        ByteBufCodecs.STRING_UTF8)
                                                        .decode(buffer));
                        Set<String> lockedMods = new HashSet<>(
                                        ByteBufCodecs
                                                        .collection(i -> new java.util.ArrayList<String>(),
                                                                        ByteBufCodecs.STRING_UTF8)
                                                        .decode(buffer));
                        // These reads follow exactly the order written in encode: uuid, name, the
                        // three sets, then slot count, flag and difficulty.
                        int maxSlots = ByteBufCodecs.VAR_INT.decode(buffer);
                        boolean choicesLocked = ByteBufCodecs.BOOL.decode(buffer);
                        String assignedDifficulty = ByteBufCodecs.STRING_UTF8.decode(buffer);
                        return new AdminPlayerDataResponsePacket(uuid, name, allowedMods, selectedGroups, lockedMods,
                                        maxSlots, choicesLocked, assignedDifficulty);
                }
        };

        @Override
        public Type<? extends CustomPacketPayload> type() {
                return TYPE;
        }

        /**
         * This builds the record the same way the constructor does, so the given sets are held by
         * reference.
         */
        public static AdminPlayerDataResponsePacket create(UUID uuid, String name, Set<String> allowed,
                        Set<String> groups,
                        Set<String> locked, int max, boolean choicesLocked, String difficulty) {
                return new AdminPlayerDataResponsePacket(uuid, name, allowed, groups, locked, max, choicesLocked,
                                difficulty);
        }

        public static void handle(final AdminPlayerDataResponsePacket msg, final IPayloadContext context) {
                // enqueueWork defers the body to the main game thread, where the current screen
                // may be read and changed. The network thread must not touch the screen directly.
                context.enqueueWork(() -> {
                        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
                        // If the user closed or switched screens before the reply arrived, this
                        // check fails and the data is discarded without error.
                        if (mc.screen instanceof com.dorlavia.permissionmanager.client.gui.PlayerInspectorScreen screen) {
                                screen.applyPlayerData(
                                                msg.uuid(),
                                                msg.name(),
                                                msg.allowedMods(),
                                                msg.selectedGroups(),
                                                msg.maxSlots(),
                                                msg.choicesLocked(),
                                                msg.assignedDifficulty());
                        }
                });
        }

}
