// Stand-in for Minecraft 1.21.1 (stubs/): written from Permission Manager's calls, not Mojang's code.
// A growable byte buffer with separate write and read positions, as payloads travel in.
package net.minecraft.network;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class FriendlyByteBuf {
    private byte[] bytes = new byte[64];
    private int writerIndex, readerIndex;

    public FriendlyByteBuf() { }

    public FriendlyByteBuf(byte[] data) { bytes = data.length == 0 ? new byte[1] : data.clone(); writerIndex = data.length; }

    public byte[] toByteArray() { return Arrays.copyOf(bytes, writerIndex); }

    public void writeByte(int b) {
        if (writerIndex == bytes.length) bytes = Arrays.copyOf(bytes, bytes.length * 2);
        bytes[writerIndex++] = (byte) b;
    }

    public byte readByte() {
        if (readerIndex >= writerIndex) throw new IndexOutOfBoundsException("Read past the end of the buffer");
        return bytes[readerIndex++];
    }

    public int readableBytes() { return writerIndex - readerIndex; }

    public void writeBoolean(boolean b) { writeByte(b ? 1 : 0); }

    public boolean readBoolean() { return readByte() != 0; }

    public void writeInt(int v) { for (int s = 24; s >= 0; s -= 8) writeByte(v >>> s); }

    public int readInt() { int v = 0; for (int i = 0; i < 4; i++) v = v << 8 | readByte() & 0xFF; return v; }

    public void writeLong(long v) { writeInt((int) (v >>> 32)); writeInt((int) v); }

    public long readLong() { return (long) readInt() << 32 | readInt() & 0xFFFFFFFFL; }

    public void writeVarInt(int v) {
        while ((v & ~0x7F) != 0) { writeByte(v & 0x7F | 0x80); v >>>= 7; }
        writeByte(v);
    }

    public int readVarInt() {
        int v = 0, shift = 0;
        byte b;
        do {
            if (shift >= 35) throw new IllegalStateException("VarInt too big");
            b = readByte();
            v |= (b & 0x7F) << shift;
            shift += 7;
        } while ((b & 0x80) != 0);
        return v;
    }

    /**
     * No length limit is checked in this stub, whereas the game's writeUtf and readUtf reject
     * strings longer than 32767 characters by default.
     */
    public void writeUtf(String s) {
        byte[] utf = s.getBytes(StandardCharsets.UTF_8);
        writeVarInt(utf.length);
        for (byte b : utf) writeByte(b);
    }

    public String readUtf() {
        int length = readVarInt();
        if (length > readableBytes()) throw new IndexOutOfBoundsException("String longer than the buffer");
        String s = new String(bytes, readerIndex, length, StandardCharsets.UTF_8);
        readerIndex += length;
        return s;
    }

    /**
     * NBT here uses the stub's own layout (VarInt counts, keys through writeUtf, an id on every
     * list element, no end tag), not the game's standard NBT, and ids 2, 7 and 12 (short, byte
     * array, long array), which the game supports, throw here.
     */
    public void writeNbt(CompoundTag tag) { writeTag(tag); }

    public CompoundTag readNbt() { return (CompoundTag) readTag(readByte()); }

    private void writeTag(Object value) {
        byte id = Tag.idOf(value);
        writeByte(id);
        switch (id) {
            case 1 -> writeByte((Byte) value);
            case 3 -> writeInt((Integer) value);
            case 4 -> writeLong((Long) value);
            case 5 -> writeInt(Float.floatToIntBits((Float) value));
            case 6 -> writeLong(Double.doubleToLongBits((Double) value));
            case 8 -> writeUtf(((StringTag) value).getAsString());
            case 9 -> { ListTag list = (ListTag) value; writeVarInt(list.size()); list.forEach(this::writeTag); }
            case 10 -> {
                CompoundTag tag = (CompoundTag) value;
                writeVarInt(tag.getAllKeys().size());
                for (String key : tag.getAllKeys()) { writeUtf(key); writeTag(tag.getValue(key)); }
            }
            case 11 -> { int[] a = (int[]) value; writeVarInt(a.length); for (int i : a) writeInt(i); }
            default -> throw new IllegalArgumentException("Tag id " + id);
        }
    }

    private Object readTag(byte id) {
        switch (id) {
            case 1: return readByte();
            case 3: return readInt();
            case 4: return readLong();
            case 5: return Float.intBitsToFloat(readInt());
            case 6: return Double.longBitsToDouble(readLong());
            case 8: return StringTag.valueOf(readUtf());
            case 9: { ListTag list = new ListTag(); for (int n = readVarInt(); n > 0; n--) list.add((Tag) readTag(readByte())); return list; }
            case 10: { CompoundTag tag = new CompoundTag(); for (int n = readVarInt(); n > 0; n--) { String key = readUtf(); tag.putValue(key, readTag(readByte())); } return tag; }
            case 11: { int[] a = new int[readVarInt()]; for (int i = 0; i < a.length; i++) a[i] = readInt(); return a; }
            default: throw new IllegalArgumentException("Tag id " + id);
        }
    }
}
