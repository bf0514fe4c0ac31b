// Stand-in for Minecraft 1.21.1 (stubs/): written from Permission Manager's calls, not Mojang's code.
package net.minecraft.network.protocol.game;

import net.minecraft.network.chat.Component;

/** A message shown to a player: in chat, or on the action bar when {@code overlay}. */
public record ClientboundSystemChatPacket(Component content, boolean overlay) {
}
