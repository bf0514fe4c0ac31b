/*
 * Registers one client-only key mapping on the mod event bus. The default key is P, in the mod's
 * own category. OPEN_SCREEN stays null until the register event has fired.
 */
package com.dorlavia.perman;

import net.minecraft.client.KeyMapping;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import static org.lwjgl.glfw.GLFW.GLFW_KEY_P;

@Mod.EventBusSubscriber(modid = PerMan.MODID, bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class Keybinds {
    public static KeyMapping OPEN_SCREEN;

    @SubscribeEvent
    public static void register(RegisterKeyMappingsEvent e) {
        OPEN_SCREEN = new KeyMapping("key.perman.open", GLFW_KEY_P, "key.categories.perman");
        e.register(OPEN_SCREEN);
    }
}
