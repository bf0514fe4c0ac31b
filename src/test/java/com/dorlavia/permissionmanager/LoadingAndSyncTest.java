/*
 * Checks what loading the mod sets up and how state reaches the client: the twelve payload ids,
 * the key binding, the capability and commands, and the server config file written with its
 * defaults. A login test locks choices, restarts, deletes the player's file and rejoins, then
 * checks that the capability and both client states are rebuilt from the world's saved data and
 * that a dimension change sends both states again. The last test sends a blocked-action notice to
 * the client and reads the action bar text.
 */
package com.dorlavia.permissionmanager;

import com.dorlavia.permissionmanager.capability.IPermissionData;
import com.dorlavia.permissionmanager.client.keybind.PermissionKeyBindings;
import com.dorlavia.permissionmanager.client.state.ClientGlobalState;
import com.dorlavia.permissionmanager.client.state.ClientPlayerState;
import com.dorlavia.permissionmanager.network.LockChoicesPacket;
import com.dorlavia.permissionmanager.network.NotifyBlockedActionPacket;
import com.dorlavia.permissionmanager.network.ServerGlobalStatePacket;
import com.dorlavia.permissionmanager.network.SyncPlayerPermissionsPacket;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import org.junit.jupiter.api.Test;
import standin.Host;

import java.nio.file.Files;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class LoadingAndSyncTest extends HostTestBase {

    @Test
    void loadingRegistersPayloadsCapabilityCommandsAndWritesTheServerConfig() throws Exception {
        // All twelve payloads, in both directions, must be registered under the permissionmanager
        // namespace; the id is passed as the failure message.
        for (String id : new String[] {"sync_player_permissions", "server_global_state", "admin_player_data_response", "notify_blocked_action",
                "admin_player_action", "admin_request_player_data", "admin_group_action", "admin_mod_description", "request_choose_mod",
                "admin_update_config", "lock_choices", "player_set_rule"}) {
            assertTrue(NetworkRegistry.isRegistered(ResourceLocation.fromNamespaceAndPath("permissionmanager", id)), id);
        }
        assertNotNull(PermissionKeyBindings.OPEN_PERMISSION_SCREEN);
        ServerPlayer admin = Host.join("Admin", 4, true);
        assertNotNull(cap(admin));
        // A command that succeeds returns 1.
        assertEquals(1, Host.command(admin, "/permman help"));

        // The defaults are written into the world's serverconfig folder on first start, including
        // the three free mods in that order.
        String toml = Files.readString(world.resolve("serverconfig/permissionmanager-server.toml"));
        assertTrue(toml.contains("maxModsPerPlayer = 0"), toml);
        assertTrue(toml.contains("interactionShield = true"), toml);
        assertTrue(toml.contains("freeMods = [\"minecraft\", \"neoforge\", \"permissionmanager\"]"), toml);
    }

    @Test
    void loginRestoresTheSavedProfileAndSendsBothStates() throws Exception {
        ServerPlayer admin = Host.join("Admin", 4, false);
        Host.command(admin, "/permman config setMaxSlots 3");
        Host.command(admin, "/permman config setExclusiveMode true");
        Host.command(admin, "/permman group create tech");
        Host.command(admin, "/permman group addMod tech mekanism");
        Host.command(admin, "/permman config setModDescription create Gears and trains");
        ServerPlayer alex = Host.join("Alex", 0, true);
        // Sent while Alex is the client player, this locks create and the tech group as Alex's
        // choices.
        PacketDistributor.sendToServer(new LockChoicesPacket(Set.of("create"), Set.of("tech")));

        restart(world);
        // Deleting Alex's player file removes any per-player copy, so what Alex gets back on
        // joining must come from the world's saved data.
        Files.delete(world.resolve("playerdata/" + alex.getUUID() + ".dat"));
        admin = Host.join("Admin", 4, false);
        Host.command(admin, "/permman config setMaxSlots 3");
        Host.command(admin, "/permman config setExclusiveMode true");
        alex = Host.join("Alex", 0, true);
        IPermissionData data = cap(alex);
        assertEquals(Set.of("create"), data.getAllowedMods());
        assertTrue(data.isChoicesLocked());

        assertEquals(Set.of("create"), ClientPlayerState.getAllowedMods());
        assertEquals(Set.of("tech"), ClientPlayerState.getSelectedGroups());
        assertTrue(ClientPlayerState.isChoicesLocked());
        assertEquals(3, ClientPlayerState.getMaxSlots());
        // Used slots come out as 2, one for the locked mod and one for the locked group.
        assertEquals(2, ClientPlayerState.getUsedSlots());
        assertTrue(ClientGlobalState.isExclusiveMode());
        assertEquals(alex.getUUID(), ClientGlobalState.getExclusiveOwnersMap().get("create"));
        assertEquals(Set.of("mekanism"), ClientGlobalState.getGroups().get("tech"));
        assertEquals("Gears and trains", ClientGlobalState.getModDescriptionsMap().get("create"));
        assertEquals("Alex", ClientGlobalState.getPlayerName(alex.getUUID()));
        // Four difficulty profiles are sent, and GLOBAL's monster limit has its default of 70.
        assertEquals(4, ClientGlobalState.getDifficultyProfiles().size());
        assertEquals(70, ClientGlobalState.getProgressionProfile("GLOBAL").monsterLimit);

        // The sent list is cleared first, so the two packets checked are the ones the dimension
        // change sends, the player state before the global state.
        alex.connection.sent.clear();
        Host.changeDimension(alex, Level.NETHER);
        assertInstanceOf(SyncPlayerPermissionsPacket.class, alex.connection.sent.get(0));
        assertInstanceOf(ServerGlobalStatePacket.class, alex.connection.sent.get(1));
    }

    @Test
    void blockedActionNoticeShowsOnTheClientsActionBar() {
        ServerPlayer alex = Host.join("Alex", 0, true);
        // Sending the packet to the client runs NotifyBlockedActionPacketHandler, which translates
        // the key with the mod id and shows it on the action bar.
        alex.connection.send(new NotifyBlockedActionPacket("event.permissionmanager.craft_blocked", "create"));
        assertEquals("Criação bloqueada: o mod create não está vinculado a você.", Minecraft.getInstance().overlayMessage.getString());
    }
}
