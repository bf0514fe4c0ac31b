/*
 * Handles a player's confirmed selection of mods and groups. It first rejects the request if
 * choices are locked and rebinding is off, if the total slot cost is above the player's effective
 * maximum, or if exclusive mode is on and another player owns any wanted id. Otherwise it releases
 * the player's old exclusive claims and resets their capability choices. It then applies the new
 * mods and groups, claims exclusivity, and locks the choices. Finally it saves the profile in
 * saved data, sends a sync to the player and broadcasts level state.
 */
package com.dorlavia.permissionmanager.network;

import com.dorlavia.permissionmanager.capability.IPermissionData;
import com.dorlavia.permissionmanager.capability.PermissionCapabilityProvider;
import com.dorlavia.permissionmanager.data.PermissionManagerSavedData;
import com.dorlavia.permissionmanager.util.PermissionBroadcastHelper;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record LockChoicesPacket(Set<String> selectedMods, Set<String> selectedGroups) implements CustomPacketPayload {
    public static final Type<LockChoicesPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("permissionmanager", "lock_choices"));

    /**
     * Each set is encoded as a collection of UTF-8 strings and decoded into a new HashSet.
     */
    public static final StreamCodec<FriendlyByteBuf, LockChoicesPacket> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.collection(HashSet::new, ByteBufCodecs.STRING_UTF8), LockChoicesPacket::selectedMods,
            ByteBufCodecs.collection(HashSet::new, ByteBufCodecs.STRING_UTF8), LockChoicesPacket::selectedGroups,
            LockChoicesPacket::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(LockChoicesPacket msg, IPayloadContext context) {
        context.enqueueWork(() -> {
            ServerPlayer player = (ServerPlayer) context.player();
            // A missing player is dropped; a player without the capability also gets no change and
            // no reply.
            if (player == null) return;

            ServerLevel level = player.serverLevel();
            PermissionManagerSavedData savedData = PermissionManagerSavedData.get(level);

            IPermissionData cap = player.getCapability(PermissionCapabilityProvider.PERMISSION_DATA, null);

            if (cap != null) {
                // 0. Rifiuta scelte travate, oltre gli slot o esclusive di altri
                if (cap.isChoicesLocked() && !savedData.isAllowRebindEnabled()) return;
                // wanted holds the direct mods, a "group:" key for each group and every member mod
                // of that group, and it is used only for the exclusivity check. Cost counts mods
                // and group keys, not members: mod a costing 1 plus group g costing 2 gives 3.
                Set<String> wanted = new HashSet<>(msg.selectedMods);
                int cost = 0;
                for (String m : msg.selectedMods) cost += savedData.getSlotCost(m);
                for (String gName : msg.selectedGroups) {
                    cost += savedData.getSlotCost("group:" + gName);
                    wanted.add("group:" + gName);
                    wanted.addAll(savedData.getGroupsMap().getOrDefault(gName, Set.of()));
                }
                // -1 means use the global limit: with a cap of -1 and a global limit of 5,
                // effectiveMax is 5, so a cost of 6 is rejected.
                int effectiveMax = cap.getMaxSlots() == -1 ? savedData.getGlobalMaxSlots() : cap.getMaxSlots();
                if (cost > effectiveMax) return;
                // Ids with no owner, or owned by this player, pass; one id owned by another UUID
                // rejects the whole request.
                if (savedData.isExclusiveModeEnabled() && wanted.stream().anyMatch(id -> savedData.getExclusiveOwner(id).filter(u -> !u.equals(player.getUUID())).isPresent())) return;

                // 1. Rilascia vecchie esclusive
                Set<String> toRemove = new HashSet<>();
                // Ids are collected first and removed afterwards, so the owner map is not changed
                // while forEach walks it.
                savedData.getExclusiveOwnersMap().forEach((id, owner) -> {
                    if (owner.equals(player.getUUID())) toRemove.add(id);
                });
                toRemove.forEach(savedData::removeExclusive);

                // 2. Reset dati locali
                int currentMaxSlots = cap.getMaxSlots();
                cap.resetAllChoices();
                cap.setMaxSlots(currentMaxSlots);

                // 3. Applica scelte singole
                for (String m : msg.selectedMods) {
                    cap.addAllowedMod(m, false);
                    if (savedData.isExclusiveModeEnabled()) {
                        savedData.setExclusiveOwner(m, player.getUUID());
                    }
                }

                // 4. Applica scelte gruppo
                Map<String, Set<String>> groupsMap = savedData.getGroupsMap();

                // Group member mods are only claimed for exclusivity here and are not added as
                // allowed mods; a group missing from the map claims only its "group:" key.
                for (String gName : msg.selectedGroups) {
                    cap.forceAddSelectedGroup(gName);
                    if (savedData.isExclusiveModeEnabled()) {
                        savedData.setExclusiveOwner("group:" + gName, player.getUUID());
                    }

                    Set<String> modsInGroup = groupsMap.get(gName);
                    if (modsInGroup != null) {
                        for (String modInGroup : modsInGroup) {
                            if (savedData.isExclusiveModeEnabled()) {
                                savedData.setExclusiveOwner(modInGroup, player.getUUID());
                            }
                        }
                    }
                }

                // Once locked, the next request is rejected unless rebinding is enabled.
                cap.setChoicesLocked(true);

                savedData.updatePlayerProfile(player.getUUID(), player.getScoreboardName(), cap.getAllowedMods(), cap.getSelectedGroups(), cap.isChoicesLocked(), cap.getMaxSlots(), cap.getPlayerRules());
                savedData.setDirty();

                // The client gets effectiveMax, the resolved limit, rather than a raw -1.
                player.connection.send(new SyncPlayerPermissionsPacket(
                        cap.getAllowedMods(),
                        cap.getSelectedGroups(),
                        cap.isChoicesLocked(),
                        effectiveMax,
                        cap.getUsedSlots(),
                        cap.getPlayerRules()
                ));

                PermissionBroadcastHelper.broadcastState(level);
            }
        });
    }
}
