// Stand-in for Minecraft 1.21.1 (stubs/): written from Permission Manager's calls, not Mojang's code.
package net.minecraft.core;

public interface HolderLookup {
    /** The registries handed to saved data; the stand-in's hold nothing the mod reads. */
    interface Provider {
    }
}
