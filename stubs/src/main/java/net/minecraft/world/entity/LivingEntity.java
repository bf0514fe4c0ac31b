// Stand-in for Minecraft 1.21.1 (stubs/): written from Permission Manager's calls, not Mojang's code.
package net.minecraft.world.entity;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

import java.util.HashMap;
import java.util.Map;

public class LivingEntity extends Entity {
    private final Map<Holder<Attribute>, AttributeInstance> attributes = new HashMap<>();
    private float health;

    public LivingEntity(EntityType<?> type, Level level) {
        super(type, level);
        // Only max health and armor are defined in this stub, whereas the game gives living
        // entities more attributes, such as movement speed.
        defineAttribute(Attributes.MAX_HEALTH);
        defineAttribute(Attributes.ARMOR);
        health = getMaxHealth();
    }

    /** Gives this entity the attribute at its default value. */
    public AttributeInstance defineAttribute(Holder<Attribute> attribute) {
        return attributes.computeIfAbsent(attribute, a -> new AttributeInstance(a.value().defaultValue()));
    }

    public AttributeInstance getAttribute(Holder<Attribute> attribute) { return attributes.get(attribute); }

    public double getAttributeValue(Holder<Attribute> attribute) {
        AttributeInstance instance = attributes.get(attribute);
        if (instance == null) throw new IllegalArgumentException("Can't find attribute " + attribute.value().descriptionId());
        return instance.getValue();
    }

    public float getMaxHealth() { return (float) getAttributeValue(Attributes.MAX_HEALTH); }

    public float getHealth() { return health; }

    public void setHealth(float health) { this.health = Math.max(0, Math.min(health, getMaxHealth())); }

    public int getArmorValue() { return (int) Math.floor(getAttributeValue(Attributes.ARMOR)); }
}
