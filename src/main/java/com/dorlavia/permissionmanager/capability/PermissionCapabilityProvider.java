/*
 * Wires the per-player permission record into NeoForge. A deferred register holds an attachment
 * type that creates a PermissionData per player, saves it through a codec built on its NBT methods
 * and copies it onto the new player after death. A sided entity capability exposes that same
 * attachment for players. register must receive the mod event bus during construction, so the
 * attachment type exists before registerCapabilities or getPermissionData call get().
 */
package com.dorlavia.permissionmanager.capability;

import com.mojang.serialization.Codec;
import com.dorlavia.permissionmanager.PermissionManager;

import java.util.function.Supplier;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.capabilities.EntityCapability;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

import org.jetbrains.annotations.Nullable;

@EventBusSubscriber(modid = PermissionManager.MOD_ID, bus = EventBusSubscriber.Bus.MOD)
public class PermissionCapabilityProvider {

        public static final EntityCapability<IPermissionData, @Nullable Direction> PERMISSION_DATA = EntityCapability
                        .createSided(ResourceLocation.fromNamespaceAndPath(
                                        PermissionManager.MOD_ID, "permission_data"),
                                        IPermissionData.class);

        private static final DeferredRegister<AttachmentType<?>> ATTACHMENT_TYPES = DeferredRegister
                        .create(NeoForgeRegistries.Keys.ATTACHMENT_TYPES, PermissionManager.MOD_ID);

        /**
         * Bridges CompoundTag.CODEC to PermissionData: decoding builds a fresh instance and fills
         * it from the tag, and encoding calls serializeNBT.
         */
        private static final Codec<PermissionData> PERMISSION_DATA_CODEC = CompoundTag.CODEC.xmap(
                        tag -> {
                                PermissionData data = new PermissionData();
                                data.deserializeNBT(tag);
                                return data;
                        },
                        PermissionData::serializeNBT);

        /**
         * Registered under the same path as the capability id; copyOnDeath carries the record over
         * to the respawned player after death.
         */
        public static final Supplier<AttachmentType<PermissionData>> PERMISSION_ATTACHMENT = ATTACHMENT_TYPES
                        .register("permission_data",
                                        () -> AttachmentType.builder(PermissionData::new)
                                                        .serialize(PERMISSION_DATA_CODEC)
                                                        .copyOnDeath()
                                                        .build());

        public static void register(IEventBus eventBus) {
                ATTACHMENT_TYPES.register(eventBus);
        }

        @SubscribeEvent
        public static void registerCapabilities(RegisterCapabilitiesEvent event) {
                // The side argument is ignored, so every direction yields the same attachment
                // instance; getData creates a default PermissionData on first access.
                event.registerEntity(
                                PERMISSION_DATA,
                                EntityType.PLAYER,
                                (player, side) -> player.getData(PERMISSION_ATTACHMENT.get()));
        }

        /**
         * Shortcut that reads the attachment directly instead of going through the capability
         * lookup.
         */
        public static IPermissionData getPermissionData(Player player) {
                return player.getData(PERMISSION_ATTACHMENT.get());
        }
}
