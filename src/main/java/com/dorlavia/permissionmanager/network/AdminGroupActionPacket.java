/*
 * Payload through which an admin creates, renames or deletes a mod group. The handler runs the
 * edit on the main thread through enqueueWork and acts only for a sender with permission level 2.
 * It applies the change to the saved data while holding that object's monitor, marks the data
 * dirty, and then broadcasts the new state to clients.
 */
package com.dorlavia.permissionmanager.network;

import com.dorlavia.permissionmanager.data.PermissionManagerSavedData;
import com.dorlavia.permissionmanager.util.PermissionBroadcastHelper;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record AdminGroupActionPacket(ActionType action, String groupName, String oldGroupName, Set<String> modids) implements CustomPacketPayload {

    public static final Type<AdminGroupActionPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("permissionmanager", "admin_group_action"));

    public enum ActionType {
        CREATE, DELETE
    }

    /**
     * Fields are encoded in this order: the action as its ordinal VarInt, the group name, the old
     * group name, and then the mod id set, which is decoded into a HashSet.
     */
    public static final StreamCodec<FriendlyByteBuf, AdminGroupActionPacket> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT.map(i -> ActionType.values()[i], ActionType::ordinal),
            AdminGroupActionPacket::action,
            ByteBufCodecs.STRING_UTF8,
            AdminGroupActionPacket::groupName,
            ByteBufCodecs.STRING_UTF8,
            AdminGroupActionPacket::oldGroupName,
            ByteBufCodecs.collection(HashSet::new, ByteBufCodecs.STRING_UTF8),
            AdminGroupActionPacket::modids,
            AdminGroupActionPacket::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(final AdminGroupActionPacket msg, final IPayloadContext context) {
        context.enqueueWork(() -> {
            ServerPlayer sender = (ServerPlayer) context.player();
            // Packets from senders below permission level 2 are dropped without any reply.
            if (sender != null && sender.hasPermissions(2)) {
                ServerLevel level = sender.serverLevel();
                PermissionManagerSavedData saved = PermissionManagerSavedData.get(level);
                
                synchronized (saved) {
                    if (msg.action == ActionType.CREATE) {
                        // A CREATE whose oldGroupName is non-empty and differs from groupName is
                        // treated as a rename. The old group is removed and its slot cost is
                        // copied to the new key: for example, renaming "tech" to "machines" copies
                        // the cost of "group:tech" to "group:machines".
                        if (msg.oldGroupName != null && !msg.oldGroupName.isEmpty() && !msg.oldGroupName.equals(msg.groupName)) {
                            saved.removeGroup(msg.oldGroupName);
                            // Migrate Slot Cost
                            int cost = saved.getSlotCost("group:" + msg.oldGroupName);
                            saved.setSlotCost("group:" + msg.groupName, cost);
                        }
                        // The group is then stored under its new name, using an empty set if no
                        // mod ids were sent.
                        saved.setGroup(msg.groupName, msg.modids != null ? msg.modids : new HashSet<>());
                    } else {
                        // DELETE removes the group by groupName only; oldGroupName is ignored.
                        saved.removeGroup(msg.groupName);
                    }
                    saved.setDirty(); // Mark for save!
                }
                
                // The broadcast runs after the synchronized block, so clients receive the state
                // once the edit is complete.
                PermissionBroadcastHelper.broadcastState(level);
            }
        });
    }
}
