/*
 * Carries a player's permission state from server to client and applies it there. The client-wide
 * state is replaced first, then any open screen that shows this data is refreshed. The player
 * screen receives the mod, group, lock and slot values, while the admin screen only receives the
 * slot limit.
 */
package com.dorlavia.permissionmanager.network;

import com.dorlavia.permissionmanager.client.gui.AdminScreen;
import com.dorlavia.permissionmanager.client.gui.PlayerScreen;
import com.dorlavia.permissionmanager.client.state.ClientPlayerState;
import com.dorlavia.permissionmanager.data.PermissionManagerSavedData;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * In the request handler shown, maxSlots is sent already resolved, so a player limit of -1 arrives
 * as the global limit.
 */
public record SyncPlayerPermissionsPacket(
        Set<String> allowedMods, 
        Set<String> selectedGroups, 
        boolean choicesLocked, 
        int maxSlots, 
        int usedSlots,
        Map<String, PermissionManagerSavedData.InteractionRule> playerRules) implements CustomPacketPayload {
    public static final Type<SyncPlayerPermissionsPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("permissionmanager", "sync_player_permissions")
    );

    /**
     * Rules are sent as string pairs: each enum value is written with Enum.name and read back
     * through InteractionRule.fromString. Both sets decode into a HashSet and the rules into a
     * HashMap, so element order is not kept.
     */
    public static final StreamCodec<FriendlyByteBuf, SyncPlayerPermissionsPacket> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.collection(HashSet::new, ByteBufCodecs.STRING_UTF8), SyncPlayerPermissionsPacket::allowedMods,
            ByteBufCodecs.collection(HashSet::new, ByteBufCodecs.STRING_UTF8), SyncPlayerPermissionsPacket::selectedGroups,
            ByteBufCodecs.BOOL, SyncPlayerPermissionsPacket::choicesLocked,
            ByteBufCodecs.INT, SyncPlayerPermissionsPacket::maxSlots,
            ByteBufCodecs.INT, SyncPlayerPermissionsPacket::usedSlots,
            ByteBufCodecs.map(HashMap::new, ByteBufCodecs.STRING_UTF8, 
                ByteBufCodecs.STRING_UTF8.map(PermissionManagerSavedData.InteractionRule::fromString, Enum::name)),
                SyncPlayerPermissionsPacket::playerRules,
                SyncPlayerPermissionsPacket::new
        );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(final SyncPlayerPermissionsPacket msg, final IPayloadContext context) {
        // The work is queued onto the client's main thread because it touches the Minecraft
        // instance and its open screen.
        context.enqueueWork(() -> {
            // 1. Update Client State first
            ClientPlayerState.update(msg.allowedMods, msg.selectedGroups, msg.choicesLocked, msg.maxSlots, msg.usedSlots, msg.playerRules);

            // 2. Refresh active screen
            Minecraft mc = Minecraft.getInstance();

            // If neither screen type is open, only ClientPlayerState changes.
            if (mc.screen instanceof PlayerScreen playerScreen) {
                playerScreen.applySync(msg.allowedMods, msg.selectedGroups, msg.choicesLocked, msg.maxSlots, msg.usedSlots);
            }

            if (mc.screen instanceof AdminScreen adminScreen) {
                adminScreen.applyGlobalSync(msg.maxSlots);
            }
        });
    }
}
