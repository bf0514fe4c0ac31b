/*
 * Answers an admin's request for one player's permission data by sending back an
 * AdminPlayerDataResponsePacket. The sender must hold permission level 2 and name a target UUID.
 * An online target with a capability is described from live capability data plus the difficulty
 * stored in its profile. Otherwise the stored profile is used, and nothing is sent when no profile
 * exists.
 */
package com.dorlavia.permissionmanager.network;

import com.dorlavia.permissionmanager.data.PermissionManagerSavedData;

import java.util.HashSet;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record AdminRequestPlayerDataPacket(Optional<UUID> targetUuid) implements CustomPacketPayload {
    public static final Type<AdminRequestPlayerDataPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("permissionmanager", "admin_request_player_data"));
    /**
     * The target travels as an optional UUID, so an empty request decodes cleanly and is dropped
     * by the handler.
     */
    public static final StreamCodec<FriendlyByteBuf, AdminRequestPlayerDataPacket> STREAM_CODEC = StreamCodec.composite(
            net.minecraft.core.UUIDUtil.STREAM_CODEC.apply(ByteBufCodecs::optional), AdminRequestPlayerDataPacket::targetUuid,
            AdminRequestPlayerDataPacket::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(final AdminRequestPlayerDataPacket msg, final IPayloadContext context) {
        context.enqueueWork(() -> {
            net.minecraft.server.level.ServerPlayer sender = (net.minecraft.server.level.ServerPlayer) context.player();
            if (sender == null || !sender.hasPermissions(2)) return;

            net.minecraft.server.level.ServerLevel level = sender.serverLevel();
            PermissionManagerSavedData data = PermissionManagerSavedData.get(level);

            if (msg.targetUuid.isEmpty()) return;
            UUID targetUuid = msg.targetUuid.get();
            net.minecraft.server.level.ServerPlayer target = level.getServer().getPlayerList().getPlayer(targetUuid);
            
            // Se o jogador está online, pegamos dados atuais da Capability
            if (target != null) {
                com.dorlavia.permissionmanager.capability.IPermissionData cap = target.getCapability(com.dorlavia.permissionmanager.capability.PermissionCapabilityProvider.PERMISSION_DATA, null);
                if (cap != null) {
                    // The capability holds no difficulty, so it is read from the saved profile,
                    // defaulting to "GLOBAL" when no profile exists.
                    String diff = data.getPlayerProfile(targetUuid).map(p -> p.assignedDifficulty).orElse("GLOBAL");
                    
                    sender.connection.send(AdminPlayerDataResponsePacket.create(
                        target.getUUID(),
                        target.getName().getString(),
                        cap.getAllowedMods(),
                        cap.getSelectedGroups(),
                        new HashSet<>(),
                        cap.getMaxSlots(),
                        cap.isChoicesLocked(),
                        diff
                    ));
                    // Returning here stops the profile branch below from sending a second reply.
                    return;
                }
            }

            // Se offline, pegamos do SavedData
            data.getPlayerProfile(targetUuid).ifPresent(profile -> {
                // Reached for offline targets and for online ones without a capability; the empty
                // fifth argument matches the other response sites.
                sender.connection.send(AdminPlayerDataResponsePacket.create(
                    targetUuid,
                    profile.name,
                    profile.allowedMods,
                    profile.selectedGroups,
                    new HashSet<>(), 
                    profile.maxSlots,
                    profile.choicesLocked,
                    profile.assignedDifficulty
                ));
            });
        });
    }
}
