/*
 * Entry point of the mod. The constructor registers the config and the setup listeners, and common
 * setup builds the network channel. A login hook keeps each player's display name in AccessStorage
 * and sends the joining client the current claims, descriptions and names.
 */
package com.dorlavia.perman;

import com.mojang.logging.LogUtils;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.network.PacketDistributor;

import org.slf4j.Logger;

@Mod("perman")
public class PerMan {
    public static final String MODID = "perman";
    private static final Logger LOGGER = LogUtils.getLogger();

    public PerMan() {
        PerManConfig.register();
        FMLJavaModLoadingContext.get().getModEventBus().addListener(this::onCommonSetup);
        FMLJavaModLoadingContext.get().getModEventBus().addListener(this::onClientSetup);
    }

    private void onCommonSetup(FMLCommonSetupEvent event) {
        // Channel registration is queued onto the main thread rather than done on the parallel
        // setup worker.
        event.enqueueWork(() -> {
            NetworkHandler.init();
            LOGGER.info("Permission Manager network initialized");
        });
    }

    private void onClientSetup(FMLClientSetupEvent event) {
        LOGGER.info("Permission Manager client setup OK");
    }

    @Mod.EventBusSubscriber(modid = PerMan.MODID)
    public static class ServerEvents {
        @SubscribeEvent
        public static void onPlayerJoin(PlayerEvent.PlayerLoggedInEvent event) {
            if (event.getEntity() instanceof ServerPlayer player) {
                AccessStorage storage = AccessStorage.get(player.m_20194_());
                // Names are stored keyed by the player's m_20148_ value and overwrite any earlier
                // entry, so the stored name tracks the latest login.
                storage.playerNames.put(player.m_20148_(), player.m_7755_().getString());
                storage.m_77762_();
                // Only the joining player receives this snapshot, and other clients are not
                // notified here.
                NetworkHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                        new SyncAccessDataPacket(storage.claimedMods, storage.modDescriptions, storage.playerNames));
            }
        }
    }
}
