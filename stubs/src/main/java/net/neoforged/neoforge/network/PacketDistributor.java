// Stand-in for NeoForge 21.1 / FML (stubs/): written from Permission Manager's calls, not NeoForge's code.
package net.neoforged.neoforge.network;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public class PacketDistributor {
    /** From the client to its player on the singleplayer server. */
    public static void sendToServer(CustomPacketPayload payload) {
        Minecraft mc = Minecraft.getInstance();
        NetworkRegistry.send(payload, false, mc.getSingleplayerServer().getPlayerList().getPlayer(mc.player.getUUID()));
    }
}
