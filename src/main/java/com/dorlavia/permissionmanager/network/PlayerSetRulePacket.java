/*
 * Lets a player set the interaction rule for one mod id. The handler runs on the server thread and
 * does nothing unless saved data has player-control rules enabled. It then writes the rule into
 * the player's capability, saves the player's full profile in saved data, and sends the updated
 * permissions back to that player only.
 */
package com.dorlavia.permissionmanager.network;

import com.dorlavia.permissionmanager.capability.IPermissionData;
import com.dorlavia.permissionmanager.capability.PermissionCapabilityProvider;
import com.dorlavia.permissionmanager.data.PermissionManagerSavedData;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record PlayerSetRulePacket(String modid, PermissionManagerSavedData.InteractionRule rule) implements CustomPacketPayload {
    public static final Type<PlayerSetRulePacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("permissionmanager", "player_set_rule"));

    public static final StreamCodec<FriendlyByteBuf, PlayerSetRulePacket> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, PlayerSetRulePacket::modid,
            ByteBufCodecs.STRING_UTF8.map(PermissionManagerSavedData.InteractionRule::fromString, Enum::name), PlayerSetRulePacket::rule,
            PlayerSetRulePacket::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(PlayerSetRulePacket msg, IPayloadContext context) {
        context.enqueueWork(() -> {
            ServerPlayer player = (ServerPlayer) context.player();
            if (player == null) return;

            ServerLevel level = player.serverLevel();
            PermissionManagerSavedData savedData = PermissionManagerSavedData.get(level);

            // CHECK GLOBAL TOGGLE
            if (!savedData.isPlayerControlRulesEnabled()) return;

            IPermissionData cap = player.getCapability(PermissionCapabilityProvider.PERMISSION_DATA, null);
            if (cap != null) {
                // Update rule
                cap.setPlayerRule(msg.modid, msg.rule);

                // Save & Sync
                savedData.updatePlayerProfile(player.getUUID(), player.getScoreboardName(), cap.getAllowedMods(), cap.getSelectedGroups(), cap.isChoicesLocked(), cap.getMaxSlots(), cap.getPlayerRules());
                savedData.setDirty();

                // Resolves -1 to the global limit in the same way LockChoicesPacket does, so the
                // client never receives -1.
                int effectiveMax = cap.getMaxSlots() == -1 ? savedData.getGlobalMaxSlots() : cap.getMaxSlots();
                player.connection.send(new SyncPlayerPermissionsPacket(cap.getAllowedMods(), cap.getSelectedGroups(), cap.isChoicesLocked(), effectiveMax, cap.getUsedSlots(), cap.getPlayerRules()));
            }
        });
    }
}
