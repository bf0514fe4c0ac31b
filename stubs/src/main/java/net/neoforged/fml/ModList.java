// Stand-in for NeoForge 21.1 / FML (stubs/): written from Permission Manager's calls, not NeoForge's code.
package net.neoforged.fml;

import net.neoforged.neoforgespi.language.IModInfo;

import java.util.ArrayList;
import java.util.List;

public class ModList {
    private static final ModList INSTANCE = new ModList();
    private final List<IModInfo> mods = new ArrayList<>();

    public static ModList get() { return INSTANCE; }

    public List<IModInfo> getMods() { return mods; }

    public record ModInfo(String getModId, String getDisplayName, String getDescription) implements IModInfo {
    }
}
