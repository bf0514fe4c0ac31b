// Stand-in for Minecraft 1.21.1 (stubs/): written from Permission Manager's calls, not Mojang's code.
package net.minecraft.world.entity;

import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

import java.util.UUID;

public class TamableAnimal extends Animal implements OwnableEntity {
    private UUID ownerUUID;

    public TamableAnimal(EntityType<? extends TamableAnimal> type, Level level) { super(type, level); }

    /**
     * Only records the owner, unlike Minecraft, which also marks the animal tame.
     */
    public void tame(Player player) { ownerUUID = player.getUUID(); }

    @Override
    public UUID getOwnerUUID() { return ownerUUID; }
}
