/*
 * Handles an admin's request, sent from a client, to change one player's permission state on the
 * server: granting or revoking a mod or group, resetting the player, or setting their slot limit
 * or difficulty. The sender must have permission level 2 and the packet must carry a target UUID.
 * Each change is written both to the online player's capability, when present, and to the stored
 * profile in PermissionManagerSavedData. The handler then marks the data dirty, resyncs the
 * target's client, broadcasts the state and sends the admin a refreshed
 * AdminPlayerDataResponsePacket, in that order.
 */
package com.dorlavia.permissionmanager.network;

import com.dorlavia.permissionmanager.capability.IPermissionData;
import com.dorlavia.permissionmanager.data.PermissionManagerSavedData;
import com.dorlavia.permissionmanager.util.PermissionBroadcastHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Optional;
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
 * The modid field is reused per action: a mod id or "group:"-prefixed group id for grant and
 * revoke, a decimal number for SET_MAX_SLOTS, and a difficulty name for SET_DIFFICULTY.
 */
public record AdminPlayerActionPacket(
        ActionType action,
        Optional<UUID> targetPlayer,
        String modid) implements CustomPacketPayload {
    /**
     * Payload identifier under the "permissionmanager" namespace, used to route this packet to its
     * codec and handler.
     */
    public static final Type<AdminPlayerActionPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("permissionmanager", "admin_player_action"));
    public enum ActionType {
        RESET_SOULS, FORCE_GRANT, REVOKE, RESET_PLAYER,
        SET_MAX_SLOTS, SET_DIFFICULTY
    }

    /**
     * The action travels as its enum ordinal in a var-int, so both sides need the same constant
     * order; an index outside values() throws on decode.
     */
    public static final StreamCodec<FriendlyByteBuf, AdminPlayerActionPacket> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT.map(i -> ActionType.values()[i], Enum::ordinal),
            AdminPlayerActionPacket::action,
            UUIDUtil.STREAM_CODEC.apply(ByteBufCodecs::optional),
            AdminPlayerActionPacket::targetPlayer,
            ByteBufCodecs.STRING_UTF8,
            AdminPlayerActionPacket::modid,
            AdminPlayerActionPacket::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(final AdminPlayerActionPacket msg, final IPayloadContext context) {
        // The work is queued to run on the server's main thread, so it does not touch level and
        // player state from the network thread.
        context.enqueueWork(() -> {
            net.minecraft.server.level.ServerPlayer sender = (net.minecraft.server.level.ServerPlayer) context.player();
            if (sender == null || !sender.hasPermissions(2))
                return;

            net.minecraft.server.level.ServerLevel level = sender.serverLevel();
            // Server-side: Todos os targets são Optional<UUID>
            if (msg.targetPlayer.isEmpty())
                return;
            UUID targetUuid = msg.targetPlayer.get();
            // The target may be offline, leaving target null; the saved profile keyed by UUID is
            // then the only state that changes.
            net.minecraft.server.level.ServerPlayer target = level.getServer().getPlayerList().getPlayer(targetUuid);

            PermissionManagerSavedData savedData = PermissionManagerSavedData.get(level);

            // The capability stays null for offline targets, so every capability write below is
            // guarded and falls back to the profile alone.
            IPermissionData cap = null;
            if (target != null) {
                cap = target.getCapability(com.dorlavia.permissionmanager.capability.PermissionCapabilityProvider.PERMISSION_DATA, null);
            }

            // A "group:" prefix selects group handling; for "group:combat", rawId becomes
            // "combat", while plain mod ids pass through unchanged.
            boolean isGroup = msg.modid != null && msg.modid.startsWith("group:");
            String rawId = isGroup ? msg.modid.substring(6) : msg.modid;

            switch (msg.action) {
                case FORCE_GRANT -> {
                    if (msg.modid != null && !msg.modid.isEmpty()) {
                        if (cap != null) {
                            if (isGroup)
                                cap.forceAddSelectedGroup(rawId);
                            else
                                cap.addAllowedMod(msg.modid, false);
                            cap.setChoicesLocked(false);
                        }

                        // The profile is updated too, so the grant survives after the player logs
                        // off; a missing profile is left uncreated here.
                        var profileOpt = savedData.getPlayerProfile(targetUuid);
                        if (profileOpt.isPresent()) {
                            var profile = profileOpt.get();
                            if (isGroup)
                                profile.selectedGroups.add(rawId);
                            else
                                profile.allowedMods.add(msg.modid);
                            profile.choicesLocked = false;
                        }

                        // The exclusive owner is keyed by the full modid, so a group grant records
                        // the id with its "group:" prefix.
                        if (savedData.isExclusiveModeEnabled()) {
                            savedData.setExclusiveOwner(msg.modid, targetUuid);
                        }

                        sender.sendSystemMessage(net.minecraft.network.chat.Component.translatable(
                                "command.permissionmanager.admin.grant.ok", isGroup ? "Grupo" : "Mod", rawId));
                    }
                }
                case REVOKE -> {
                    if (msg.modid != null && !msg.modid.isEmpty()) {
                        if (cap != null) {
                            if (isGroup)
                                cap.forceRemoveSelectedGroup(rawId);
                            else
                                cap.forceRemoveAllowedMod(msg.modid);
                            // Choices are unlocked after a revoke, as after a grant, so the player
                            // can pick again.
                            cap.setChoicesLocked(false); 
                        }
                        var profileOpt = savedData.getPlayerProfile(targetUuid);
                        if (profileOpt.isPresent()) {
                            var profile = profileOpt.get();
                            if (isGroup)
                                profile.selectedGroups.remove(rawId);
                            else
                                profile.allowedMods.remove(msg.modid);
                            profile.choicesLocked = false;
                        }
                        
                        // Exclusive ownership is cleared only when this target holds it; ownership
                        // by another player is left alone.
                        if (savedData.isExclusive(msg.modid) && savedData.getExclusiveOwner(msg.modid).get().equals(targetUuid)) {
                            savedData.removeExclusive(msg.modid);
                        }

                        sender.sendSystemMessage(net.minecraft.network.chat.Component.translatable(
                                "command.permissionmanager.admin.revoke.ok", isGroup ? "Grupo" : "Mod", rawId));
                    }
                }
                case RESET_PLAYER -> {
                    if (cap != null) {
                        cap.resetAllChoices();
                        cap.setChoicesLocked(false);
                        cap.setMaxSlots(-1); 
                    }
                    var profileOpt = savedData.getPlayerProfile(targetUuid);
                    if (profileOpt.isPresent()) {
                        var profile = profileOpt.get();
                        profile.allowedMods.clear();
                        profile.selectedGroups.clear();
                        profile.choicesLocked = false;
                        profile.maxSlots = -1;
                        profile.playerRules.clear();
                    }

                    // Keys are gathered first and removed afterwards, so the owners map is not
                    // changed while forEach walks it.
                    Set<String> toRemove = new HashSet<>();
                    savedData.getExclusiveOwnersMap().forEach((mid, owner) -> {
                        if (owner.equals(targetUuid))
                            toRemove.add(mid);
                    });
                    toRemove.forEach(savedData::removeExclusive);

                    if (target != null) {
                        target.sendSystemMessage(net.minecraft.network.chat.Component
                                .translatable("command.permissionmanager.player.reset.msg"));
                    }
                    sender.sendSystemMessage(
                            net.minecraft.network.chat.Component.translatable("command.permissionmanager.admin.reset.ok"));
                }
                case SET_MAX_SLOTS -> {
                    if (msg.modid != null) {
                        try {
                            // A modid that is not a number lands in the catch below and only sends
                            // the admin an error text; -1 stands for the global limit.
                            int val = Integer.parseInt(msg.modid);
                            if (cap != null) {
                                cap.setMaxSlots(val);
                                cap.setChoicesLocked(false); 
                            }
                            // The name starts as the online name or the UUID text and is replaced
                            // by the stored profile name when one exists.
                            String targetName = target != null ? target.getName().getString() : targetUuid.toString();
                            var profileOpt = savedData.getPlayerProfile(targetUuid);
                            if (profileOpt.isPresent()) {
                                profileOpt.get().maxSlots = val;
                                profileOpt.get().choicesLocked = false;
                                targetName = profileOpt.get().name;
                            } else if (target != null) {
                                // A new profile is created only for an online target; for an
                                // offline player with no profile the value is applied nowhere.
                                savedData.updatePlayerProfile(targetUuid, targetName,
                                        cap != null ? cap.getAllowedMods() : new HashSet<>(),
                                        cap != null ? cap.getSelectedGroups() : new HashSet<>(),
                                        false, val, cap != null ? cap.getPlayerRules() : new HashMap<>());
                            }
                            sender.sendSystemMessage(net.minecraft.network.chat.Component.translatable(
                                    "command.permissionmanager.player.slots", targetName,
                                    (val == -1 ? "GLOBAL" : String.valueOf(val))));
                        } catch (NumberFormatException e) {
                            sender.sendSystemMessage(net.minecraft.network.chat.Component.literal("Valor de slots inválido: " + msg.modid));
                        }
                    }
                }
                case SET_DIFFICULTY -> {
                    if (msg.modid != null) {
                        // The difficulty is stored upper-cased, with no check against a list of
                        // known values.
                        String difficulty = msg.modid.toUpperCase();
                        var profileOpt = savedData.getPlayerProfile(targetUuid);
                        if (profileOpt.isPresent()) {
                            profileOpt.get().assignedDifficulty = difficulty;
                        } else if (target != null) {
                            savedData.updatePlayerProfile(targetUuid, target.getName().getString(),
                                    cap != null ? cap.getAllowedMods() : new HashSet<>(),
                                    cap != null ? cap.getSelectedGroups() : new HashSet<>(),
                                    cap != null && cap.isChoicesLocked(),
                                    cap != null ? cap.getMaxSlots() : -1,
                                    cap != null ? cap.getPlayerRules() : new HashMap<>(),
                                    difficulty);
                        }
                        sender.sendSystemMessage(
                                net.minecraft.network.chat.Component.literal("Dificuldade de "
                                        + (target != null ? target.getName().getString() : targetUuid) + " definida como "
                                        + difficulty));
                    }
                }
            }

            // Marked dirty once after the switch so any profile change is saved, even for branches
            // that changed nothing.
            savedData.setDirty();

            if (target != null && cap != null) {
                // A stored limit of -1 sends the global limit instead: with a global limit of 5,
                // -1 sends 5, while a player limit of 3 sends 3.
                int effectiveMax = (cap.getMaxSlots() == -1) ? savedData.getGlobalMaxSlots()
                        : cap.getMaxSlots();
                target.connection.send(new SyncPlayerPermissionsPacket(
                        cap.getAllowedMods(),
                        cap.getSelectedGroups(),
                        cap.isChoicesLocked(),
                        effectiveMax,
                        cap.getUsedSlots(),
                        cap.getPlayerRules()));
            }

            // The current state is broadcast after every action, alongside the direct sync to the
            // target.
            PermissionBroadcastHelper.broadcastState(level);

            // Envia os dados atualizados de volta ao Admin por UUID
            Optional<PermissionManagerSavedData.PlayerProfile> pOpt = savedData.getPlayerProfile(targetUuid);
            // The stored profile is preferred, so the admin sees the persisted values; without
            // one, the online capability is used with difficulty "GLOBAL", and no reply is sent if
            // neither exists.
            if (pOpt.isPresent()) {
                var p = pOpt.get();
                sender.connection.send(AdminPlayerDataResponsePacket.create(targetUuid, p.name, p.allowedMods,
                        p.selectedGroups, new HashSet<>(), p.maxSlots, p.choicesLocked, p.assignedDifficulty));
            } else if (target != null && cap != null) {
                sender.connection.send(AdminPlayerDataResponsePacket.create(targetUuid,
                        target.getName().getString(), cap.getAllowedMods(), cap.getSelectedGroups(),
                        new HashSet<>(), cap.getMaxSlots(), cap.isChoicesLocked(), "GLOBAL"));
            }
        });
    }

}
