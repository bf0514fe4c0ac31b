/*
 * Lets an admin free a claimed mod so no player owns it; static encode, decode and handle carry
 * only the mod id.
 */
package com.dorlavia.perman;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class AdminReleaseModPacket {
    private final String modId;

    public AdminReleaseModPacket(String modId) {
        this.modId = modId;
    }

    public static void encode(AdminReleaseModPacket msg, FriendlyByteBuf buf) {
        buf.m_130070_(msg.modId);
    }

    public static AdminReleaseModPacket decode(FriendlyByteBuf buf) {
        return new AdminReleaseModPacket(buf.m_130277_());
    }

    public static void handle(AdminReleaseModPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player != null && player.m_20310_(2)) { // Apenas admin
                AccessStorage storage = AccessStorage.get(player.m_20194_());
                // An unclaimed id does nothing and sends no reply. For a claimed one, both the
                // claim and the owner's mods entry are removed, all clients get the new state,
                // then the sender gets a confirmation.
                if (storage.claimedMods.containsKey(msg.modId)) {
                    UUID ownerId = storage.claimedMods.get(msg.modId);
                    storage.claimedMods.remove(msg.modId);
                    PlayerAccessData ownerData = storage.get(ownerId);
                    ownerData.mods.remove(msg.modId);
                    storage.m_77762_();
                    NetworkHandler.sendToAll(new SyncAccessDataPacket(storage.claimedMods, storage.modDescriptions, storage.playerNames));
                    player.m_213846_(Component.m_237113_("§aMod '" + msg.modId + "' foi liberado com sucesso!"));
                }
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
