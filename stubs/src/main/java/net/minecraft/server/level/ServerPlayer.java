// Stand-in for Minecraft 1.21.1 (stubs/): written from Permission Manager's calls, not Mojang's code.
package net.minecraft.server.level;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;

import java.util.UUID;

public class ServerPlayer extends Player {
    public final ServerGamePacketListenerImpl connection = new ServerGamePacketListenerImpl(this);

    /**
     * Minecraft builds a ServerPlayer from the server, level, GameProfile and client information,
     * not a UUID, name and permission level.
     */
    public ServerPlayer(ServerLevel level, UUID uuid, String name, int permissionLevel) { super(level, uuid, name, permissionLevel); }

    public ServerLevel serverLevel() { return (ServerLevel) level(); }

    public MinecraftServer getServer() { return serverLevel().getServer(); }

    public CommandSourceStack createCommandSourceStack() { return new CommandSourceStack(this); }

    @Override
    public void sendSystemMessage(Component message) { connection.send(new ClientboundSystemChatPacket(message, false)); }

    @Override
    public void displayClientMessage(Component message, boolean overlay) { connection.send(new ClientboundSystemChatPacket(message, overlay)); }
}
