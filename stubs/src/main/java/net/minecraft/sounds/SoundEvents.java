// Stand-in for Minecraft 1.21.1 (stubs/): written from Permission Manager's calls, not Mojang's code.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public class SoundEvents {
    /**
     * Minecraft holds this one as a Holder of SoundEvent, not a bare SoundEvent.
     */
    public static final SoundEvent UI_BUTTON_CLICK = new SoundEvent(ResourceLocation.parse("ui.button.click"));
    public static final SoundEvent BOOK_PAGE_TURN = new SoundEvent(ResourceLocation.parse("item.book.page_turn"));
    public static final SoundEvent EXPERIENCE_ORB_PICKUP = new SoundEvent(ResourceLocation.parse("entity.experience_orb.pickup"));
    public static final SoundEvent VILLAGER_NO = new SoundEvent(ResourceLocation.parse("entity.villager.no"));
}
