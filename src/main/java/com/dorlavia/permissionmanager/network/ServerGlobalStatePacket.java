/*
 * Carries the server's permission settings to the client in one payload and stores them in the
 * client's copy of that state. The record holds every setting. STREAM_CODEC writes the fourteen
 * components to the buffer in declaration order and reads them back in that same order. handle
 * then passes the decoded values to ClientGlobalState.update on the main thread. Sets and maps are
 * rebuilt as HashSet and HashMap on decode, so their order is not carried over, and progression
 * profiles travel as compound tags through ProgressionProfile's save and load.
 */
package com.dorlavia.permissionmanager.network;

import com.dorlavia.permissionmanager.client.state.ClientGlobalState;
import com.dorlavia.permissionmanager.data.PermissionManagerSavedData;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Component order is the wire order: encode, the constructor call in decode and handle each list
 * the fields in this sequence. A field added or moved must change all three in step, or every
 * later field is read from the wrong bytes.
 */
public record ServerGlobalStatePacket(
        boolean exclusiveMode,
        boolean interactionShield,
        boolean allowRebind,
        boolean playerControlRules,
        int maxSlots,
        Map<String, UUID> exclusiveOwners,
        Set<String> freeMods,
        Set<String> restrictedMods,
        Map<String, Set<String>> groups,
        Map<String, String> modDescriptions,
        Map<String, Integer> slotCosts,
        Map<UUID, String> playerNames,
        boolean progressionEnabled,
        Map<String, PermissionManagerSavedData.ProgressionProfile> difficultyProfiles) implements CustomPacketPayload {
    public static final Type<ServerGlobalStatePacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("permissionmanager", "server_global_state"));

    /**
     * Written as a VarInt element count followed by each string in UTF-8, and read back into a new
     * HashSet, so element order is not preserved.
     */
    private static final StreamCodec<FriendlyByteBuf, Set<String>> STRINGS = ByteBufCodecs.collection(HashSet::new, ByteBufCodecs.STRING_UTF8);
    private static final StreamCodec<FriendlyByteBuf, Map<String, UUID>> OWNERS = ByteBufCodecs.map(HashMap::new, ByteBufCodecs.STRING_UTF8, UUIDUtil.STREAM_CODEC);
    /**
     * Each value nests a STRINGS set, so {"tech": {"a", "b"}} goes out as count 1, "tech", count
     * 2, "a", "b".
     */
    private static final StreamCodec<FriendlyByteBuf, Map<String, Set<String>>> GROUPS = ByteBufCodecs.map(HashMap::new, ByteBufCodecs.STRING_UTF8, STRINGS);
    private static final StreamCodec<FriendlyByteBuf, Map<String, String>> DESCRIPTIONS = ByteBufCodecs.map(HashMap::new, ByteBufCodecs.STRING_UTF8, ByteBufCodecs.STRING_UTF8);
    /**
     * VarInt costs take one byte from 0 to 127 and five bytes for any negative value.
     */
    private static final StreamCodec<FriendlyByteBuf, Map<String, Integer>> COSTS = ByteBufCodecs.map(HashMap::new, ByteBufCodecs.STRING_UTF8, ByteBufCodecs.VAR_INT);
    private static final StreamCodec<FriendlyByteBuf, Map<UUID, String>> NAMES = ByteBufCodecs.map(HashMap::new, UUIDUtil.STREAM_CODEC, ByteBufCodecs.STRING_UTF8);
    /**
     * Each profile crosses as a compound tag built by save and turned back into a profile by load,
     * so only what save writes reaches the client.
     */
    private static final StreamCodec<FriendlyByteBuf, Map<String, PermissionManagerSavedData.ProgressionProfile>> PROFILES = ByteBufCodecs.map(HashMap::new, ByteBufCodecs.STRING_UTF8,
            ByteBufCodecs.COMPOUND_TAG.map(PermissionManagerSavedData.ProgressionProfile::load, PermissionManagerSavedData.ProgressionProfile::save));

    public static final StreamCodec<FriendlyByteBuf, ServerGlobalStatePacket> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public void encode(FriendlyByteBuf buffer, ServerGlobalStatePacket msg) {
            ByteBufCodecs.BOOL.encode(buffer, msg.exclusiveMode());
            ByteBufCodecs.BOOL.encode(buffer, msg.interactionShield());
            ByteBufCodecs.BOOL.encode(buffer, msg.allowRebind());
            ByteBufCodecs.BOOL.encode(buffer, msg.playerControlRules());
            ByteBufCodecs.VAR_INT.encode(buffer, msg.maxSlots());
            OWNERS.encode(buffer, msg.exclusiveOwners());
            STRINGS.encode(buffer, msg.freeMods());
            STRINGS.encode(buffer, msg.restrictedMods());
            GROUPS.encode(buffer, msg.groups());
            DESCRIPTIONS.encode(buffer, msg.modDescriptions());
            COSTS.encode(buffer, msg.slotCosts());
            NAMES.encode(buffer, msg.playerNames());
            // progressionEnabled is written after the maps rather than with the other flags, and
            // decode reads it in that same late position.
            ByteBufCodecs.BOOL.encode(buffer, msg.progressionEnabled());
            PROFILES.encode(buffer, msg.difficultyProfiles());
        }

        @Override
        public ServerGlobalStatePacket decode(FriendlyByteBuf buffer) {
            // Java evaluates constructor arguments left to right, so these reads happen in exactly
            // the order encode wrote the fields.
            return new ServerGlobalStatePacket(ByteBufCodecs.BOOL.decode(buffer), ByteBufCodecs.BOOL.decode(buffer),
                    ByteBufCodecs.BOOL.decode(buffer), ByteBufCodecs.BOOL.decode(buffer), ByteBufCodecs.VAR_INT.decode(buffer),
                    OWNERS.decode(buffer), STRINGS.decode(buffer), STRINGS.decode(buffer), GROUPS.decode(buffer),
                    DESCRIPTIONS.decode(buffer), COSTS.decode(buffer), NAMES.decode(buffer),
                    ByteBufCodecs.BOOL.decode(buffer), PROFILES.decode(buffer));
        }
    };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * enqueueWork runs the update on the main thread rather than where the packet was handled; the
     * values are passed straight through in component order.
     */
    public static void handle(final ServerGlobalStatePacket msg, final IPayloadContext context) {
        context.enqueueWork(() -> ClientGlobalState.update(msg.exclusiveMode, msg.interactionShield, msg.allowRebind,
                msg.playerControlRules, msg.maxSlots, msg.exclusiveOwners, msg.freeMods, msg.restrictedMods, msg.groups,
                msg.modDescriptions, msg.slotCosts, msg.playerNames, msg.progressionEnabled, msg.difficultyProfiles));
    }
}
