// Stand-in for Minecraft 1.21.1 (stubs/): written from Permission Manager's calls, not Mojang's code.
package net.minecraft.util;

/** One line of text as the font lays it out. */
public record FormattedCharSequence(String text) {
}
