// Stand-in for Minecraft 1.21.1 (stubs/): written from Permission Manager's calls, not Mojang's code.
package net.minecraft.world.entity;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

public class EntityType<T extends Entity> {
    public static final EntityType<Player> PLAYER = new EntityType<>("minecraft:player");

    private final ResourceLocation id;

    public EntityType(String id) { this.id = ResourceLocation.parse(id); }

    /**
     * A slash in the path stays a slash here, where Minecraft turns it into a dot.
     */
    public String getDescriptionId() { return "entity." + id.getNamespace() + "." + id.getPath(); }
}
