/*
 * Applies an operator's settings change sent from a client, where a type string picks the change
 * and a data string carries its arguments. STREAM_CODEC decodes the two strings. handle then runs
 * on the server thread, drops senders without permission level 2, and edits the level's
 * PermissionManagerSavedData. For some keys it also copies values into PermissionManagerConfig and
 * saves SERVER_SPEC. Every recognised type sets syncAll, which at the end marks the saved data
 * dirty and broadcasts state to the level; an unknown type changes nothing and broadcasts nothing.
 */
package com.dorlavia.permissionmanager.network;

import com.dorlavia.permissionmanager.config.PermissionManagerConfig;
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

public record AdminUpdateConfigPacket(String updateType, String updateData) implements CustomPacketPayload {

    /**
     * Identifies this payload on the network; type() returns it so the framework can route a
     * received payload to handle.
     */
    public static final Type<AdminUpdateConfigPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("permissionmanager", "admin_update_config"));

    /**
     * Writes updateType and then updateData as UTF-8 strings, and reads them back in the same
     * order into the record constructor.
     */
    public static final StreamCodec<FriendlyByteBuf, AdminUpdateConfigPacket> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, AdminUpdateConfigPacket::updateType,
            ByteBufCodecs.STRING_UTF8, AdminUpdateConfigPacket::updateData,
            AdminUpdateConfigPacket::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(AdminUpdateConfigPacket msg, IPayloadContext context) {
        // enqueueWork defers the body to the main server thread, so saved data and config are only
        // touched there and not on the network thread.
        context.enqueueWork(() -> {
            ServerPlayer sender = (ServerPlayer) context.player();
            // A missing player or one below operator level 2 is dropped silently, with no reply
            // and no state change.
            if (sender == null || !sender.hasPermissions(2)) return;

            ServerLevel level = sender.serverLevel();
            PermissionManagerSavedData savedData = PermissionManagerSavedData.get(level);

            boolean syncAll = false;

            // A type that matches no case leaves syncAll false, so nothing is marked dirty or
            // broadcast.
            switch (msg.updateType) {
                case "BULK_UPDATE" -> {
                    // Expects "key=value;key=value", e.g. "exclusiveMode=true;maxSlots=5" splits
                    // into two entries that each split into two parts. Entries without exactly one
                    // "=" (such as "foo" or "a=b=c") and unknown keys are ignored.
                    String[] parts = msg.updateData.split(";");
                    for (String p : parts) {
                        String[] kv = p.split("=");
                        if (kv.length == 2) {
                            if (kv[0].equals("exclusiveMode")) {
                                // parseBoolean yields true only for "true" in any case; any other
                                // text, including "1" or "yes", sets false.
                                boolean val = Boolean.parseBoolean(kv[1]);
                                savedData.setExclusiveModeEnabled(val);
                                PermissionManagerConfig.EXCLUSIVE_MODE.set(val);
                            }
                            if (kv[0].equals("interactionShield")) {
                                boolean val = Boolean.parseBoolean(kv[1]);
                                savedData.setInteractionShieldEnabled(val);
                                PermissionManagerConfig.INTERACTION_SHIELD.set(val);
                            }
                            if (kv[0].equals("allowRebind")) {
                                boolean val = Boolean.parseBoolean(kv[1]);
                                savedData.setAllowRebindEnabled(val);
                                PermissionManagerConfig.ALLOW_REBIND.set(val);
                            }
                            // playerControlRules and progressionEnabled are kept only in saved
                            // data and have no config entry here.
                            if (kv[0].equals("playerControlRules")) {
                                boolean val = Boolean.parseBoolean(kv[1]);
                                savedData.setPlayerControlRulesEnabled(val);
                            }
                            if (kv[0].equals("progressionEnabled")) {
                                boolean val = Boolean.parseBoolean(kv[1]);
                                savedData.setProgressionEnabled(val);
                            }
                            if (kv[0].equals("maxSlots")) {
                                // A non-numeric value makes parseInt throw. Entries before it are
                                // already applied, but the config save and broadcast below are not
                                // reached.
                                int val = Integer.parseInt(kv[1]);
                                savedData.setGlobalMaxSlots(val);
                                PermissionManagerConfig.MAX_MODS_PER_PLAYER.set(val);
                            }
                        }
                    }
                    // The config is saved once after the loop, even when no key matched.
                    PermissionManagerConfig.SERVER_SPEC.save();
                    syncAll = true;
                }
                // The data string is used as the mod id exactly as sent, with no parsing.
                case "FREE_MOD_ADD" -> { savedData.addFreeMod(msg.updateData); syncAll = true; }
                case "FREE_MOD_REMOVE" -> { savedData.removeFreeMod(msg.updateData); syncAll = true; }
                case "RESTRICT_MOD_ADD" -> { savedData.addRestrictedMod(msg.updateData); syncAll = true; }
                case "RESTRICT_MOD_REMOVE" -> { savedData.removeRestrictedMod(msg.updateData); syncAll = true; }
                // Uses the same parseBoolean rule, so any text other than "true" turns progression
                // off.
                case "PROGRESSION_TOGGLE" -> { savedData.setProgressionEnabled(Boolean.parseBoolean(msg.updateData)); syncAll = true; }

                case "PROGRESSION_RULE" -> {
                    // Only triggers a resync; rules are saved through PROGRESSION_PROFILE_SAVE
                    syncAll = true;
                }

                case "ENTITY_LIMIT" -> {
                    // Expects "kind=number"; e.g. "monster=20" sets the GLOBAL profile's
                    // monsterLimit to 20 and MONSTER_LIMIT to 20. An unknown kind sets nothing but
                    // still saves the config.
                    String[] parts = msg.updateData.split("=");
                    if (parts.length == 2) {
                        int val = Integer.parseInt(parts[1]);
                        switch (parts[0]) {
                            case "monster" -> {
                                savedData.getProgressionProfile("GLOBAL").monsterLimit = val;
                                PermissionManagerConfig.MONSTER_LIMIT.set(val);
                            }
                            case "animal" -> {
                                savedData.getProgressionProfile("GLOBAL").animalLimit = val;
                                PermissionManagerConfig.ANIMAL_LIMIT.set(val);
                            }
                            case "pet" -> {
                                savedData.getProgressionProfile("GLOBAL").petLimit = val;
                                PermissionManagerConfig.PET_LIMIT.set(val);
                            }
                            case "radius" -> {
                                // Radius is stored only in the profile
                                savedData.getProgressionProfile("GLOBAL").checkRadius = val;
                            }
                        }
                        PermissionManagerConfig.SERVER_SPEC.save();
                    }
                    syncAll = true;
                }

                case "PROGRESSION_PROFILE_SAVE" -> {
                    // Expects "name|rules|limits", e.g. "GLOBAL|a:b:1.5|10;8;4;32" gives one rule
                    // and limits 10, 8, 4 and radius 32. The pipe is escaped because split takes a
                    // regex. split drops trailing empty strings, so "name|rules|" yields two parts
                    // and the whole save is skipped.
                    String[] mainParts = msg.updateData.split("\\|");
                    if (mainParts.length == 3) {
                        String profileName = mainParts[0];
                        PermissionManagerSavedData.ProgressionProfile profile = savedData.getProgressionProfile(profileName);

                        // 1. Rules
                        String[] rules = mainParts[1].split(";");
                        // put replaces any rule with the same key, and rules already in the
                        // profile but absent from the packet are kept because the map is never
                        // cleared.
                        for (String r : rules) {
                            String[] rp = r.split(":");
                            // Entries that lack exactly three colon-separated parts are skipped; a
                            // non-numeric value makes parseDouble throw and stops the handler.
                            if (rp.length == 3) {
                                profile.rules.put(rp[0], new PermissionManagerSavedData.ProgressionRule(
                                        PermissionManagerSavedData.BonusSource.fromString(rp[1]),
                                        Double.parseDouble(rp[2])
                                ));
                            }
                        }

                        // 2. Limits & Radius
                        String[] limits = mainParts[2].split(";");
                        // Limits are applied only when exactly four numbers are given; rules
                        // parsed above still stay in the profile otherwise.
                        if (limits.length == 4) {
                            int monster = Integer.parseInt(limits[0]);
                            int animal = Integer.parseInt(limits[1]);
                            int pet = Integer.parseInt(limits[2]);
                            int radius = Integer.parseInt(limits[3]);

                            profile.monsterLimit = monster;
                            profile.animalLimit = animal;
                            profile.petLimit = pet;
                            profile.checkRadius = radius;

                            // Update Global Config only if GLOBAL profile is saved
                            if ("GLOBAL".equalsIgnoreCase(profileName)) {
                                PermissionManagerConfig.MONSTER_LIMIT.set(monster);
                                PermissionManagerConfig.ANIMAL_LIMIT.set(animal);
                                PermissionManagerConfig.PET_LIMIT.set(pet);
                                PermissionManagerConfig.SERVER_SPEC.save();
                            }
                        }
                        savedData.setDirty();
                    }
                    syncAll = true;
                }
            }

            // The data is marked dirty so it is persisted, and then the new state is broadcast to
            // the level.
            if (syncAll) {
                savedData.setDirty();
                PermissionBroadcastHelper.broadcastState(level);
            }
        });
    }
}
