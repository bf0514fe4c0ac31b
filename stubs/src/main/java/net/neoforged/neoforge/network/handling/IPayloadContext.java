// Stand-in for NeoForge 21.1 / FML (stubs/): written from Permission Manager's calls, not NeoForge's code.
package net.neoforged.neoforge.network.handling;

import net.minecraft.world.entity.player.Player;

import java.util.concurrent.CompletableFuture;

public interface IPayloadContext {
    /** The sender on the server; the local player on the client. */
    Player player();

    /** Runs the task on the receiving side's main thread: here, at once. */
    CompletableFuture<Void> enqueueWork(Runnable task);
}
