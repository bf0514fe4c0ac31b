// Stand-in for Minecraft 1.21.1 (stubs/): written from Permission Manager's calls, not Mojang's code.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

public class BuiltInRegistries {
    public static final Registry<Item> ITEM = new Registry<>(ResourceLocation.parse("minecraft:air"));
    public static final Registry<Block> BLOCK = new Registry<>(ResourceLocation.parse("minecraft:air"));

    static {
        // Only air is registered; Minecraft registers every vanilla item and block.
        ITEM.register(ResourceLocation.parse("minecraft:air"), new Item());
        BLOCK.register(ResourceLocation.parse("minecraft:air"), Block.AIR);
    }
}
