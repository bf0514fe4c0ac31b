/*
 * Drives the /permman admin commands end to end on the Host server: each test joins players with a
 * permission level, runs chat commands, and checks where the change lands, that is the overworld's
 * saved data, the player's capability, the client-side ClientGlobalState and ClientPlayerState,
 * and the chat reply read back through lastTold. Two tests stop the server, change or keep the
 * world folder and start it again, so they check what is read back on load rather than what is
 * held in memory. The rest run on the fresh world HostTestBase starts for them.
 */
package com.dorlavia.permissionmanager;

import com.dorlavia.permissionmanager.client.state.ClientGlobalState;
import com.dorlavia.permissionmanager.client.state.ClientPlayerState;
import com.dorlavia.permissionmanager.commands.PermissionCommands;
import com.dorlavia.permissionmanager.data.PermissionManagerSavedData;
import com.dorlavia.permissionmanager.network.AdminModDescriptionPacket;
import com.dorlavia.permissionmanager.network.RequestChooseModPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;
import standin.Host;

import java.nio.file.Files;
import java.util.List;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class CommandsTest extends HostTestBase {

    @Test
    void serverConfigGoesIntoTheWorldDataOnOverworldLoad() throws Exception {
        // HostTestBase has already started the server on this folder, so it is stopped first: the
        // config file must exist before the next start reads it.
        Host.stopServer();
        // The path is under the per-test @TempDir world folder, the same folder the server is
        // restarted on below.
        Files.writeString(world.resolve("serverconfig/permissionmanager-server.toml"), """
                [protocols]
                maxModsPerPlayer = 4
                exclusiveMode = true
                interactionShield = false
                allowRebind = false
                [progression]
                enabled = true
                monsterLimit = 5
                animalLimit = 500
                petLimit = 2
                [registry]
                freeMods = ["create"]
                """);
        Host.startServer(world);
        // Every value asserted below differs from the defaults the loading test finds in a freshly
        // written config (maxModsPerPlayer 0, interactionShield true), so each assertion proves
        // the file was read.
        PermissionManagerSavedData data = data();
        assertEquals(4, data.getGlobalMaxSlots());
        assertTrue(data.isExclusiveModeEnabled());
        assertFalse(data.isInteractionShieldEnabled());
        assertFalse(data.isAllowRebindEnabled());
        assertTrue(data.isProgressionEnabled());
        // The [progression] limits land in the GLOBAL profile: 5 monsters, 500 animals and 2 pets,
        // compared in that order.
        PermissionManagerSavedData.ProgressionProfile global = data.getProgressionProfile("GLOBAL");
        assertEquals(List.of(5, 500, 2), List.of(global.monsterLimit, global.animalLimit, global.petLimit));
        assertTrue(data.isFreeMod("create"));
    }

    @Test
    void worldDataLastsOverARestart() {
        // Host.join takes a name, a permission level (4 for the operator, 0 for a plain player)
        // and whether the client plays as this player; here Admin is also the client player.
        ServerPlayer admin = Host.join("Admin", 4, true);
        Host.command(admin, "/permman group create tech");
        Host.command(admin, "/permman group addMod tech create");
        Host.command(admin, "/permman config setModDescription create Gears and trains");
        Host.command(admin, "/permman progression rule HARD health multiplier 1.5");
        Host.command(admin, "/permman progression limit EASY monsters 12");
        Host.command(admin, "/permman player setDifficulty Admin HARD");
        // sendToServer goes out as the client player, Admin, so this admin packet is accepted; it
        // sets the description and a slot cost of 3 for mekanism, and only the cost is checked
        // after the restart.
        PacketDistributor.sendToServer(new AdminModDescriptionPacket("mekanism", "Machines", 3));

        // Stopping and starting on the same folder drops everything held in memory, so each value
        // below must have been saved with the world.
        restart(world);
        PermissionManagerSavedData data = data();
        assertEquals(Set.of("create"), data.getGroupsMap().get("tech"));
        assertEquals("Gears and trains", data.getModDescriptionsMap().get("create"));
        assertEquals(3, data.getSlotCost("mekanism"));
        assertEquals(1.5, data.getProgressionProfile("HARD").rules.get("health").multiplier);
        assertEquals(12, data.getProgressionProfile("EASY").monsterLimit);
        // The profile is looked up by the UUID of the Admin object from before the restart; Admin
        // does not rejoin, so the difficulty comes from the saved profile alone.
        assertEquals("HARD", data.getPlayerProfile(admin.getUUID()).orElseThrow().assignedDifficulty);
    }

    @Test
    void helpListsTheAdminCommands() {
        ServerPlayer admin = Host.join("Admin", 4, true);
        Host.command(admin, "/permman help");
        List<String> told = Host.told(admin);
        // The first told line is a fixed header; the rest must match getAdminCommandHelp line for
        // line and in order.
        assertEquals("Permission Manager - comandos de administração:", told.get(0));
        assertEquals(List.of(PermissionCommands.getAdminCommandHelp()), told.subList(1, told.size()));
    }

    @Test
    void configCommandsChangeTheWorldDataAndReachTheClients() {
        ServerPlayer admin = Host.join("Admin", 4, true);
        Host.command(admin, "/permman config setMaxSlots 7");
        assertEquals("Slots globais definidos como 7.", lastTold(admin));
        Host.command(admin, "/permman config setExclusiveMode true");
        Host.command(admin, "/permman config setInteractionShield false");
        Host.command(admin, "/permman config setAllowRebind false");
        // minecraft is a free mod by default, so removing it below and adding create here flips
        // both results that are checked.
        Host.command(admin, "/permman config freeMod add create");
        Host.command(admin, "/permman config freeMod remove minecraft");
        Host.command(admin, "/permman config setModDescription create Gears and trains");
        assertEquals("Descrição de create atualizada.", lastTold(admin));

        PermissionManagerSavedData data = data();
        assertEquals(7, data.getGlobalMaxSlots());
        assertTrue(data.isExclusiveModeEnabled());
        assertFalse(data.isInteractionShieldEnabled());
        assertFalse(data.isAllowRebindEnabled());
        assertTrue(data.isFreeMod("create"));
        assertFalse(data.isFreeMod("minecraft"));
        assertEquals("Gears and trains", data.getModDescriptionsMap().get("create"));
        // The client values are read right after the commands with no extra sync step, so each
        // config command must push the global state to the client itself.
        assertEquals(7, ClientGlobalState.getMaxSlots());
        assertTrue(ClientGlobalState.isExclusiveMode());
        assertFalse(ClientGlobalState.isAllowRebind());
        assertTrue(ClientGlobalState.isFreeMod("create"));
        assertEquals("Gears and trains", ClientGlobalState.getModDescriptionsMap().get("create"));
    }

    @Test
    void groupCommandsCreateFillEmptyAndDeleteAGroup() {
        ServerPlayer admin = Host.join("Admin", 4, true);
        Host.command(admin, "/permman group create tech");
        Host.command(admin, "/permman group addMod tech create");
        Host.command(admin, "/permman group addMod tech mekanism");
        assertEquals("Mod mekanism adicionado ao grupo tech.", lastTold(admin));
        // Group changes reach ClientGlobalState as soon as the command runs, like the config
        // values above.
        assertEquals(Set.of("create", "mekanism"), ClientGlobalState.getGroups().get("tech"));
        Host.command(admin, "/permman group removeMod tech create");
        assertEquals(Set.of("mekanism"), data().getGroupsMap().get("tech"));
        Host.command(admin, "/permman group delete tech");
        assertEquals("Grupo tech removido.", lastTold(admin));
        assertFalse(data().getGroupsMap().containsKey("tech"));
        assertFalse(ClientGlobalState.getGroups().containsKey("tech"));
    }

    @Test
    void playerCommandsChangeAnOnlinePlayersData() {
        // Admin joins with false and Alex with true, so the client state checked below is Alex's
        // while Admin runs the commands.
        ServerPlayer admin = Host.join("Admin", 4, false);
        ServerPlayer alex = Host.join("Alex", 0, true);
        Host.command(admin, "/permman player setMaxSlots Alex 2");
        assertEquals("Slots de Alex definidos como 2.", lastTold(admin));
        Host.command(admin, "/permman player addMaxSlots Alex 3");
        Host.command(admin, "/permman player reduceMaxSlots Alex 1");
        // Worked value: set to 2, add 3 gives 5, reduce by 1 gives 4, held the same on the
        // capability, the saved profile and the client.
        assertEquals(4, cap(alex).getMaxSlots());
        assertEquals(4, data().getPlayerProfile(alex.getUUID()).orElseThrow().maxSlots);
        assertEquals(4, ClientPlayerState.getMaxSlots());

        Host.command(admin, "/permman player give Alex create");
        assertEquals("Mod create concedido a Alex.", lastTold(admin));
        assertEquals(Set.of("create"), ClientPlayerState.getAllowedMods());
        Host.command(admin, "/permman player revoke Alex create");
        assertFalse(cap(alex).isModAllowed("create"));
        // The tech group is never created in this test, yet giving it succeeds and it shows up in
        // the selected groups.
        Host.command(admin, "/permman player group give Alex tech");
        assertEquals("Grupo tech concedido.", lastTold(admin));
        assertEquals(Set.of("tech"), cap(alex).getSelectedGroups());
        Host.command(admin, "/permman player group revoke Alex tech");
        assertTrue(cap(alex).getSelectedGroups().isEmpty());
        // The difficulty argument is matched without regard to case: hard is stored and reported
        // as HARD.
        Host.command(admin, "/permman player setDifficulty Alex hard");
        assertEquals("Dificuldade de Alex definida como HARD.", lastTold(admin));
        assertEquals("HARD", data().getPlayerProfile(alex.getUUID()).orElseThrow().assignedDifficulty);
    }

    @Test
    void slotCommandsStopAtZeroAndMinusOneMeansTheGlobalCount() {
        ServerPlayer admin = Host.join("Admin", 4, false);
        ServerPlayer alex = Host.join("Alex", 0, true);
        Host.command(admin, "/permman config setMaxSlots 6");
        // Reducing by 10 stops at 0 instead of going negative.
        Host.command(admin, "/permman player reduceMaxSlots Alex 10");
        assertEquals(0, cap(alex).getMaxSlots());
        // -1 is kept as -1 on the capability and reported as GLOBAL; the client then shows the
        // global count of 6 set above.
        Host.command(admin, "/permman player setMaxSlots Alex -1");
        assertEquals("Slots de Alex definidos como GLOBAL.", lastTold(admin));
        assertEquals(-1, cap(alex).getMaxSlots());
        assertEquals(6, ClientPlayerState.getMaxSlots());
    }

    @Test
    void resetClearsThePlayerAndFreesTheirExclusiveMods() {
        ServerPlayer admin = Host.join("Admin", 4, false);
        // Exclusive mode and a non-zero slot count are set before Alex joins, so Alex's pick
        // below, sent with true, makes Alex the exclusive owner of create.
        Host.command(admin, "/permman config setExclusiveMode true");
        Host.command(admin, "/permman config setMaxSlots 3");
        ServerPlayer alex = Host.join("Alex", 0, true);
        PacketDistributor.sendToServer(new RequestChooseModPacket("create", true));
        assertEquals(alex.getUUID(), data().getExclusiveOwner("create").orElseThrow());

        // Reset empties Alex's allowed mods and also releases create, so no one owns it
        // afterwards.
        Host.command(admin, "/permman player reset Alex");
        assertEquals("Escolhas de Alex foram resetadas.", lastTold(admin));
        assertTrue(cap(alex).getAllowedMods().isEmpty());
        assertFalse(data().isExclusive("create"));
        assertTrue(ClientPlayerState.getAllowedMods().isEmpty());
    }

    @Test
    void commandsAndPicksMadeInTheNetherChangeTheOverworldsData() {
        ServerPlayer admin = Host.join("Admin", 4, false);
        Host.command(admin, "/permman config setExclusiveMode true");
        Host.command(admin, "/permman config setMaxSlots 3");
        ServerPlayer alex = Host.join("Alex", 0, true);
        // data() always reads the overworld, so the checks below show that a command and a pick
        // made while both players are in the Nether write to the overworld's data.
        Host.changeDimension(admin, Level.NETHER);
        Host.changeDimension(alex, Level.NETHER);
        Host.command(admin, "/permman group create netherg");
        PacketDistributor.sendToServer(new RequestChooseModPacket("create", true));
        assertTrue(data().getGroupsMap().containsKey("netherg"));
        assertEquals(alex.getUUID(), data().getExclusiveOwner("create").orElseThrow());
    }

    @Test
    void progressionCommandsEditTheProfiles() {
        ServerPlayer admin = Host.join("Admin", 4, true);
        Host.command(admin, "/permman progression toggle true");
        // Profile names and the source are matched without regard to case: hard becomes the HARD
        // profile and fixed becomes BonusSource.FIXED.
        Host.command(admin, "/permman progression rule hard damage source fixed");
        Host.command(admin, "/permman progression rule hard damage multiplier 2.5");
        assertEquals("Multiplicador de damage definido como 2.5.", lastTold(admin));
        Host.command(admin, "/permman progression limit easy pets 3");
        // radius sets the EASY profile's checkRadius, as the assertion on 48 shows.
        Host.command(admin, "/permman progression limit easy radius 48");

        PermissionManagerSavedData data = data();
        assertTrue(data.isProgressionEnabled());
        PermissionManagerSavedData.ProgressionRule rule = data.getProgressionProfile("HARD").rules.get("damage");
        assertEquals(PermissionManagerSavedData.BonusSource.FIXED, rule.source);
        assertEquals(2.5, rule.multiplier);
        assertEquals(3, data.getProgressionProfile("EASY").petLimit);
        assertEquals(48, data.getProgressionProfile("EASY").checkRadius);
        assertTrue(ClientGlobalState.isProgressionEnabled());
        assertEquals(3, ClientGlobalState.getProgressionProfile("EASY").petLimit);
    }

    @Test
    void nonOperatorsAndOutOfRangeNumbersAreRefused() {
        ServerPlayer admin = Host.join("Admin", 4, false);
        ServerPlayer alex = Host.join("Alex", 0, true);
        // For Alex at level 0 the command returns 0 and reads as unknown, so the config tree is
        // not open to non-operators; the global count keeps its default of 0.
        assertEquals(0, Host.command(alex, "/permman config setMaxSlots 9"));
        assertEquals("Unknown or incomplete command, see below for error", lastTold(alex));
        assertEquals(0, data().getGlobalMaxSlots());

        // These refusals come from the argument bounds: an integer of at least 0 for slots and a
        // double of at most 100 for a multiplier.
        Host.command(admin, "/permman config setMaxSlots -1");
        assertEquals("Integer must not be less than 0, found -1", lastTold(admin));
        Host.command(admin, "/permman progression rule GLOBAL health multiplier 101");
        assertEquals("Double must not be more than 100.0, found 101.0", lastTold(admin));
        // The refused command leaves the GLOBAL health multiplier at its starting value of 0.0.
        assertEquals(0.0, data().getProgressionProfile("GLOBAL").rules.get("health").multiplier);
        Host.command(admin, "/permman player give Nobody create");
        // A player argument naming someone not online is refused before the command runs.
        assertEquals("No player was found", lastTold(admin));
    }

    @Test
    void tabCompletionOffersModIdsGroupsAndDifficulties() {
        ServerPlayer admin = Host.join("Admin", 4, true);
        Host.command(admin, "/permman group create tech");
        Host.command(admin, "/permman group addMod tech create");
        // Suggestions come from live data: existing groups, loaded mod ids and the four difficulty
        // names in a fixed order, GLOBAL first.
        assertEquals(List.of("tech"), Host.suggest(admin, "/permman group delete "));
        assertTrue(Host.suggest(admin, "/permman config freeMod remove ").containsAll(List.of("create", "minecraft", "permissionmanager")));
        assertEquals(List.of("GLOBAL", "EASY", "MEDIUM", "HARD"), Host.suggest(admin, "/permman player setDifficulty Admin "));
        // The prefix p matches both subcommands that start with it, listed in alphabetical order.
        assertEquals(List.of("player", "progression"), Host.suggest(admin, "/permman p"));
    }
}
