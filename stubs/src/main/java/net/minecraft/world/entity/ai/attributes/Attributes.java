// Stand-in for Minecraft 1.21.1 (stubs/): written from Permission Manager's calls, not Mojang's code.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.core.Holder;

public class Attributes {
    public static final Holder<Attribute> MAX_HEALTH = Holder.direct(new Attribute("attribute.name.generic.max_health", 20));
    public static final Holder<Attribute> ARMOR = Holder.direct(new Attribute("attribute.name.generic.armor", 0));
    public static final Holder<Attribute> ATTACK_DAMAGE = Holder.direct(new Attribute("attribute.name.generic.attack_damage", 2));
}
