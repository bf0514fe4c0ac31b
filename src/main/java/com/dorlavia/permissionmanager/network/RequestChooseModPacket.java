/*
 * Handles a client's request to take or drop one mod or group entry on the server. The handler
 * totals the player's current slot use and applies the change if the lock, slot budget and
 * exclusive-owner checks pass. It then marks the shared saved data for saving, sends the player a
 * fresh SyncPlayerPermissionsPacket, and broadcasts the level's state. Ids starting with "group:"
 * are stored as selected groups without that prefix, and all other ids are stored as allowed mods.
 */
package com.dorlavia.permissionmanager.network;

import com.dorlavia.permissionmanager.capability.IPermissionData;
import com.dorlavia.permissionmanager.capability.PermissionCapabilityProvider;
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

public record RequestChooseModPacket(String modid, boolean select) implements CustomPacketPayload {
    public static final Type<RequestChooseModPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("permissionmanager", "request_choose_mod")
    );

    /**
     * The wire order is the UTF-8 modid followed by the select flag, and the decoder reads them in
     * the same order.
     */
    public static final StreamCodec<FriendlyByteBuf, RequestChooseModPacket> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, RequestChooseModPacket::modid,
            ByteBufCodecs.BOOL, RequestChooseModPacket::select,
            RequestChooseModPacket::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(final RequestChooseModPacket msg, final IPayloadContext context) {
        context.enqueueWork(() -> {
            ServerPlayer sender = (ServerPlayer) context.player();
            if (sender == null) return;

            ServerLevel level = sender.serverLevel();
            PermissionManagerSavedData savedData = PermissionManagerSavedData.get(level);
            IPermissionData cap = sender.getCapability(PermissionCapabilityProvider.PERMISSION_DATA, null);
            if (cap == null) return;

            // Slot use is the sum of each allowed mod's cost plus each selected group's cost,
            // looked up under its "group:" key; for example, two mods costing 1 and 2 plus one
            // group costing 3 give 6.
            int currentUsed = 0;
            for (String m : cap.getAllowedMods()) currentUsed += savedData.getSlotCost(m);
            for (String g : cap.getSelectedGroups()) currentUsed += savedData.getSlotCost("group:" + g);
            
            // A player limit of -1 means the global limit applies, so with -1 and a global limit
            // of 5, max is 5.
            int max = cap.getMaxSlots() == -1 ? savedData.getGlobalMaxSlots() : cap.getMaxSlots();
            boolean isGroup = msg.modid.startsWith("group:");
            // Dropping the six characters of "group:" turns "group:tech" into "tech", the form the
            // group set stores.
            String rawId = isGroup ? msg.modid.substring(6) : msg.modid;

            if (msg.select) {
                if (cap.isChoicesLocked() && !savedData.isAllowRebindEnabled()) return;
                
                int cost = savedData.getSlotCost(msg.modid);
                // The check uses the slot use from before this change: with 3 used, max 5 and cost
                // 2, 5 <= 5 passes, but with cost 3 nothing is added and the handler still goes on
                // to send the unchanged state back.
                if (currentUsed + cost <= max) {
                    if (savedData.isExclusiveModeEnabled()) {
                        // Another player already owns this exclusive entry
                        if (savedData.isExclusive(msg.modid) && !savedData.getExclusiveOwner(msg.modid).get().equals(sender.getUUID())) {
                            return;
                        }
                        // In exclusive mode a successful pick claims the entry for this sender,
                        // and a claim the sender already holds is written again.
                        savedData.setExclusiveOwner(msg.modid, sender.getUUID());
                    }

                    if (isGroup) cap.forceAddSelectedGroup(rawId);
                    else cap.addAllowedMod(msg.modid, false);
                }
            } else {
                // Dropping follows the same lock rule but skips the slot and exclusive-mode
                // checks.
                if (cap.isChoicesLocked() && !savedData.isAllowRebindEnabled()) return;
                
                if (isGroup) cap.forceRemoveSelectedGroup(rawId);
                else cap.forceRemoveAllowedMod(msg.modid);

                // Clear exclusive if owned by current player
                if (savedData.isExclusive(msg.modid) && savedData.getExclusiveOwner(msg.modid).filter(u -> u.equals(sender.getUUID())).isPresent()) {
                    savedData.removeExclusive(msg.modid);
                }
            }

            // Mark savedData as dirty to force saving
            savedData.setDirty();

            // Slot use is summed again after the change, so the sync carries the new total rather
            // than the one computed above.
            int nextUsed = 0;
            for (String m : cap.getAllowedMods()) nextUsed += savedData.getSlotCost(m);
            for (String g : cap.getSelectedGroups()) nextUsed += savedData.getSlotCost("group:" + g);
            
            sender.connection.send(new SyncPlayerPermissionsPacket(cap.getAllowedMods(), cap.getSelectedGroups(), cap.isChoicesLocked(), max, nextUsed, cap.getPlayerRules()));

            // Broadcast the updated state
            PermissionBroadcastHelper.broadcastState(level);
        });
    }
}
