/*
 * Mod entry point whose constructor, run by the loader with the mod event bus, wires each startup
 * hook. It registers a common setup listener, and a client setup listener only on the client
 * distribution. It also registers the server config spec, the player data attachment registry and
 * the network payload listener. The two setup handlers each only log a line.
 */
package com.dorlavia.permissionmanager;

import com.dorlavia.permissionmanager.capability.PermissionCapabilityProvider;
import com.dorlavia.permissionmanager.config.PermissionManagerConfig;
import com.dorlavia.permissionmanager.network.PermissionManagerNetworkHandler;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.loading.FMLEnvironment;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@Mod(PermissionManager.MOD_ID)
public class PermissionManager {

    public static final String MOD_ID   = "permissionmanager";
    public static final String MOD_NAME = "Permission Manager";
    public static final Logger LOGGER   = LogManager.getLogger(MOD_NAME);

    public PermissionManager(IEventBus modEventBus, ModContainer modContainer) {
        modEventBus.addListener(this::commonSetup);

        // Checked so the client setup listener is never added on a dedicated server.
        if (FMLEnvironment.dist == Dist.CLIENT) {
            modEventBus.addListener(this::clientSetup);
        }

        // A SERVER-type config is loaded per world, under this file name.
        modContainer.registerConfig(ModConfig.Type.SERVER, PermissionManagerConfig.SERVER_SPEC, "permissionmanager-server.toml");

        PermissionCapabilityProvider.register(modEventBus);
        modEventBus.addListener(PermissionManagerNetworkHandler::registerPayloads);
    }

    private void commonSetup(final FMLCommonSetupEvent event) {
        LOGGER.info("Permission Manager iniciando....");
    }

    private void clientSetup(final FMLClientSetupEvent event) {
        LOGGER.info("Permission Manager client setup completo!");
    }
}
