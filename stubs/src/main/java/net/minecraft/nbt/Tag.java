// Stand-in for Minecraft 1.21.1 (stubs/): written from Permission Manager's calls, not Mojang's code.
// Tag ids as in NBT: 1 byte, 3 int, 4 long, 5 float, 6 double, 8 string, 9 list, 10 compound, 11 int array.
package net.minecraft.nbt;

public interface Tag {
    byte getId();

    /** The id of a value held in a compound or list: a Tag, or a boxed number / int[] standing for one. */
    static byte idOf(Object value) {
        if (value instanceof Tag tag) return tag.getId();
        if (value instanceof Byte) return 1;
        if (value instanceof Integer) return 3;
        if (value instanceof Long) return 4;
        if (value instanceof Float) return 5;
        if (value instanceof Double) return 6;
        if (value instanceof int[]) return 11;
        throw new IllegalArgumentException("Not a tag value: " + value);
    }
}
