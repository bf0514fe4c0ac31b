// Stand-in for Minecraft 1.21.1 (stubs/): written from Permission Manager's calls, not Mojang's code.
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

import java.util.UUID;

public class LocalPlayer extends Player {
    public LocalPlayer(UUID uuid, String name, int permissionLevel) { super(null, uuid, name, permissionLevel); }

    @Override
    public void displayClientMessage(Component message, boolean overlay) {
        Minecraft mc = Minecraft.getInstance();
        if (overlay) mc.overlayMessage = message;
        else mc.chat.add(message);
    }
}
