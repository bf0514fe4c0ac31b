/*
 * Builds the server-side /permman admin command tree and carries out each command against two
 * stores: the world-wide saved data and each online player's permission capability. Configuration,
 * group and progression branches send a change through updateConfig, which applies it, marks the
 * data dirty, reports a translated success and broadcasts state. Player branches edit the target's
 * capability and then push it to that client with sync. Slot changes write both the capability and
 * the stored player profile so the two agree. The suggestion providers read the same saved data to
 * offer mod ids and group names while the admin types.
 */
package com.dorlavia.permissionmanager.commands;

import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.dorlavia.permissionmanager.capability.IPermissionData;
import com.dorlavia.permissionmanager.capability.PermissionCapabilityProvider;
import com.dorlavia.permissionmanager.data.PermissionManagerSavedData;
import com.dorlavia.permissionmanager.network.SyncPlayerPermissionsPacket;
import com.dorlavia.permissionmanager.util.PermissionBroadcastHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * Subscribes on the game bus so onRegisterCommands runs whenever the server builds its command
 * dispatcher; every member is static, so no instance is ever needed.
 */
@EventBusSubscriber(modid = "permissionmanager", bus = EventBusSubscriber.Bus.GAME)
public class PermissionCommands {

    /**
     * Gathers every mod id the saved data mentions: free mods, described mods, exclusively owned
     * mods and the members of every group. The HashSet drops duplicates, so a mod that is both
     * free and in a group is suggested once, and the suggestions follow set iteration order rather
     * than any sorted order.
     */
    private static final SuggestionProvider<CommandSourceStack> SUGGEST_MODID = (context, builder) -> {
        try {
            ServerLevel level = context.getSource().getLevel();
            PermissionManagerSavedData data = PermissionManagerSavedData.get(level);

            Set<String> ids = new HashSet<>();
            ids.addAll(data.getFreeMods());
            ids.addAll(data.getModDescriptionsMap().keySet());
            ids.addAll(data.getExclusiveOwnersMap().keySet());
            data.getGroupsMap().values().forEach(ids::addAll);

            for (String id : ids) builder.suggest(id);
        } catch (Exception ignored) {}
        // Any exception while reading the data is swallowed above, so the player gets whatever was
        // suggested before the failure, possibly nothing, instead of an error; the future is
        // always built.
        return builder.buildFuture();
    };

    /**
     * Suggests only group names, with the same swallow-on-failure behaviour as SUGGEST_MODID.
     */
    private static final SuggestionProvider<CommandSourceStack> SUGGEST_GROUP = (context, builder) -> {
        try {
            ServerLevel level = context.getSource().getLevel();
            PermissionManagerSavedData data = PermissionManagerSavedData.get(level);
            for (String g : data.getGroupNames()) builder.suggest(g);
        } catch (Exception ignored) {}
        return builder.buildFuture();
    };

    /**
     * These four words are hints only: setDifficulty accepts any single word and upper-cases it,
     * so an unlisted value is stored without complaint.
     */
    private static final SuggestionProvider<CommandSourceStack> SUGGEST_DIFFICULTY = (context, builder) -> {
        for (String d : Arrays.asList("GLOBAL", "EASY", "MEDIUM", "HARD")) builder.suggest(d);
        return builder.buildFuture();
    };

    /**
     * Registers the whole tree under one root literal; the requires check on that root hides and
     * blocks every subcommand for sources below permission level 2.
     */
    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.literal("permman")
            .requires(src -> src.hasPermission(2))

            .then(Commands.literal("help").executes(ctx -> {
                CommandSourceStack src = ctx.getSource();
                // The false argument keeps the help output private to the caller instead of
                // echoing it to other operators.
                src.sendSuccess(() -> Component.translatable("command.permissionmanager.help.title"), false);
                // The help lines are literal English strings from getAdminCommandHelp, unlike the
                // translated title above them.
                for (String help : getAdminCommandHelp()) {
                    src.sendSuccess(() -> Component.literal(help).withStyle(ChatFormatting.YELLOW), false);
                }
                return 1;
            }))

            .then(Commands.literal("config")
                .then(Commands.literal("setMaxSlots").then(Commands.argument("value", IntegerArgumentType.integer(0)).executes(ctx -> {
                    // The integer(0) bound makes the parser reject negative values before this
                    // lambda runs, e.g. "setMaxSlots -1" fails to parse while "setMaxSlots 0"
                    // stores 0.
                    int v = IntegerArgumentType.getInteger(ctx, "value");
                    // The number is converted to a string so it can be a translation argument; the
                    // success message and broadcast happen inside updateConfig.
                    updateConfig(ctx.getSource(), data -> data.setGlobalMaxSlots(v), "command.permissionmanager.config.max_slots", String.valueOf(v));
                    return 1;
                })))
                .then(Commands.literal("setExclusiveMode").then(Commands.argument("enabled", BoolArgumentType.bool()).executes(ctx -> {
                    // BoolArgumentType accepts only the words true and false; the same pattern
                    // repeats for the other toggles below.
                    boolean v = BoolArgumentType.getBool(ctx, "enabled");
                    updateConfig(ctx.getSource(), data -> data.setExclusiveModeEnabled(v), "command.permissionmanager.config.exclusive", String.valueOf(v));
                    return 1;
                })))
                .then(Commands.literal("setInteractionShield").then(Commands.argument("enabled", BoolArgumentType.bool()).executes(ctx -> {
                    boolean v = BoolArgumentType.getBool(ctx, "enabled");
                    updateConfig(ctx.getSource(), data -> data.setInteractionShieldEnabled(v), "command.permissionmanager.config.shield", String.valueOf(v));
                    return 1;
                })))
                .then(Commands.literal("setAllowRebind").then(Commands.argument("enabled", BoolArgumentType.bool()).executes(ctx -> {
                    boolean v = BoolArgumentType.getBool(ctx, "enabled");
                    updateConfig(ctx.getSource(), data -> data.setAllowRebindEnabled(v), "command.permissionmanager.config.rebind", String.valueOf(v));
                    return 1;
                })))
                .then(Commands.literal("freeMod")
                    .then(Commands.literal("add").then(Commands.argument("modid", StringArgumentType.word()).executes(ctx -> {
                        // No suggestion provider is attached here because the id being added need
                        // not exist anywhere in the saved data yet.
                        String id = StringArgumentType.getString(ctx, "modid");
                        updateConfig(ctx.getSource(), data -> data.addFreeMod(id), "command.permissionmanager.config.free.add", id);
                        return 1;
                    })))
                    .then(Commands.literal("remove").then(Commands.argument("modid", StringArgumentType.word()).suggests(SUGGEST_MODID).executes(ctx -> {
                        // Removal suggests known ids via SUGGEST_MODID, but any word is passed on
                        // to removeFreeMod.
                        String id = StringArgumentType.getString(ctx, "modid");
                        updateConfig(ctx.getSource(), data -> data.removeFreeMod(id), "command.permissionmanager.config.free.remove", id);
                        return 1;
                    })))
                )
                .then(Commands.literal("setModDescription").then(Commands.argument("modid", StringArgumentType.word()).suggests(SUGGEST_MODID).then(Commands.argument("description", StringArgumentType.greedyString()).executes(ctx -> {
                    // The description argument is a greedy string, so it takes the rest of the
                    // input including spaces and must stay the last argument of this branch.
                    String id = StringArgumentType.getString(ctx, "modid");
                    String desc = StringArgumentType.getString(ctx, "description");
                    // Only the mod id is echoed in the success message, not the description text.
                    updateConfig(ctx.getSource(), data -> data.setModDescription(id, desc), "command.permissionmanager.config.desc", id);
                    return 1;
                }))))
            )

            .then(Commands.literal("group")
                .then(Commands.literal("create").then(Commands.argument("name", StringArgumentType.word()).executes(ctx -> {
                    String name = StringArgumentType.getString(ctx, "name");
                    // The group is stored with a fresh empty set of mods, and its members are
                    // added afterwards with group addMod.
                    updateConfig(ctx.getSource(), data -> data.setGroup(name, new HashSet<>()), "command.permissionmanager.group.create", name);
                    return 1;
                })))
                .then(Commands.literal("delete").then(Commands.argument("name", StringArgumentType.word()).suggests(SUGGEST_GROUP).executes(ctx -> {
                    String name = StringArgumentType.getString(ctx, "name");
                    updateConfig(ctx.getSource(), data -> data.removeGroup(name), "command.permissionmanager.group.delete", name);
                    return 1;
                })))
                .then(Commands.literal("addMod").then(Commands.argument("group", StringArgumentType.word()).suggests(SUGGEST_GROUP).then(Commands.argument("modid", StringArgumentType.word()).suggests(SUGGEST_MODID).executes(ctx -> {
                    String group = StringArgumentType.getString(ctx, "group");
                    String modid = StringArgumentType.getString(ctx, "modid");
                    updateConfig(ctx.getSource(), data -> {
                        // getOrDefault supplies a new empty set when the group is unknown, so
                        // addMod on a missing group still ends with setGroup being called. For
                        // example, addMod tools jei with no "tools" group passes {jei} to
                        // setGroup("tools", ...).
                        Set<String> mods = data.getGroupsMap().getOrDefault(group, new HashSet<>());
                        mods.add(modid);
                        data.setGroup(group, mods);
                    }, "command.permissionmanager.group.mod.add", modid, group);
                    return 1;
                }))))
                .then(Commands.literal("removeMod").then(Commands.argument("group", StringArgumentType.word()).suggests(SUGGEST_GROUP).then(Commands.argument("modid", StringArgumentType.word()).executes(ctx -> {
                    String group = StringArgumentType.getString(ctx, "group");
                    String modid = StringArgumentType.getString(ctx, "modid");
                    updateConfig(ctx.getSource(), data -> {
                        // On an unknown group the fallback empty set means setGroup receives an
                        // empty set; removing an id that is absent leaves the set unchanged.
                        Set<String> mods = data.getGroupsMap().getOrDefault(group, new HashSet<>());
                        mods.remove(modid);
                        data.setGroup(group, mods);
                    }, "command.permissionmanager.group.mod.remove", modid, group);
                    return 1;
                }))))
            )

            .then(Commands.literal("player")
                .then(Commands.literal("setMaxSlots")
                    .then(Commands.argument("target", EntityArgument.player())
                    .then(Commands.argument("value", IntegerArgumentType.integer(-1)).executes(ctx -> {
                        // EntityArgument.player resolves exactly one online player, so these
                        // player branches cannot name an offline player. The value bound of -1
                        // allows -1, which this class treats as "use the global limit".
                        ServerPlayer target = EntityArgument.getPlayer(ctx, "target");
                        int v = IntegerArgumentType.getInteger(ctx, "value");
                        setPlayerMaxSlots(ctx.getSource(), target.getUUID(), target.getName().getString(), v);
                        return 1;
                    }))))

                .then(Commands.literal("addMaxSlots")
                    .then(Commands.argument("target", EntityArgument.player())
                    .then(Commands.argument("amount", IntegerArgumentType.integer(1)).executes(ctx -> {
                        ServerPlayer target = EntityArgument.getPlayer(ctx, "target");
                        int amount = IntegerArgumentType.getInteger(ctx, "amount");
                        // A positive delta goes to the shared modify routine; the integer(1) bound
                        // rejects zero and negative amounts at parse time.
                        modifyPlayerMaxSlots(ctx.getSource(), target.getUUID(), target.getName().getString(), amount);
                        return 1;
                    }))))

                .then(Commands.literal("reduceMaxSlots")
                    .then(Commands.argument("target", EntityArgument.player())
                    .then(Commands.argument("amount", IntegerArgumentType.integer(1)).executes(ctx -> {
                        ServerPlayer target = EntityArgument.getPlayer(ctx, "target");
                        int amount = IntegerArgumentType.getInteger(ctx, "amount");
                        // Reduction reuses the same routine with the amount negated, and the
                        // routine clamps the result at zero.
                        modifyPlayerMaxSlots(ctx.getSource(), target.getUUID(), target.getName().getString(), -amount);
                        return 1;
                    }))))

                .then(Commands.literal("give")
                    .then(Commands.argument("target", EntityArgument.player())
                    .then(Commands.argument("modid", StringArgumentType.word()).suggests(SUGGEST_MODID).executes(ctx -> {
                        ServerPlayer target = EntityArgument.getPlayer(ctx, "target");
                        String modid = StringArgumentType.getString(ctx, "modid");
                        // If the player has no permission capability, nothing is changed, yet the
                        // success message below is still sent.
                        IPermissionData cap = target.getCapability(PermissionCapabilityProvider.PERMISSION_DATA, null);
                        if (cap != null) {
                            cap.addAllowedMod(modid, false);
                            // Choices are unlocked after the grant, and sync then pushes the
                            // updated capability to the target's client.
                            cap.setChoicesLocked(false);
                            sync(target);
                        }
                        // Passing true also echoes the message to other operators.
                        ctx.getSource().sendSuccess(() -> Component.translatable("command.permissionmanager.player.give", modid, target.getScoreboardName()), true);
                        return 1;
                    }))))

                .then(Commands.literal("revoke")
                    .then(Commands.argument("target", EntityArgument.player())
                    .then(Commands.argument("modid", StringArgumentType.word()).suggests(SUGGEST_MODID).executes(ctx -> {
                        ServerPlayer target = EntityArgument.getPlayer(ctx, "target");
                        String modid = StringArgumentType.getString(ctx, "modid");
                        IPermissionData cap = target.getCapability(PermissionCapabilityProvider.PERMISSION_DATA, null);
                        if (cap != null) {
                            // The forced removal is followed by the same unlock-and-sync steps as
                            // give.
                            cap.forceRemoveAllowedMod(modid);
                            cap.setChoicesLocked(false);
                            sync(target);
                        }
                        ctx.getSource().sendSuccess(() -> Component.translatable("command.permissionmanager.player.revoke", modid, target.getScoreboardName()), true);
                        return 1;
                    }))))

                .then(Commands.literal("setDifficulty")
                    .then(Commands.argument("target", EntityArgument.player())
                    .then(Commands.argument("difficulty", StringArgumentType.word()).suggests(SUGGEST_DIFFICULTY).executes(ctx -> {
                        ServerPlayer target = EntityArgument.getPlayer(ctx, "target");
                        // Upper-casing normalises input, e.g. "easy" is stored as "EASY";
                        // arbitrary words are stored too.
                        String diff = StringArgumentType.getString(ctx, "difficulty").toUpperCase();
                        updateConfig(ctx.getSource(), data -> {
                            Optional<PermissionManagerSavedData.PlayerProfile> profileOpt = data.getPlayerProfile(target.getUUID());
                            // An existing profile is changed in place; updateConfig then marks the
                            // data dirty so the edit is saved.
                            if (profileOpt.isPresent()) {
                                profileOpt.get().assignedDifficulty = diff;
                            } else {
                                IPermissionData cap = target.getCapability(PermissionCapabilityProvider.PERMISSION_DATA, null);
                                // With no stored profile, one is built from the capability's
                                // current values, falling back to empty sets, unlocked, -1 slots
                                // and empty rules when the capability is absent.
                                data.updatePlayerProfile(target.getUUID(), target.getName().getString(), cap != null ? cap.getAllowedMods() : new HashSet<>(), cap != null ? cap.getSelectedGroups() : new HashSet<>(), cap != null && cap.isChoicesLocked(), cap != null ? cap.getMaxSlots() : -1, cap != null ? cap.getPlayerRules() : new HashMap<>(), diff);
                            }
                        }, "command.permissionmanager.player.difficulty", target.getName().getString(), diff);
                        return 1;
                    }))))

                .then(Commands.literal("reset")
                    .then(Commands.argument("target", EntityArgument.player()).executes(ctx -> {
                        ServerPlayer target = EntityArgument.getPlayer(ctx, "target");
                        IPermissionData cap = target.getCapability(PermissionCapabilityProvider.PERMISSION_DATA, null);
                        if (cap != null) {
                            // The capability is cleared first, so the profile written below
                            // records the reset values, including maxSlots -1.
                            cap.resetAllChoices(); cap.setChoicesLocked(false); cap.setMaxSlots(-1);
                            ServerLevel level = target.serverLevel();
                            PermissionManagerSavedData data = PermissionManagerSavedData.get(level);
                            // Owned mod ids are collected first and removed afterwards, so the
                            // exclusive-owners map is not changed while forEach walks it.
                            Set<String> toRemove = new HashSet<>();
                            data.getExclusiveOwnersMap().forEach((mid, owner) -> { if (owner.equals(target.getUUID())) toRemove.add(mid); });
                            toRemove.forEach(data::removeExclusive);
                            // The profile is overwritten from the just-reset capability; this
                            // overload passes no difficulty argument.
                            data.updatePlayerProfile(target.getUUID(), target.getName().getString(), cap.getAllowedMods(), cap.getSelectedGroups(), cap.isChoicesLocked(), cap.getMaxSlots(), cap.getPlayerRules());
                            // Marking dirty, syncing the target and broadcasting happen only when
                            // the capability exists.
                            data.setDirty(); sync(target); PermissionBroadcastHelper.broadcastState(level);
                        }
                        // The confirmation is sent whether or not anything was reset.
                        ctx.getSource().sendSuccess(() -> Component.translatable("command.permissionmanager.player.reset", target.getName().getString()), true);
                        return 1;
                    })))

                .then(Commands.literal("group")
                    .then(Commands.literal("give")
                        .then(Commands.argument("target", EntityArgument.player())
                        .then(Commands.argument("group", StringArgumentType.word()).suggests(SUGGEST_GROUP).executes(ctx -> {
                            ServerPlayer target = EntityArgument.getPlayer(ctx, "target");
                            String group = StringArgumentType.getString(ctx, "group");
                            IPermissionData cap = target.getCapability(PermissionCapabilityProvider.PERMISSION_DATA, null);
                            // Granting a group also broadcasts state to the level, which the
                            // per-mod give and revoke branches do not do.
                            if (cap != null) { cap.forceAddSelectedGroup(group); cap.setChoicesLocked(false); sync(target); PermissionBroadcastHelper.broadcastState(target.serverLevel()); }
                            // The literal "Grupo" fills the translation's first placeholder and
                            // the group name the second.
                            ctx.getSource().sendSuccess(() -> Component.translatable("command.permissionmanager.admin.grant.ok", "Grupo", group), true); return 1;
                        }))))
                    .then(Commands.literal("revoke")
                        .then(Commands.argument("target", EntityArgument.player())
                        .then(Commands.argument("group", StringArgumentType.word()).suggests(SUGGEST_GROUP).executes(ctx -> {
                            ServerPlayer target = EntityArgument.getPlayer(ctx, "target");
                            String group = StringArgumentType.getString(ctx, "group");
                            IPermissionData cap = target.getCapability(PermissionCapabilityProvider.PERMISSION_DATA, null);
                            // Mirrors group give, using the forced removal instead of the forced
                            // add.
                            if (cap != null) { cap.forceRemoveSelectedGroup(group); cap.setChoicesLocked(false); sync(target); PermissionBroadcastHelper.broadcastState(target.serverLevel()); }
                            ctx.getSource().sendSuccess(() -> Component.translatable("command.permissionmanager.admin.revoke.ok", "Grupo", group), true); return 1;
                        }))))
                )
            )

            .then(Commands.literal("progression")
                .then(Commands.literal("toggle").then(Commands.argument("enabled", BoolArgumentType.bool()).executes(ctx -> {
                    boolean v = BoolArgumentType.getBool(ctx, "enabled");
                    // The flag is stored through setProgressionEnabled and echoed as "true" or
                    // "false".
                    updateConfig(ctx.getSource(), data -> data.setProgressionEnabled(v), "command.permissionmanager.progression.toggle", String.valueOf(v));
                    return 1;
                })))
                .then(Commands.literal("rule")
                    .then(Commands.argument("profile", StringArgumentType.word())
                    .then(Commands.argument("target", StringArgumentType.word())
                    .then(Commands.literal("source").then(Commands.argument("source", StringArgumentType.word()).executes(ctx -> {
                        // The profile name is upper-cased and the rule key lower-cased, e.g. "rule
                        // easy Zombie source X" edits the "zombie" rule of profile "EASY".
                        String prof = StringArgumentType.getString(ctx, "profile").toUpperCase();
                        String target = StringArgumentType.getString(ctx, "target");
                        String source = StringArgumentType.getString(ctx, "source");
                        updateConfig(ctx.getSource(), data -> {
                            PermissionManagerSavedData.ProgressionProfile profile = data.getProgressionProfile(prof);
                            PermissionManagerSavedData.ProgressionRule rule = profile.rules.get(target.toLowerCase());
                            // Changing the source keeps the rule's existing multiplier, or uses
                            // 0.0 when the rule does not exist yet.
                            double m = rule != null ? rule.multiplier : 0.0;
                            // A new rule object replaces the old map entry instead of changing the
                            // existing one; BonusSource.fromString turns the typed word into a
                            // source.
                            profile.rules.put(target.toLowerCase(), new PermissionManagerSavedData.ProgressionRule(PermissionManagerSavedData.BonusSource.fromString(source), m));
                        }, "command.permissionmanager.progression.rule.source", target, source);
                        return 1;
                    })))
                    .then(Commands.literal("multiplier").then(Commands.argument("value", DoubleArgumentType.doubleArg(0, 100)).executes(ctx -> {
                        String prof = StringArgumentType.getString(ctx, "profile").toUpperCase();
                        String target = StringArgumentType.getString(ctx, "target");
                        // doubleArg(0, 100) makes the parser reject multipliers outside 0 to 100
                        // inclusive.
                        double val = DoubleArgumentType.getDouble(ctx, "value");
                        updateConfig(ctx.getSource(), data -> {
                            PermissionManagerSavedData.ProgressionProfile profile = data.getProgressionProfile(prof);
                            PermissionManagerSavedData.ProgressionRule rule = profile.rules.get(target.toLowerCase());
                            // Changing the multiplier keeps the existing source, or defaults to
                            // HEALTH for a new rule.
                            PermissionManagerSavedData.BonusSource s = rule != null ? rule.source : PermissionManagerSavedData.BonusSource.HEALTH;
                            profile.rules.put(target.toLowerCase(), new PermissionManagerSavedData.ProgressionRule(s, val));
                        }, "command.permissionmanager.progression.rule.multiplier", target, String.valueOf(val));
                        return 1;
                    }))))))
                .then(Commands.literal("limit")
                    .then(Commands.argument("profile", StringArgumentType.word())
                    .then(Commands.argument("type", StringArgumentType.word())
                    .then(Commands.argument("value", IntegerArgumentType.integer(-1)).executes(ctx -> {
                        String prof = StringArgumentType.getString(ctx, "profile").toUpperCase();
                        // The type is lower-cased before checking, so "Monsters" matches
                        // "monsters".
                        String type = StringArgumentType.getString(ctx, "type").toLowerCase();
                        int val = IntegerArgumentType.getInteger(ctx, "value");
                        // Validation happens before updateConfig so an unknown type changes
                        // nothing and returns 0, the failed-command result, instead of 1.
                        if (!Set.of("monsters", "animals", "pets", "radius").contains(type)) {
                            ctx.getSource().sendFailure(Component.literal("Tipo de limite desconhecido: " + type + " (monsters, animals, pets, radius)"));
                            return 0;
                        }
                        updateConfig(ctx.getSource(), data -> {
                            PermissionManagerSavedData.ProgressionProfile profile = data.getProgressionProfile(prof);
                            // The switch needs no default because the check above has already
                            // restricted type to these four values; -1 is the lowest value the
                            // parser allows.
                            switch (type) {
                                case "monsters" -> profile.monsterLimit = val;
                                case "animals" -> profile.animalLimit = val;
                                case "pets" -> profile.petLimit = val;
                                case "radius" -> profile.checkRadius = val;
                            }
                        }, "command.permissionmanager.progression.limit", type, String.valueOf(val));
                        return 1;
                    })))))
            )
        );
    }

    /**
     * Writes an absolute slot limit to both stores. An online target with a capability is updated
     * and synced first; then an existing profile is edited in place, or a new one is created with
     * empty mod and group sets when none exists and the player is online. With no profile and no
     * online player nothing is stored, but the success message is still sent.
     */
    private static void setPlayerMaxSlots(CommandSourceStack src, java.util.UUID uuid, String name, int value) {
        ServerLevel level = src.getLevel();
        PermissionManagerSavedData data = PermissionManagerSavedData.get(level);
        ServerPlayer target = level.getServer().getPlayerList().getPlayer(uuid);
        if (target != null) {
            IPermissionData cap = target.getCapability(PermissionCapabilityProvider.PERMISSION_DATA, null);
            if (cap != null) { cap.setMaxSlots(value); cap.setChoicesLocked(false); sync(target); }
        }
        Optional<PermissionManagerSavedData.PlayerProfile> profileOpt = data.getPlayerProfile(uuid);
        if (profileOpt.isPresent()) {
            profileOpt.get().maxSlots = value; profileOpt.get().choicesLocked = false;
        } else if (target != null) {
            data.updatePlayerProfile(uuid, name, new HashSet<>(), new HashSet<>(), false, value, new HashMap<>());
        }
        data.setDirty();
        // -1 is shown as "GLOBAL", so setting -1 reports GLOBAL while setting 4 reports 4.
        String valStr = value == -1 ? "GLOBAL" : String.valueOf(value);
        src.sendSuccess(() -> Component.translatable("command.permissionmanager.player.slots", name, valStr), true);
        PermissionBroadcastHelper.broadcastState(level);
    }

    /**
     * Applies a relative change starting from the player's own limit, or from the global limit
     * when the stored limit is -1. For example, with a global limit of 3 and a capability limit of
     * -1, +2 gives 5; with a capability limit of 4, -10 gives max(0, -6) = 0. The online
     * capability path is tried first and returns early; otherwise the stored profile alone is
     * adjusted.
     */
    private static void modifyPlayerMaxSlots(CommandSourceStack src, java.util.UUID uuid, String name, int delta) {
        ServerLevel level = src.getLevel();
        PermissionManagerSavedData data = PermissionManagerSavedData.get(level);
        int current = data.getGlobalMaxSlots();
        Optional<PermissionManagerSavedData.PlayerProfile> profileOpt = data.getPlayerProfile(uuid);
        ServerPlayer target = level.getServer().getPlayerList().getPlayer(uuid);
        if (target != null) {
            IPermissionData cap = target.getCapability(PermissionCapabilityProvider.PERMISSION_DATA, null);
            if (cap != null) {
                if (cap.getMaxSlots() != -1) current = cap.getMaxSlots();
                // Math.max keeps the result at zero or above, so a reduction cannot produce -1 and
                // switch the player back to the global limit.
                int next = Math.max(0, current + delta);
                cap.setMaxSlots(next); cap.setChoicesLocked(false); sync(target);
                if (profileOpt.isPresent()) { profileOpt.get().maxSlots = next; profileOpt.get().choicesLocked = false; }
                else data.updatePlayerProfile(uuid, name, cap.getAllowedMods(), cap.getSelectedGroups(), false, next, cap.getPlayerRules());
                data.setDirty();
                // The sign of delta picks the add or reduce key, and Math.abs shows the amount
                // without its sign.
                src.sendSuccess(() -> Component.translatable(delta > 0 ? "command.permissionmanager.player.slots.add" : "command.permissionmanager.player.slots.reduce", Math.abs(delta), name), true);
                PermissionBroadcastHelper.broadcastState(level);
                return;
            }
        }
        // Reached when the target is offline or has no capability; the same base rule is applied
        // to the stored profile.
        if (profileOpt.isPresent()) {
            PermissionManagerSavedData.PlayerProfile p = profileOpt.get();
            if (p.maxSlots != -1) current = p.maxSlots;
            p.maxSlots = Math.max(0, current + delta); p.choicesLocked = false; data.setDirty();
            src.sendSuccess(() -> Component.translatable(delta > 0 ? "command.permissionmanager.player.slots.add" : "command.permissionmanager.player.slots.reduce", Math.abs(delta), name), true);
            PermissionBroadcastHelper.broadcastState(level);
        } else src.sendFailure(Component.literal("Player profile not found."));
    }

    /**
     * Shared path for saved-data edits: apply the change, mark the data dirty so it is saved,
     * report success to the source and operators, then broadcast state. Broadcasting after the
     * change means receivers see the new values; args become the translation's placeholders in
     * order.
     */
    private static void updateConfig(CommandSourceStack src, Consumer<PermissionManagerSavedData> action, String key, Object... args) {
        ServerLevel level = src.getLevel();
        PermissionManagerSavedData data = PermissionManagerSavedData.get(level);
        action.accept(data);
        data.setDirty();
        src.sendSuccess(() -> Component.translatable(key, args), true);
        PermissionBroadcastHelper.broadcastState(level);
    }

    private static void sync(ServerPlayer player) {
        IPermissionData cap = player.getCapability(PermissionCapabilityProvider.PERMISSION_DATA, null);
        if (cap != null) {
            ServerLevel level = player.serverLevel();
            PermissionManagerSavedData data = PermissionManagerSavedData.get(level);
            // A stored -1 is resolved here, so the client always receives a concrete limit, e.g.
            // -1 with a global limit of 3 sends 3.
            int effectiveMax = (cap.getMaxSlots() == -1) ? data.getGlobalMaxSlots() : cap.getMaxSlots();
            // The packet goes only to this player's own connection; nothing is sent when the
            // capability is absent.
            player.connection.send(new SyncPlayerPermissionsPacket(cap.getAllowedMods(), cap.getSelectedGroups(), cap.isChoicesLocked(), effectiveMax, cap.getUsedSlots(), cap.getPlayerRules()));
        }
    }

    /**
     * Returns a new array on every call, so changing the returned array does not affect later
     * calls.
     */
    public static String[] getAdminCommandHelp() {
        return new String[] {
            "/permman help - Show this help",
            "/permman config setMaxSlots <val>",
            "/permman config setExclusiveMode <true|false>",
            "/permman config setInteractionShield <true|false>",
            "/permman config setAllowRebind <true|false>",
            "/permman config freeMod <add|remove> <id>",
            "/permman config setModDescription <id> <desc>",
            "/permman group <create|delete> <name>",
            "/permman group <addMod|removeMod> <group> <id>",
            "/permman player group <give|revoke> <player> <group>",
            "/permman player setMaxSlots <player> <val>",
            "/permman player <give|revoke> <player> <id>",
            "/permman player <addMaxSlots|reduceMaxSlots> <player> <val>",
            "/permman player reset <player>"
        };
    }
}
