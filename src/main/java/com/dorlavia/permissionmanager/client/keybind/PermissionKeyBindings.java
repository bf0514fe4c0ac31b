/*
 * Creates the client key mapping that opens the permission screen and registers it, with P as the
 * default key and the mod's own category, both named by translation keys. Registration runs on the
 * mod event bus, on the client only. OPEN_PERMISSION_SCREEN is null until RegisterKeyMappingsEvent
 * has fired, so callers must not read it earlier.
 */
package com.dorlavia.permissionmanager.client.keybind;

import net.minecraft.client.KeyMapping;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;

import static org.lwjgl.glfw.GLFW.GLFW_KEY_P;

@EventBusSubscriber(modid = "permissionmanager", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class PermissionKeyBindings {

    public static KeyMapping OPEN_PERMISSION_SCREEN;

    @SubscribeEvent
    public static void registerKeyBindings(RegisterKeyMappingsEvent event) {
        OPEN_PERMISSION_SCREEN = new KeyMapping(
                "key.permissionmanager.open_screen",
                GLFW_KEY_P,
                "key.categories.permissionmanager");

        event.register(OPEN_PERMISSION_SCREEN);
    }

    public static KeyMapping getOpenScreenKey() {
        return OPEN_PERMISSION_SCREEN;
    }
}
