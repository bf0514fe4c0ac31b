// Stand-in for Minecraft 1.21.1 (stubs/): written from Permission Manager's calls, not Mojang's code.
package net.minecraft;

public enum ChatFormatting {
    RED(0xFF5555), YELLOW(0xFFFF55);

    private final int color;

    ChatFormatting(int color) { this.color = color; }

    public int getColor() { return color; }
}
