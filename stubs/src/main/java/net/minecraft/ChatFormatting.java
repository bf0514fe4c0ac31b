// Stand-in for Minecraft 1.21.1 (stubs/): written from Permission Manager's calls, not Mojang's code.
package net.minecraft;

public enum ChatFormatting { RED, YELLOW }
