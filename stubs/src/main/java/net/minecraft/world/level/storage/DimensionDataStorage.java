// Stand-in for Minecraft 1.21.1 (stubs/): written from Permission Manager's calls, not Mojang's code.
// One instance per name; saved as <world>/data/<name>.dat (binary NBT) and read back through the factory.
package net.minecraft.world.level.storage;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.saveddata.SavedData;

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
            CompoundTag saved = NbtIo.read(folder.resolve(n + ".dat"));
            return saved == null ? factory.constructor().get() : factory.deserializer().apply(saved, REGISTRIES);
        });
    }

    public void save() {
        cache.forEach((name, data) -> {
            if (!data.isDirty()) return;
            NbtIo.write(data.save(new CompoundTag(), REGISTRIES), folder.resolve(name + ".dat"));
            data.setDirty(false);
        });
    }
}
