/*
 * Sets up the mod's single network channel and registers its six message types, each with an
 * encoder, a decoder and a handler. sendToAll broadcasts any registered message to every connected
 * client, and init must run before any message is sent.
 */
package com.dorlavia.perman;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

public class NetworkHandler {
    private static final String PROTOCOL = "1";
    /**
     * Both sides advertise PROTOCOL and accept a peer only if its version string equals it
     * exactly.
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("perman", "main"),
            () -> PROTOCOL,
            PROTOCOL::equals,
            PROTOCOL::equals
    );

    public static void init() {
        // Ids are handed out in registration order starting at 0. Both sides must register the
        // same types in the same order, or packets decode as the wrong class.
        int id = 0;

        CHANNEL.registerMessage(id++, ModSelectionPacket.class,
                ModSelectionPacket::encode,
                ModSelectionPacket::decode,
                ModSelectionPacket::handle);

        CHANNEL.registerMessage(id++, AdminReleaseModPacket.class,
                AdminReleaseModPacket::encode,
                AdminReleaseModPacket::decode,
                AdminReleaseModPacket::handle);

        CHANNEL.registerMessage(id++, AdminUpdateDescriptionPacket.class,
                AdminUpdateDescriptionPacket::encode,
                AdminUpdateDescriptionPacket::decode,
                AdminUpdateDescriptionPacket::handle);

        CHANNEL.registerMessage(id++, SyncAccessDataPacket.class,
                SyncAccessDataPacket::encode,
                SyncAccessDataPacket::decode,
                SyncAccessDataPacket::handle);

        CHANNEL.registerMessage(id++, RequestSyncPacket.class,
                RequestSyncPacket::encode,
                RequestSyncPacket::decode,
                RequestSyncPacket::handle);

        // This type uses an instance writer and a buffer-taking constructor instead of static
        // encode and decode methods.
        CHANNEL.registerMessage(id++, AdminForceModPacket.class,
                AdminForceModPacket::toBytes,
                AdminForceModPacket::new,
                AdminForceModPacket::handle);
    }

    public static void sendToAll(Object msg) {
        CHANNEL.send(PacketDistributor.ALL.noArg(), msg);
    }
}
