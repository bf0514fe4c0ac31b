/*
 * Runs on each crafted item and blocks crafts from mods the crafting player has not unlocked. The
 * mod id comes from the crafted item's registry key. Ids "minecraft", "forge", "perman" and any id
 * listed in FREE_MODS always pass. Otherwise the player passes only if their stored mods in
 * AccessStorage contain the id or the name of a MOD_GROUPS group that lists it. If the player
 * fails, the crafted stack gets m_41764_(0) and the player is sent a message.
 */
package com.dorlavia.perman;

import java.util.List;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = PerMan.MODID)
public class CraftBlocker {

    @SubscribeEvent
    public static void onCraft(PlayerEvent.ItemCraftedEvent e) {
        Player player = e.getEntity();
        // Stops here when the world's m_5776_() is true, so the checks below only run when it is
        // false.
        if (player.m_9236_().m_5776_()) return;

        MinecraftServer server = player.m_20194_();
        if (server == null) return;

        ResourceLocation id = ForgeRegistries.ITEMS.getKey(e.getCrafting().m_41720_());
        if (id == null) return;
        String modId = id.m_135827_();
        UUID playerId = player.m_20148_();
        
        if (modId.equals("minecraft") || modId.equals("forge") || modId.equals("perman")) return;

        List<? extends String> freeMods = PerManConfig.FREE_MODS.get();
        if (freeMods.contains(modId)) return;

        AccessStorage storage = AccessStorage.get(server);
        PlayerAccessData playerData = storage.get(playerId);
        boolean hasAccess = playerData.mods.contains(modId);

        if (!hasAccess) {
            // Entries look like "GroupName:mod1,mod2"; owning the group grants access to its mods
            List<? extends String> groups = PerManConfig.MOD_GROUPS.get();
            // Example: entry "Tech:create, mekanism" with modId "mekanism" splits into "Tech" and
            // "create, mekanism". The trimmed " mekanism" matches, so access depends on
            // playerData.mods holding "Tech". An entry with no colon is skipped.
            for (String g : groups) {
                String[] parts = g.split(":");
                if (parts.length > 1) {
                    String groupName = parts[0];
                    String[] modsInGroup = parts[1].split(",");

                    for (String m : modsInGroup) {
                        if (m.trim().equals(modId)) {
                            if (playerData.mods.contains(groupName)) {
                                hasAccess = true;
                                break;
                            }
                        }
                    }
                }
                if (hasAccess) break;
            }
        }

        if (!hasAccess) {
            // Both branches zero the stack. Only the message differs, based on whether claimedMods
            // has an entry for this mod.
            if (storage.claimedMods.containsKey(modId)) {
                e.getCrafting().m_41764_(0);
                player.m_213846_(Component.m_237113_("§cEste mod pertence a outro jogador!"));
            } else {
                e.getCrafting().m_41764_(0);
                player.m_213846_(Component.m_237113_("§cVocê não tem acesso ao mod: " + modId));
            }
        }
    }
}
