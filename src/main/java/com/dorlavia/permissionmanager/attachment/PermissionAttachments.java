/*
 * Registers one NeoForge data attachment type under the "permissionmanager" namespace, so
 * permission data saves through its codec and carries over when a player dies.
 */
package com.dorlavia.permissionmanager.attachment;

import java.util.function.Supplier;

import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/**
 * 权限管理器附件类型注册
 */
public class PermissionAttachments {

    /**
     * Entries are created only after this register is bound to the mod event bus.
     */
    public static final DeferredRegister<AttachmentType<?>> ATTACHMENT_TYPES =
        DeferredRegister.create(NeoForgeRegistries.Keys.ATTACHMENT_TYPES, "permissionmanager");

    /**
     * Calling get() before registration completes fails; copyOnDeath carries the data to the
     * respawned player.
     */
    public static final Supplier<AttachmentType<PermissionAttachment>> PERMISSION_DATA =
        ATTACHMENT_TYPES.register("permission_data",
            () -> AttachmentType.builder(PermissionAttachment::new)
                .serialize(PermissionAttachment.CODEC)
                .copyOnDeath()
                .build());
}
