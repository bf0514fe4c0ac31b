/*
 * Sends permission state from the server's saved data to connected players: each player gets a
 * personal packet (allowed mods, selected groups, lock flag, slot limit and usage, rules) followed
 * by a global state packet. broadcastState builds the global packet once and reuses it for every
 * online player, while the public syncPlayer rebuilds it for a single player. Slot usage and
 * limits are derived from the player's capability combined with saved slot costs.
 */
package com.dorlavia.permissionmanager.util;

import com.dorlavia.permissionmanager.capability.IPermissionData;
import com.dorlavia.permissionmanager.capability.PermissionCapabilityProvider;
import com.dorlavia.permissionmanager.data.PermissionManagerSavedData;
import com.dorlavia.permissionmanager.network.ServerGlobalStatePacket;
import com.dorlavia.permissionmanager.network.SyncPlayerPermissionsPacket;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public class PermissionBroadcastHelper {
    public static void broadcastState(ServerLevel level) {
        PermissionManagerSavedData data = PermissionManagerSavedData.get(level);
        // Built once outside the loop so all players receive the same global snapshot.
        ServerGlobalStatePacket globalPacket = getGlobalStatePacket(level, data);

        for (ServerPlayer player : level.getServer().getPlayerList().getPlayers()) {
            syncPlayer(player, data, globalPacket);
        }
    }

    public static void syncPlayer(ServerPlayer player) {
        ServerLevel level = (ServerLevel) player.level();
        PermissionManagerSavedData data = PermissionManagerSavedData.get(level);
        // Unlike broadcastState, this rebuilds the global packet on every call.
        syncPlayer(player, data, getGlobalStatePacket(level, data));
    }

    private static void syncPlayer(ServerPlayer player, PermissionManagerSavedData data, ServerGlobalStatePacket globalPacket) {
        IPermissionData cap = player.getCapability(PermissionCapabilityProvider.PERMISSION_DATA, null);
        
        // A per-player limit of -1 means the global slot limit applies
        int effectiveMax = data.getGlobalMaxSlots();
        // With no capability the global limit applies too; e.g. global 10 and player 3 gives 3,
        // player -1 gives 10.
        if (cap != null && cap.getMaxSlots() != -1) {
            effectiveMax = cap.getMaxSlots();
        }

        // Sums the cost of each allowed mod plus each selected group looked up under a "group:"
        // key; mods costing 1 and 2 plus a group costing 3 give 6, and no capability gives 0.
        int effectiveUsed = 0;
        if (cap != null) {
            for (String m : cap.getAllowedMods()) {
                effectiveUsed += data.getSlotCost(m);
            }
            for (String g : cap.getSelectedGroups()) {
                effectiveUsed += data.getSlotCost("group:" + g);
            }
        }

        // Without a capability this sends empty collections, unlocked, the global limit and zero
        // used.
        player.connection.send(new SyncPlayerPermissionsPacket(
                cap != null ? cap.getAllowedMods() : new HashSet<>(), 
                cap != null ? cap.getSelectedGroups() : new HashSet<>(),
                cap != null && cap.isChoicesLocked(),
                effectiveMax, 
                effectiveUsed,
                cap != null ? cap.getPlayerRules() : new HashMap<>()));
        
        player.connection.send(globalPacket);
    }

    private static ServerGlobalStatePacket getGlobalStatePacket(ServerLevel level, PermissionManagerSavedData data) {
        Map<UUID, String> names = new HashMap<>();
        // Online names go in first, so stored profile names only fill UUIDs of players who are not
        // online.
        for (ServerPlayer p : level.getServer().getPlayerList().getPlayers()) {
            names.put(p.getUUID(), p.getName().getString());
        }
        data.getAllPlayerProfiles().forEach((uuid, profile) -> {
            if (!names.containsKey(uuid)) names.put(uuid, profile.name);
        });
        return new ServerGlobalStatePacket(
                data.isExclusiveModeEnabled(), data.isInteractionShieldEnabled(), data.isAllowRebindEnabled(), data.isPlayerControlRulesEnabled(),
                data.getGlobalMaxSlots(), data.getExclusiveOwnersMap(), 
                data.getFreeMods(), data.getRestrictedMods(),
                data.getGroupsMap(), data.getModDescriptionsMap(),
                data.getSlotCostsMap(),
                names, data.isProgressionEnabled(), data.getDifficultyProfiles());
    }
}
