/*
 * Carries a player's requested set of mod ids from client to server and, on the server, replaces
 * that player's earlier claims with as many requested ones as the rules allow. encode and decode
 * mirror each other as a count followed by that many strings. handle runs queued work that reads
 * and writes the shared AccessStorage claim map and the sender's PlayerAccessData.
 */
package com.dorlavia.perman;

import java.util.HashSet;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class ModSelectionPacket {

    private final Set<String> mods;

    public ModSelectionPacket(Set<String> mods) {
        this.mods = mods;
    }

    /**
     * The size goes first so decode knows how many strings follow, so the write order must stay in
     * step with decode.
     */
    public static void encode(ModSelectionPacket msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.mods.size());
        msg.mods.forEach(buf::m_130070_);
    }

    public static ModSelectionPacket decode(FriendlyByteBuf buf) {
        int size = buf.readInt();
        Set<String> mods = new HashSet<>();
        for (int i = 0; i < size; i++) {
            mods.add(buf.m_130277_());
        }
        return new ModSelectionPacket(mods);
    }

    public static void handle(ModSelectionPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null) return;

            AccessStorage storage = AccessStorage.get(player.m_20194_());
            PlayerAccessData playerData = storage.get(player.m_20148_());

            // The set is copied before clearing so that only claims this sender still owns are
            // released, and a mod now held by someone else keeps its owner.
            Set<String> oldMods = new HashSet<>(playerData.mods);
            for (String oldMod : oldMods) {
                if (storage.claimedMods.containsKey(oldMod) && storage.claimedMods.get(oldMod).equals(player.m_20148_())) {
                    storage.claimedMods.remove(oldMod);
                }
            }

            playerData.mods.clear();
            int maxMods = PerManConfig.MAX_MODS.get();
            int addedCount = 0;

            // Free mods are skipped without counting toward the limit. With maxMods 4 and six
            // requested, where the first two belong to others, the next four are claimed and the
            // sixth is dropped. Which ones come first depends on HashSet order.
            for (String mod : msg.mods) {
                if (addedCount >= maxMods) break;

                if (storage.claimedMods.containsKey(mod) && !storage.claimedMods.get(mod).equals(player.m_20148_())) {
                    player.m_213846_(Component.m_237113_("§cMod '" + mod + "' já foi escolhido por outro jogador!"));
                    continue;
                }

                if (PerManConfig.FREE_MODS.get().contains(mod)) continue;

                storage.claimedMods.put(mod, player.m_20148_());
                playerData.mods.add(mod);
                addedCount++;
            }

            storage.m_77762_();
            player.m_213846_(Component.m_237113_("§aSeleção atualizada! Mods escolhidos: " + addedCount));
        });
        ctx.get().setPacketHandled(true);
    }
}
