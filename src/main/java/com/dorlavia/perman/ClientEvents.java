package com.dorlavia.perman;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "perman", value = Dist.CLIENT)
public class ClientEvents {

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;

        while (Keybinds.OPEN_SCREEN != null && Keybinds.OPEN_SCREEN.m_90859_()) {
            Minecraft mc = Minecraft.m_91087_();
            if (mc.f_91080_ == null) {
                // 1. Pede para o servidor enviar a lista atualizada
                NetworkHandler.CHANNEL.sendToServer(new RequestSyncPacket());

                // 2. Verifica se o jogador é Admin
                LocalPlayer player = mc.f_91074_;
                if (player != null && player.m_20310_(2)) {
                    // Se for admin, abre a tela de administração
                    ClientAccess.openAdminScreen();
                } else {
                    // Se não for admin, abre a tela normal de jogador
                    ClientAccess.openPlayerScreen();
                }
            }
        }
    }
}
