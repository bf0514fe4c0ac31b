// Stand-in for Minecraft 1.21.1 (stubs/): written from Permission Manager's calls, not Mojang's code.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

public class KeyMapping {
    private static final List<KeyMapping> ALL = new ArrayList<>();
    private final int key;
    private int clickCount;

    public KeyMapping(String name, int key, String category) {
        this.key = key;
        ALL.add(this);
    }

    /** A press of the key with this GLFW code. */
    public static void click(int key) {
        for (KeyMapping mapping : ALL) if (mapping.key == key) mapping.clickCount++;
    }

    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }
}
