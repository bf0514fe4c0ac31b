// Stand-in for Minecraft 1.21.1 (stubs/): written from Permission Manager's calls, not Mojang's code.
package net.minecraft.client.sounds;

import net.minecraft.client.resources.sounds.SimpleSoundInstance;

/** There is no sound device: playing does nothing. */
public class SoundManager {
    public void play(SimpleSoundInstance sound) { }
}
