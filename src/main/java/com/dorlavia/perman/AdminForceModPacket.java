/*
 * Carries an admin request to grant or revoke one mod for a target player and applies it on the
 * server. The buffer constructor must read the UUID, mod id and flag in the order toBytes writes
 * them. handle updates AccessStorage, then broadcasts claims, descriptions and names to every
 * client.
 */
package com.dorlavia.perman;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class AdminForceModPacket {
    private final UUID targetPlayer;
    private final String modId;
    private final boolean add;

    public AdminForceModPacket(UUID targetPlayer, String modId, boolean add) {
        this.targetPlayer = targetPlayer;
        this.modId = modId;
        this.add = add;
    }

    public AdminForceModPacket(FriendlyByteBuf buf) {
        this.targetPlayer = buf.m_130259_();
        this.modId = buf.m_130277_();
        this.add = buf.readBoolean();
    }

    public void toBytes(FriendlyByteBuf buf) {
        buf.m_130077_(targetPlayer);
        buf.m_130070_(modId);
        buf.writeBoolean(add);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            // Changes apply only when the sender exists and passes m_20310_(2); otherwise nothing
            // happens, though the packet is still marked handled below.
            if (player != null && player.m_20310_(2)) {
                MinecraftServer server = player.m_20194_();
                AccessStorage storage = AccessStorage.get(server);
                PlayerAccessData data = storage.get(targetPlayer);
                if (add) {
                    data.mods.add(modId);
                    // Granting moves the claim: if mod x was owned by A and is forced to B, put
                    // returns A, so A's set loses x while B's gains it.
                    UUID previousOwner = storage.claimedMods.put(modId, targetPlayer);
                    if (previousOwner != null && !previousOwner.equals(targetPlayer)) storage.get(previousOwner).mods.remove(modId);
                } else {
                    data.mods.remove(modId);
                    // The two-argument remove clears the claim only when it points to the target,
                    // so revoking from a non-owner leaves the real owner's claim in place.
                    storage.claimedMods.remove(modId, targetPlayer);
                }
                storage.m_77762_();
                NetworkHandler.sendToAll(new SyncAccessDataPacket(storage.claimedMods, storage.modDescriptions, storage.playerNames));
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
