// Stand-in for NeoForge 21.1 / FML (stubs/): written from Permission Manager's calls, not NeoForge's code.
package net.neoforged.neoforge.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.IEventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

public class DeferredRegister<T> {
    private final ResourceKey<? extends Registry<T>> registryKey;
    private final String namespace;
    private final List<DeferredHolder<T, ?>> entries = new ArrayList<>();

    private DeferredRegister(ResourceKey<? extends Registry<T>> registryKey, String namespace) {
        this.registryKey = registryKey;
        this.namespace = namespace;
    }

    public static <T> DeferredRegister<T> create(ResourceKey<? extends Registry<T>> registryKey, String namespace) {
        return new DeferredRegister<>(registryKey, namespace);
    }

    /**
     * A repeated name is accepted in this stub, whereas NeoForge's DeferredRegister throws on a
     * duplicate registration.
     */
    public <I extends T> DeferredHolder<T, I> register(String name, Supplier<? extends I> factory) {
        DeferredHolder<T, I> holder = new DeferredHolder<>(ResourceLocation.fromNamespaceAndPath(namespace, name), factory);
        entries.add(holder);
        return holder;
    }

    /** The entries are created and put in the registry when its RegisterEvent reaches this bus. */
    @SuppressWarnings("unchecked")
    public void register(IEventBus bus) {
        // Calling this again adds a second listener in this stub, whereas NeoForge refuses to
        // register one DeferredRegister to more than one event bus.
        bus.addListener(RegisterEvent.class, event -> {
            if (event.getRegistryKey().equals(registryKey)) entries.forEach(holder -> holder.bind((Registry<T>) event.getRegistry()));
        });
    }

    public static class DeferredHolder<R, T extends R> implements Supplier<T> {
        private final ResourceLocation id;
        private final Supplier<? extends T> factory;
        private T value;

        private DeferredHolder(ResourceLocation id, Supplier<? extends T> factory) { this.id = id; this.factory = factory; }

        private void bind(Registry<R> registry) { if (value == null) value = registry.register(id, factory.get()); }

        @Override
        public T get() {
            if (value == null) throw new NullPointerException("Trying to access unbound value: " + id);
            return value;
        }
    }
}
