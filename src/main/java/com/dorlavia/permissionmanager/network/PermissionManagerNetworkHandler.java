/*
 * Registers every custom payload of the mod with NeoForge during RegisterPayloadHandlersEvent:
 * four server-to-client types and eight client-to-server types, each tied to its TYPE id, its
 * STREAM_CODEC and a handler. Once registered, an incoming payload is decoded with its codec and
 * passed to the handler for its direction. sendToServer lets client code send any of the
 * client-to-server types.
 */
package com.dorlavia.permissionmanager.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public class PermissionManagerNetworkHandler {

    /**
     * Every payload is registered under this one string, and NeoForge checks that both ends of a
     * connection agree on it, so a change to any codec layout should come with a new value.
     */
    public static final String PROTOCOL_VERSION = "1";

    public static void registerPayloads(RegisterPayloadHandlersEvent event) {
        final PayloadRegistrar registrar = event.registrar(PROTOCOL_VERSION);

        // Server -> Client
        registrar.playToClient(
                SyncPlayerPermissionsPacket.TYPE,
                SyncPlayerPermissionsPacket.STREAM_CODEC,
                (payload, context) -> SyncPlayerPermissionsPacket.handle(payload, context)
        );

        registrar.playToClient(
                ServerGlobalStatePacket.TYPE,
                ServerGlobalStatePacket.STREAM_CODEC,
                (payload, context) -> ServerGlobalStatePacket.handle(payload, context)
        );

        registrar.playToClient(
                AdminPlayerDataResponsePacket.TYPE,
                AdminPlayerDataResponsePacket.STREAM_CODEC,
                (payload, context) -> AdminPlayerDataResponsePacket.handle(payload, context)
        );

        // Unlike the other entries, this one goes straight to
        // NotifyBlockedActionPacketHandler::handle rather than through the packet's static handle,
        // so the enqueueWork step there is not on this path.
        registrar.playToClient(
                NotifyBlockedActionPacket.TYPE,
                NotifyBlockedActionPacket.STREAM_CODEC,
                NotifyBlockedActionPacketHandler::handle
        );

        // Client -> Server
        registrar.playToServer(
                AdminPlayerActionPacket.TYPE,
                AdminPlayerActionPacket.STREAM_CODEC,
                (payload, context) -> AdminPlayerActionPacket.handle(payload, context)
        );

        // Handlers registered with playToServer receive payloads sent by clients, so their context
        // refers to the sending player's connection.
        registrar.playToServer(
                AdminRequestPlayerDataPacket.TYPE,
                AdminRequestPlayerDataPacket.STREAM_CODEC,
                (payload, context) -> AdminRequestPlayerDataPacket.handle(payload, context)
        );

        registrar.playToServer(
                AdminGroupActionPacket.TYPE,
                AdminGroupActionPacket.STREAM_CODEC,
                (payload, context) -> AdminGroupActionPacket.handle(payload, context)
        );

        registrar.playToServer(
                AdminModDescriptionPacket.TYPE,
                AdminModDescriptionPacket.STREAM_CODEC,
                (payload, context) -> AdminModDescriptionPacket.handle(payload, context)
        );

        registrar.playToServer(
                RequestChooseModPacket.TYPE,
                RequestChooseModPacket.STREAM_CODEC,
                (payload, context) -> RequestChooseModPacket.handle(payload, context)
        );

        registrar.playToServer(
                AdminUpdateConfigPacket.TYPE,
                AdminUpdateConfigPacket.STREAM_CODEC,
                (payload, context) -> AdminUpdateConfigPacket.handle(payload, context)
        );

        registrar.playToServer(
                LockChoicesPacket.TYPE,
                LockChoicesPacket.STREAM_CODEC,
                (payload, context) -> LockChoicesPacket.handle(payload, context)
        );

        registrar.playToServer(
                PlayerSetRulePacket.TYPE,
                PlayerSetRulePacket.STREAM_CODEC,
                (payload, context) -> PlayerSetRulePacket.handle(payload, context)
        );
    }


    /**
     * Only meaningful from the client, and the payload should be one of the playToServer types
     * above so the server can decode it.
     */
    public static void sendToServer(CustomPacketPayload msg) {
        PacketDistributor.sendToServer(msg);
    }
}
