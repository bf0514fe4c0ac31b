package com.dorlavia.permissionmanager.network;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class NotifyBlockedActionPacketHandler {

    // Shows the blocked action on the action bar, as the server does for its own messages
    public static void handle(NotifyBlockedActionPacket msg, IPayloadContext context) {
        if (Minecraft.getInstance().player != null) {
            Minecraft.getInstance().player.displayClientMessage(Component.translatable(msg.message(), msg.modid()), true);
        }
    }
}
