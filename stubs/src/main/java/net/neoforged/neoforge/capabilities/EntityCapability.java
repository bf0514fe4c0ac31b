// Stand-in for NeoForge 21.1 / FML (stubs/): written from Permission Manager's calls, not NeoForge's code.
package net.neoforged.neoforge.capabilities;

import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import org.jetbrains.annotations.Nullable;

import java.util.HashMap;
import java.util.Map;

public class EntityCapability<T, C> {
    private final Map<EntityType<?>, ICapabilityProvider<Entity, C, T>> providers = new HashMap<>();

    public static <T> EntityCapability<T, @Nullable Direction> createSided(ResourceLocation name, Class<T> type) { return new EntityCapability<>(); }

    @SuppressWarnings("unchecked")
    <E extends Entity> void register(EntityType<E> type, ICapabilityProvider<? super E, C, T> provider) {
        providers.put(type, (ICapabilityProvider<Entity, C, T>) provider);
    }

    /** What the provider registered for the entity's type gives, or null. */
    public T getCapability(Entity entity, C context) {
        ICapabilityProvider<Entity, C, T> provider = providers.get(entity.getType());
        return provider == null ? null : provider.getCapability(entity, context);
    }
}
