// Stand-in for Minecraft 1.21.1 (stubs/): written from Permission Manager's calls, not Mojang's code.
package net.minecraft.world.entity.player;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

import java.util.UUID;

public class Player extends LivingEntity {
    private final String name;
    private final int permissionLevel;

    public Player(Level level, UUID uuid, String name, int permissionLevel) {
        super(EntityType.PLAYER, level);
        setUUID(uuid);
        this.name = name;
        this.permissionLevel = permissionLevel;
        defineAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(1);
    }

    @Override
    public Component getName() { return Component.literal(name); }

    public String getScoreboardName() { return name; }

    public boolean hasPermissions(int level) { return permissionLevel >= level; }

    public int getPermissionLevel() { return permissionLevel; }

    /** Shows a message on the action bar ({@code overlay}) or in chat. */
    public void displayClientMessage(Component message, boolean overlay) { }
}
