/*
 * Gives every test a fresh world folder from JUnit's @TempDir with a server started on it before
 * the test and stopped after it, plus shared helpers that read the overworld's saved data, a
 * player's permission capability and the last line a player was told.
 */
package com.dorlavia.permissionmanager;

import com.dorlavia.permissionmanager.capability.IPermissionData;
import com.dorlavia.permissionmanager.capability.PermissionCapabilityProvider;
import com.dorlavia.permissionmanager.data.PermissionManagerSavedData;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;
import standin.Host;

import java.nio.file.Path;
import java.util.List;

/** Each test gets a new world on the stand-in host; the mod itself is loaded once. */
public abstract class HostTestBase {
    @TempDir
    protected Path world;

    @BeforeEach
    void startServer() {
        Host.startServer(world);
    }

    @AfterEach
    void stopServer() {
        // The check covers a test that left the server stopped, such as one that failed between
        // the two halves of restart.
        if (Host.server() != null) Host.stopServer();
    }

    /**
     * Stopping and starting on the same folder drops what is held in memory, so only data saved
     * with the world remains.
     */
    protected static void restart(Path world) {
        Host.stopServer();
        Host.startServer(world);
    }

    /**
     * Always the overworld's data, whatever dimension the players are in.
     */
    protected static PermissionManagerSavedData data() {
        return PermissionManagerSavedData.get(Host.server().overworld());
    }

    protected static IPermissionData cap(ServerPlayer player) {
        return player.getCapability(PermissionCapabilityProvider.PERMISSION_DATA, null);
    }

    protected static String lastTold(ServerPlayer player) {
        List<String> told = Host.told(player);
        // Returns an empty string when the player has been told nothing, instead of failing on an
        // empty list.
        return told.isEmpty() ? "" : told.get(told.size() - 1);
    }
}
