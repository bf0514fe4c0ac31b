// Stand-in for Minecraft 1.21.1 (stubs/): written from the stand-in's own saves, not Mojang's code.
// A compound tag as a binary NBT file; used for saved data and for players' attachments.
package net.minecraft.nbt;

import net.minecraft.network.FriendlyByteBuf;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

public final class NbtIo {
    private NbtIo() { }

    /** The tag saved in the file, or null when there is no such file. */
    public static CompoundTag read(Path file) {
        if (!Files.exists(file)) return null;
        try {
            return new FriendlyByteBuf(Files.readAllBytes(file)).readNbt();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void write(CompoundTag tag, Path file) {
        FriendlyByteBuf buf = new FriendlyByteBuf();
        buf.writeNbt(tag);
        try {
            Files.createDirectories(file.getParent());
            Files.write(file, buf.toByteArray());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
