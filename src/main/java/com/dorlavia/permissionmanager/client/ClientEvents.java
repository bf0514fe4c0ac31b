/*
 * After each client tick, turns presses of the permission key into opening a screen: players
 * passing hasPermissions(2) get AdminScreen, others get PlayerScreen.
 */
package com.dorlavia.permissionmanager.client;

import com.dorlavia.permissionmanager.PermissionManager;
import com.dorlavia.permissionmanager.client.gui.AdminScreen;
import com.dorlavia.permissionmanager.client.gui.PlayerScreen;
import com.dorlavia.permissionmanager.client.keybind.PermissionKeyBindings;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

@EventBusSubscriber(modid = PermissionManager.MOD_ID, value = Dist.CLIENT)
public class ClientEvents {

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        // The loop drains every press queued this tick, and the null check skips a key binding
        // that is still null. Only the first press can open a screen: later ones find mc.screen
        // set and are consumed with no effect, and nothing opens while another screen is shown.
        while (PermissionKeyBindings.OPEN_PERMISSION_SCREEN != null && PermissionKeyBindings.OPEN_PERMISSION_SCREEN.consumeClick()) {
            Minecraft mc = Minecraft.getInstance();
            if (mc.screen == null) {
                // Verifica se o jogador é Admin
                LocalPlayer player = mc.player;
                if (player != null && player.hasPermissions(2)) {
                    // Se for admin, abre a tela de administração
                    mc.setScreen(new AdminScreen());
                } else {
                    // Se não for admin, abre a tela normal de jogador
                    mc.setScreen(new PlayerScreen());
                }
            }
        }
    }
}
