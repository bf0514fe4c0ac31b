// Stand-in for Minecraft 1.21.1 (stubs/): written from Permission Manager's calls, not Mojang's code.
package net.minecraft.nbt;

import com.mojang.serialization.Codec;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class CompoundTag implements Tag {
    /**
     * Passes the tag through unchanged as its own saved form, unlike DataFixerUpper codecs, which
     * encode through DynamicOps.
     */
    public static final Codec<CompoundTag> CODEC = Codec.of(tag -> tag, data -> (CompoundTag) data);

    /**
     * Holds numbers boxed and UUIDs as int[] rather than as tag objects, as Minecraft does.
     */
    private final Map<String, Object> values = new LinkedHashMap<>();

    @Override
    public byte getId() { return 10; }

    public Set<String> getAllKeys() { return values.keySet(); }

    /** The raw value behind a key: a Tag, a boxed number or an int[]. */
    public Object getValue(String key) { return values.get(key); }

    public void putValue(String key, Object value) { Tag.idOf(value); values.put(key, value); }

    public boolean contains(String key) { return values.containsKey(key); }

    public boolean contains(String key, int type) { return values.containsKey(key) && Tag.idOf(values.get(key)) == type; }

    public Tag put(String key, Tag tag) { values.put(key, tag); return tag; }

    public void putString(String key, String value) { values.put(key, StringTag.valueOf(value)); }

    public void putInt(String key, int value) { values.put(key, value); }

    public void putFloat(String key, float value) { values.put(key, value); }

    public void putDouble(String key, double value) { values.put(key, value); }

    public void putBoolean(String key, boolean value) { values.put(key, (byte) (value ? 1 : 0)); }

    public void putUUID(String key, UUID id) {
        long m = id.getMostSignificantBits(), l = id.getLeastSignificantBits();
        values.put(key, new int[] {(int) (m >> 32), (int) m, (int) (l >> 32), (int) l});
    }

    private Number number(String key) { return values.get(key) instanceof Number n ? n : 0; }

    public int getInt(String key) { return number(key).intValue(); }

    public float getFloat(String key) { return number(key).floatValue(); }

    public double getDouble(String key) { return number(key).doubleValue(); }

    public boolean getBoolean(String key) { return number(key).byteValue() != 0; }

    public String getString(String key) { return values.get(key) instanceof StringTag s ? s.getAsString() : ""; }

    public UUID getUUID(String key) {
        int[] a = (int[]) values.get(key);
        return new UUID((long) a[0] << 32 | a[1] & 0xFFFFFFFFL, (long) a[2] << 32 | a[3] & 0xFFFFFFFFL);
    }

    public CompoundTag getCompound(String key) { return values.get(key) instanceof CompoundTag c ? c : new CompoundTag(); }

    public ListTag getList(String key, int elementType) {
        if (values.get(key) instanceof ListTag list && (list.isEmpty() || list.getElementType() == elementType)) return list;
        return new ListTag();
    }
}
