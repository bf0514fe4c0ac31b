// Stand-in for Minecraft 1.21.1 (stubs/): written from Permission Manager's calls, not Mojang's code.
// A player's connection: keeps all it sent; what it sends to the player bound to the client reaches that client.
package net.minecraft.server.network;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

import java.util.ArrayList;
import java.util.List;

public class ServerGamePacketListenerImpl {
    private final ServerPlayer player;
    public final List<Object> sent = new ArrayList<>();

    public ServerGamePacketListenerImpl(ServerPlayer player) { this.player = player; }

    private boolean toClient() {
        Minecraft mc = Minecraft.getInstance();
        return mc.player != null && mc.player.getUUID().equals(player.getUUID());
    }

    public void send(CustomPacketPayload payload) {
        sent.add(payload);
        NetworkRegistry.send(payload, true, toClient() ? Minecraft.getInstance().player : null);
    }

    public void send(ClientboundSystemChatPacket packet) {
        sent.add(packet);
        if (toClient()) Minecraft.getInstance().player.displayClientMessage(packet.content(), packet.overlay());
    }
}
