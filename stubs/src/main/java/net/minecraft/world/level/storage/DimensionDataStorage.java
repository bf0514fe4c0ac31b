// Stand-in for Minecraft 1.21.1 (stubs/): written from Permission Manager's calls, not Mojang's code.
// One instance per name; saved as <world>/data/<name>.dat (binary NBT) and read back through the factory.
package net.minecraft.world.level.storage;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.level.saveddata.SavedData;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

public class DimensionDataStorage {
    private static final HolderLookup.Provider REGISTRIES = new HolderLookup.Provider() { };
    private final Map<String, SavedData> cache = new HashMap<>();
    private final Path folder;

    public DimensionDataStorage(Path folder) { this.folder = folder; }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        return (T) cache.computeIfAbsent(name, n -> {
            Path file = folder.resolve(n + ".dat");
            if (!Files.exists(file)) return factory.constructor().get();
            try {
                return factory.deserializer().apply(new FriendlyByteBuf(Files.readAllBytes(file)).readNbt(), REGISTRIES);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
    }

    public void save() {
        cache.forEach((name, data) -> {
            if (!data.isDirty()) return;
            FriendlyByteBuf buf = new FriendlyByteBuf();
            buf.writeNbt(data.save(new CompoundTag(), REGISTRIES));
            try {
                Files.createDirectories(folder);
                Files.write(folder.resolve(name + ".dat"), buf.toByteArray());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            data.setDirty(false);
        });
    }
}
