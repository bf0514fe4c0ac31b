// Stand-in for Minecraft 1.21.1 (stubs/): written from Permission Manager's calls, not Mojang's code.
package net.minecraft.commands;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

import java.util.function.Supplier;

/** Who runs a command: here always a player. */
public class CommandSourceStack {
    private final ServerPlayer player;

    public CommandSourceStack(ServerPlayer player) { this.player = player; }

    public ServerLevel getLevel() { return player.serverLevel(); }

    public MinecraftServer getServer() { return player.getServer(); }

    public boolean hasPermission(int level) { return player.hasPermissions(level); }

    public void sendSuccess(Supplier<Component> message, boolean allowLogging) { player.sendSystemMessage(message.get()); }

    public void sendFailure(Component message) { player.sendSystemMessage(message.withStyle(ChatFormatting.RED)); }
}
