// Stand-in for Minecraft 1.21.1 (stubs/): written from Permission Manager's calls, not Mojang's code.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

public class IronGolem extends Mob {
    private boolean playerCreated;

    public IronGolem(EntityType<? extends IronGolem> type, Level level) {
        super(type, level);
        // No base value is set here; Minecraft's iron golem has 15 attack damage.
        defineAttribute(Attributes.ATTACK_DAMAGE);
    }

    public boolean isPlayerCreated() { return playerCreated; }

    public void setPlayerCreated(boolean playerCreated) { this.playerCreated = playerCreated; }
}
