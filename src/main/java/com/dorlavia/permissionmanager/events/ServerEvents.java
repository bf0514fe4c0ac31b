/*
 * Game-bus event handlers that copy the config into the overworld's saved permission data when it
 * loads. They then use that data, together with each player's permission capability, to decide
 * whether a player may right-click a block or craft an item, judged by the registry namespace of
 * that block or item. Spawn events go to the difficulty scaler and the spawn limit check, while
 * tame and join events go to the pet limit checks. On login, a stored profile is copied into an
 * empty capability and the player is synced; dimension changes sync the player again.
 */
package com.dorlavia.permissionmanager.events;

import com.dorlavia.permissionmanager.capability.IPermissionData;
import com.dorlavia.permissionmanager.capability.PermissionCapabilityProvider;
import com.dorlavia.permissionmanager.config.PermissionManagerConfig;
import com.dorlavia.permissionmanager.data.PermissionManagerSavedData;
import com.dorlavia.permissionmanager.util.DifficultyScaler;
import com.dorlavia.permissionmanager.util.EntityLimitManager;
import com.dorlavia.permissionmanager.util.PermissionBroadcastHelper;

import java.util.Set;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.AnimalTameEvent;
import net.neoforged.neoforge.event.entity.living.FinalizeSpawnEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "permissionmanager", bus = EventBusSubscriber.Bus.GAME)
public class ServerEvents {

    @SubscribeEvent
    public static void onLevelLoad(LevelEvent.Load event) {
        // Client-side levels are ignored, since only a ServerLevel can fetch the saved data.
        if (event.getLevel() instanceof ServerLevel serverLevel) {
            PermissionManagerSavedData data = PermissionManagerSavedData.get(serverLevel);
            // Config values are written only when the overworld loads, so loading any other
            // dimension just fetches the data without changing it.
            if (serverLevel.dimension() == Level.OVERWORLD) {
                data.setGlobalMaxSlots(PermissionManagerConfig.MAX_MODS_PER_PLAYER.get());
                data.setProgressionEnabled(PermissionManagerConfig.PROGRESSION_ENABLED.get());
                // The profile keyed "GLOBAL" receives the monster, animal and pet limits from
                // config.
                var prof = data.getProgressionProfile("GLOBAL");
                prof.monsterLimit = PermissionManagerConfig.MONSTER_LIMIT.get();
                prof.animalLimit = PermissionManagerConfig.ANIMAL_LIMIT.get();
                prof.petLimit = PermissionManagerConfig.PET_LIMIT.get();

                data.setExclusiveModeEnabled(PermissionManagerConfig.EXCLUSIVE_MODE.get());
                data.setInteractionShieldEnabled(PermissionManagerConfig.INTERACTION_SHIELD.get());
                data.setAllowRebindEnabled(PermissionManagerConfig.ALLOW_REBIND.get());
                
                // Entries from the config's free-mod list are only added here; nothing in this
                // handler removes a free mod.
                for (String modid : PermissionManagerConfig.FREE_MODS.get()) {
                    data.addFreeMod(modid);
                }
                
                // Marks the data dirty so the setter changes above are written on the next world
                // save.
                data.setDirty();
            }
        }
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Peak stats are sampled once every 20 ticks per player: for example, a tickCount of
            // 40 passes and 41 returns early.
            if (player.tickCount % 20 != 0) return;
            
            // The capability may be absent, so the peak values are only recorded when it is
            // present.
            var data = player.getCapability(PermissionCapabilityProvider.PERMISSION_DATA, null);
            if (data != null) {
                data.setPeakHealth(player.getMaxHealth());
                data.setPeakArmor(player.getArmorValue());
                data.setPeakDamage(player.getAttributeValue(Attributes.ATTACK_DAMAGE));
            }
        }
    }

    @SubscribeEvent
    public static void onFinalizeSpawn(FinalizeSpawnEvent event) {
        if (event.getLevel() instanceof ServerLevel serverLevel) {
            PermissionManagerSavedData data = PermissionManagerSavedData.get(serverLevel);
            // Scaling runs before the limit check, so a mob is scaled even if its spawn is then
            // cancelled.
            DifficultyScaler.apply(event.getEntity(), data);
            if (EntityLimitManager.shouldBlockSpawn(event.getEntity(), event.getSpawnType(), data)) {
                event.setSpawnCancelled(true);
            }
        }
    }

    @SubscribeEvent
    public static void onEntityJoin(EntityJoinLevelEvent event) {
        if (event.getLevel() instanceof ServerLevel serverLevel) {
            PermissionManagerSavedData data = PermissionManagerSavedData.get(serverLevel);
            // Every entity joining a server level goes through the pet limit check, not only tamed
            // animals.
            EntityLimitManager.checkPetLimit(event.getEntity(), data);
        }
    }

    @SubscribeEvent
    public static void onAnimalTame(AnimalTameEvent event) {
        if (event.getEntity().level() instanceof ServerLevel serverLevel) {
            PermissionManagerSavedData data = PermissionManagerSavedData.get(serverLevel);
            // The tamer and the newly tamed animal are passed together so the pet limit can be
            // applied at the moment of taming.
            EntityLimitManager.applyLimitToPet(event.getTamer(), event.getEntity(), data);
        }
    }

    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            ServerLevel serverLevel = player.serverLevel();
            PermissionManagerSavedData worldData = PermissionManagerSavedData.get(serverLevel);
            IPermissionData data = player.getCapability(PermissionCapabilityProvider.PERMISSION_DATA, null);
            
            if (data != null) {
                worldData.getPlayerProfile(player.getUUID()).ifPresent(profile -> {
                    // The saved profile is restored only when the capability has no allowed mods
                    // and no selected groups, so a capability that already holds choices is never
                    // overwritten from the profile.
                    if (data.getAllowedMods().isEmpty() && data.getSelectedGroups().isEmpty()) {
                        for (String m : profile.allowedMods) data.addAllowedMod(m, false);
                        for (String g : profile.selectedGroups) data.forceAddSelectedGroup(g);
                        if (profile.choicesLocked) data.lockChoices();
                        
                        profile.playerRules.forEach(data::setPlayerRule);
                        data.setMaxSlots(profile.maxSlots);
                    }
                });

                // The player is synced whenever the capability exists, whether or not a stored
                // profile was found.
                PermissionBroadcastHelper.syncPlayer(player);
            }
        }
    }
    @SubscribeEvent
    public static void onPlayerChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            PermissionBroadcastHelper.syncPlayer(player);
        }
    }

    @SubscribeEvent
    public static void onPlayerInteract(net.neoforged.neoforge.event.entity.player.PlayerInteractEvent.RightClickBlock event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            ServerLevel serverLevel = player.serverLevel();
            PermissionManagerSavedData data = PermissionManagerSavedData.get(serverLevel);
            // With the interaction shield off, right-clicks on blocks are never checked.
            if (!data.isInteractionShieldEnabled()) return;
            net.minecraft.world.level.block.state.BlockState state = serverLevel.getBlockState(event.getPos());
            // The block's registry namespace serves as its mod id: for example, a block registered
            // as examplemod:machine gives "examplemod".
            String modid = net.minecraft.core.registries.BuiltInRegistries.BLOCK.getKey(state.getBlock()).getNamespace();
            var rule = data.getGlobalInteractionRule();
            IPermissionData cap = player.getCapability(PermissionCapabilityProvider.PERMISSION_DATA, null);
            // A per-player rule for this mod replaces the global rule, but only while player
            // control rules are enabled in the saved data.
            if (data.isPlayerControlRulesEnabled() && cap != null && cap.getPlayerRules().containsKey(modid)) {
                rule = cap.getPlayerRules().get(modid);
            }
            // Only CRAFT_AND_USE leads to the permission check; under any other rule the click
            // goes through untouched.
            if (rule == PermissionManagerSavedData.InteractionRule.CRAFT_AND_USE) {
                if (!isAllowed(player, modid, data)) {
                    event.setCanceled(true);
                    // Passing true shows the denial in the action bar rather than in chat.
                    player.displayClientMessage(net.minecraft.network.chat.Component.translatable("event.permissionmanager.access_denied", modid), true);
                }
            }
        }
    }

    @SubscribeEvent
    public static void onItemCrafted(PlayerEvent.ItemCraftedEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            ServerLevel serverLevel = player.serverLevel();
            PermissionManagerSavedData data = PermissionManagerSavedData.get(serverLevel);
            String modid = net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(event.getCrafting().getItem()).getNamespace();
            if (!isAllowed(player, modid, data)) {
                // Instead of cancelling the event, the result stack is emptied by setting its
                // count to 0.
                event.getCrafting().setCount(0);
                player.displayClientMessage(net.minecraft.network.chat.Component.translatable("event.permissionmanager.craft_blocked", modid), true);
            }
        }
    }
    /**
     * Checks run in order: core namespaces, mods that are not restricted, free mods, the player's
     * directly allowed mods, and then the mod set of each selected group from the saved group map.
     * If the capability is missing, or a selected group is absent from the map, that step grants
     * nothing, and the method falls through to false.
     */
    private static boolean isAllowed(ServerPlayer player, String modid, PermissionManagerSavedData data) {
        // The vanilla, NeoForge and permissionmanager namespaces are always allowed, so their
        // blocks and items can never be denied.
        if (modid.equals("minecraft") || modid.equals("neoforge") || modid.equals("permissionmanager")) return true;
        if (!data.isRestricted(modid)) return true;
        if (data.isFreeMod(modid)) return true;
        IPermissionData cap = player.getCapability(PermissionCapabilityProvider.PERMISSION_DATA, null);
        if (cap != null) {
            if (cap.getAllowedMods().contains(modid)) return true;
            for (String group : cap.getSelectedGroups()) {
                Set<String> mods = data.getGroupsMap().get(group);
                if (mods != null && mods.contains(modid)) return true;
            }
        }
        return false;
    }
}
