// Stand-in for Minecraft 1.21.1 (stubs/): written from Permission Manager's calls, not Mojang's code.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.resources.ResourceLocation;

import java.util.LinkedHashMap;
import java.util.Map;

public class AttributeInstance {
    private double baseValue;
    private final Map<ResourceLocation, AttributeModifier> transientModifiers = new LinkedHashMap<>();

    public AttributeInstance(double baseValue) { this.baseValue = baseValue; }

    public double getBaseValue() { return baseValue; }

    public void setBaseValue(double baseValue) { this.baseValue = baseValue; }

    /** Replaces any modifier with the same id. */
    public void addOrUpdateTransientModifier(AttributeModifier modifier) { transientModifiers.put(modifier.id(), modifier); }

    public double getValue() {
        double value = baseValue;
        for (AttributeModifier m : transientModifiers.values()) value += m.amount();
        return value;
    }
}
