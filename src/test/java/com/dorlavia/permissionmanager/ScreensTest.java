/*
 * Drives the permission manager's screens and packets end to end through Host. Each test has
 * players join, presses P to open a screen, clicks at fixed points of the 960x540 GUI and types
 * into fields, then checks the result in the saved world data and often in the client's synced
 * state too. render draws the open screen, saves it as a PNG and returns the texts drawn, so the
 * tests check what a player would read. The field admin is filled by alexWith or adminTab and is
 * used later, so one of them must run before a test rebinds the client to the operator.
 */
package com.dorlavia.permissionmanager;

import com.dorlavia.permissionmanager.client.gui.AdminScreen;
import com.dorlavia.permissionmanager.client.gui.ModsGroupsScreen;
import com.dorlavia.permissionmanager.client.gui.PlayerInspectorScreen;
import com.dorlavia.permissionmanager.client.gui.PlayerScreen;
import com.dorlavia.permissionmanager.client.gui.ProgressionScreen;
import com.dorlavia.permissionmanager.client.state.ClientGlobalState;
import com.dorlavia.permissionmanager.client.state.ClientPlayerState;
import com.dorlavia.permissionmanager.data.PermissionManagerSavedData;
import com.dorlavia.permissionmanager.network.AdminModDescriptionPacket;
import com.dorlavia.permissionmanager.network.AdminPlayerActionPacket;
import com.dorlavia.permissionmanager.network.AdminUpdateConfigPacket;
import com.dorlavia.permissionmanager.network.LockChoicesPacket;
import com.dorlavia.permissionmanager.network.RequestChooseModPacket;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;
import standin.Host;

import javax.imageio.ImageIO;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.lwjgl.glfw.GLFW.GLFW_KEY_P;

class ScreensTest extends HostTestBase {
    // PlayerScreen at 960x540: the cards of the grid, the lock button, the overlay's confirm button
    private static final int CARD_Y = 274, LOCK_X = 792, LOCK_Y = 481, CONFIRM_X = 550, CONFIRM_Y = 315;

    /**
     * Filled by alexWith and adminTab. Tests pass it to Host.bindClient and Host.command, so it
     * must be set before those calls.
     */
    private ServerPlayer admin;

    private static Minecraft mc() { return Minecraft.getInstance(); }

    /**
     * The x a test clicks for the card at an index: index 0 gives 108 and index 1 gives 198.
     */
    private static int cardX(int index) { return 108 + 90 * index; }

    /** Draws the open screen (saved under target/screens) and returns the texts it drew. */
    private static List<String> render(String name) {
        // Passes -1, -1 as the mouse position where no hover is wanted. The tooltip tests pass a
        // card's position instead.
        return render(name, -1, -1);
    }

    private static List<String> render(String name, int mouseX, int mouseY) {
        var graphics = Host.render(mouseX, mouseY);
        try {
            // createDirectories does not fail when the folder already exists, so every call can
            // run it.
            Files.createDirectories(Path.of("target/screens"));
            ImageIO.write(graphics.image(), "png", new File("target/screens/" + name + ".png"));
        } catch (Exception e) {
            // Rethrows an I/O failure unchecked, so the test fails at this point and callers need
            // no throws clause.
            throw new IllegalStateException(e);
        }
        return graphics.texts;
    }

    private static void clickAndRender(int x, int y) {
        // Unlike render, the draw that follows the click saves no image, and its texts are thrown
        // away.
        Host.click(x, y);
        Host.render(-1, -1);
    }

    private static void backspace(int times) {
        // Sends each press to whatever screen is open, so a click on a field must come first. For
        // example, backspace(3) followed by Host.type("5") replaces a three-character value.
        for (int i = 0; i < times; i++) mc().screen.keyPressed(EditBox.KEY_BACKSPACE, 0, 0);
    }

    /** The operator restricts create and mekanism (mekanism costs 2) and runs the commands; then Alex plays. */
    private ServerPlayer alexWith(String... commands) {
        admin = Host.join("Admin", 4, true);
        // Sent while the operator is the last player to join, as are the next packet and the
        // commands below.
        for (String mod : new String[] {"create", "mekanism"}) PacketDistributor.sendToServer(new AdminUpdateConfigPacket("RESTRICT_MOD_ADD", mod));
        PacketDistributor.sendToServer(new AdminModDescriptionPacket("mekanism", "", 2));
        for (String command : commands) Host.command(admin, command);
        // After this the client acts as Alex: in the choose-mod test, packets sent right after the
        // call change Alex's allowed mods.
        return Host.join("Alex", 0, true);
    }

    /**
     * A tabX of -1 clicks no tab and leaves the AdminScreen open. The values 475, 580 and 685 open
     * the inspector, the mods-and-groups screen and the progression screen, as their tests assert.
     */
    private Screen adminTab(int tabX) {
        admin = Host.join("Admin", 4, true);
        Host.pressKey(GLFW_KEY_P);
        render("admin");
        clickAndRender(tabX, 82);
        return mc().screen;
    }

    @Test
    void keyPOpensTheAdminScreenForOperatorsAndThePlayerScreenForPlayers() {
        Host.join("Admin", 4, true);
        Host.pressKey(GLFW_KEY_P);
        Screen open = mc().screen;
        assertInstanceOf(AdminScreen.class, open);
        // A second press of P keeps the same screen instance open and does not replace it.
        Host.pressKey(GLFW_KEY_P);
        assertSame(open, mc().screen);

        // Closes the admin screen, so the assertion below sees only the screen opened for Alex.
        mc().setScreen(null);
        Host.join("Alex", 0, true);
        Host.pressKey(GLFW_KEY_P);
        assertInstanceOf(PlayerScreen.class, mc().screen);
        assertTrue(render("player-empty").contains("VÍNCULO DE ALMA"));
    }

    @Test
    void aPlayerPicksModsWithinTheSlotsReadsTheirDescriptionsAndConfirms() {
        ServerPlayer alex = alexWith("/permman config setMaxSlots 2", "/permman config setModDescription create Gears and trains");
        // Together, create and mekanism cost 1 + 2 = 3 slots, which is over the 2 set above. The
        // asserts show the request is refused as a whole and not trimmed.
        PacketDistributor.sendToServer(new LockChoicesPacket(Set.of("create", "mekanism"), Set.of()));
        assertTrue(cap(alex).getAllowedMods().isEmpty());
        assertFalse(cap(alex).isChoicesLocked());
        Host.pressKey(GLFW_KEY_P);
        assertTrue(render("player-tooltip", cardX(0), CARD_Y).contains("Gears and trains"));
        // Card 1 is mekanism. Its description was not set in this test, yet the tooltip still
        // shows one.
        assertTrue(render("player-tooltip2", cardX(1), CARD_Y).contains("High-tech machinery"));
        // Picks both cards and then locks. After the confirm below, only create is kept, and
        // "Sincronia: 1 / 2" shows 1 of the 2 slots in use.
        clickAndRender(cardX(0), CARD_Y);
        clickAndRender(cardX(1), CARD_Y);
        clickAndRender(LOCK_X, LOCK_Y);
        assertTrue(render("player-confirm").contains("CONFIRMAR VÍNCULO"));
        Host.click(CONFIRM_X, CONFIRM_Y);

        assertEquals(Set.of("create"), cap(alex).getAllowedMods());
        assertTrue(cap(alex).isChoicesLocked());
        // The same outcome is checked three ways: server-side state, saved world data and the
        // client's synced state.
        assertEquals(Set.of("create"), data().getPlayerProfile(alex.getUUID()).orElseThrow().allowedMods);
        assertEquals(Set.of("create"), ClientPlayerState.getAllowedMods());
        assertTrue(ClientPlayerState.isChoicesLocked());
        assertTrue(render("player-locked").contains("Sincronia: 1 / 2"));
    }

    @Test
    void anotherPlayersExclusiveModAndLockedChoicesCannotBeChanged() {
        ServerPlayer bob = Host.join("Bob", 0, false);
        ServerPlayer alex = alexWith("/permman config setMaxSlots 3", "/permman config setExclusiveMode true", "/permman config setAllowRebind false");
        Host.bindClient(admin);
        // Sent as the operator. With exclusive mode on, this force grant makes Bob the owner of
        // mekanism, as asserted below.
        PacketDistributor.sendToServer(new AdminPlayerActionPacket(AdminPlayerActionPacket.ActionType.FORCE_GRANT, Optional.of(bob.getUUID()), "mekanism"));
        Host.bindClient(alex);
        // Back as Alex, a lock asking for Bob's exclusive mod grants nothing.
        PacketDistributor.sendToServer(new LockChoicesPacket(Set.of("mekanism"), Set.of()));
        assertEquals(bob.getUUID(), data().getExclusiveOwner("mekanism").orElseThrow());
        assertTrue(cap(alex).getAllowedMods().isEmpty());
        Host.pressKey(GLFW_KEY_P);
        assertTrue(render("player-exclusive", cardX(1), CARD_Y).contains("Exclusivo de BOB"));
        // The click on the exclusive card is followed by a pick of create. After locking and
        // confirming, only create is granted.
        clickAndRender(cardX(1), CARD_Y);
        clickAndRender(cardX(0), CARD_Y);
        clickAndRender(LOCK_X, LOCK_Y);
        Host.click(CONFIRM_X, CONFIRM_Y);
        assertEquals(Set.of("create"), cap(alex).getAllowedMods());

        // With allowRebind false, dropping create and locking shows no confirmation overlay.
        clickAndRender(cardX(0), CARD_Y);
        clickAndRender(LOCK_X, LOCK_Y);
        assertFalse(render("player-cannot-drop").contains("CONFIRMAR VÍNCULO"));
        assertEquals(Set.of("create"), cap(alex).getAllowedMods());
        // Sending an empty set straight to the server is refused as well, so the locked choice
        // stays.
        PacketDistributor.sendToServer(new LockChoicesPacket(Set.of(), Set.of()));
        assertEquals(Set.of("create"), cap(alex).getAllowedMods());
    }

    @Test
    void theSoulBarsRemoveButtonRemovesTheEntryDrawnUnderIt() {
        alexWith("/permman config setMaxSlots 3");
        Host.pressKey(GLFW_KEY_P);
        clickAndRender(cardX(1), CARD_Y);
        clickAndRender(cardX(0), CARD_Y);
        // Here x = 75 + 2 * 90 + 70 = 325.
        clickAndRender(75 + 2 * 90 + 70, 71); // create's remove button: mekanism, costing 2, fills the first two slots
        // With create removed, only mekanism's 2 of the 3 slots stay in use.
        assertTrue(render("player-soul-bar").contains("Sincronia: 2 / 3"));
    }

    @Test
    void theRulesTabFlipsAModsRule() {
        ServerPlayer alex = alexWith();
        Host.bindClient(admin);
        // Sent as the operator. The player rules tab is then tested as Alex, after create is given
        // to Alex by command.
        PacketDistributor.sendToServer(new AdminUpdateConfigPacket("BULK_UPDATE", "playerControlRules=true"));
        Host.bindClient(alex);
        Host.command(admin, "/permman player give Alex create");
        Host.pressKey(GLFW_KEY_P);
        clickAndRender(203, 166);
        assertTrue(render("player-rules").contains("CRIAR E USAR"));
        // Clicks the rule control in create's row. It turns the rule drawn as "CRIAR E USAR" into
        // CRAFT_ONLY, drawn as "SÓ CRIAR".
        Host.click(837, 269);
        assertEquals(PermissionManagerSavedData.InteractionRule.CRAFT_ONLY, cap(alex).getPlayerRules().get("create"));
        assertTrue(render("player-rules-flipped").contains("SÓ CRIAR"));
    }

    @Test
    void adminScreenTogglesAndSliderGoIntoTheWorldDataAndTheConfigFile() throws Exception {
        Screen screen = adminTab(-1);
        assertInstanceOf(AdminScreen.class, screen);
        // Clicks five toggles at x 505, 60 pixels apart from y 160. The asserts below give the
        // state each setting ends in.
        for (int y : new int[] {160, 220, 280, 340, 400}) clickAndRender(505, y);
        // This slider click leaves the global max slots at 20.
        clickAndRender(335, 480);

        PermissionManagerSavedData data = data();
        assertTrue(data.isExclusiveModeEnabled());
        assertFalse(data.isInteractionShieldEnabled());
        assertFalse(data.isAllowRebindEnabled());
        assertTrue(data.isPlayerControlRulesEnabled());
        assertTrue(data.isProgressionEnabled());
        assertEquals(20, data.getGlobalMaxSlots());
        // The same values must also reach the server config file, not only the world data.
        String toml = Files.readString(world.resolve("serverconfig/permissionmanager-server.toml"));
        for (String line : new String[] {"maxModsPerPlayer = 20", "exclusiveMode = true", "interactionShield = false", "allowRebind = false"}) {
            assertTrue(toml.contains(line), line);
        }

        Host.bindClient(Host.join("Alex", 0, false));
        // Sent by a player who is not an operator. Both values stay as the operator set them, so
        // the packet is ignored.
        PacketDistributor.sendToServer(new AdminUpdateConfigPacket("BULK_UPDATE", "exclusiveMode=false;maxSlots=1"));
        assertTrue(data.isExclusiveModeEnabled());
        assertEquals(20, data.getGlobalMaxSlots());
    }

    @Test
    void playerInspectorGrantsRevokesSetsSlotsCyclesDifficultyAndResets() {
        ServerPlayer alex = Host.join("Alex", 0, false);
        Screen screen = adminTab(475);
        assertInstanceOf(PlayerInspectorScreen.class, screen);
        List<UUID> listed = new ArrayList<>(ClientGlobalState.getPlayerNames().keySet());
        // Rows are 35 pixels apart starting at y 105, in the order of ClientGlobalState's player
        // names. The row is found from Alex's place in that order, not fixed.
        clickAndRender(145, 105 + 35 * listed.indexOf(alex.getUUID()));
        assertTrue(render("inspector").contains("ALEX"));

        // The same button grants create, and the next click revokes it.
        clickAndRender(367, 172);
        assertEquals(Set.of("create"), cap(alex).getAllowedMods());
        clickAndRender(367, 172);
        assertTrue(cap(alex).getAllowedMods().isEmpty());
        // One click on the difficulty button leaves Alex's assigned difficulty at EASY.
        clickAndRender(370, 92);
        assertEquals("EASY", data().getPlayerProfile(alex.getUUID()).orElseThrow().assignedDifficulty);
        // Focuses the slots field, removes three characters and types 5. Alex's max slots become 5
        // without any confirm click.
        clickAndRender(510, 92);
        backspace(3);
        Host.type("5");
        render("inspector-slots");
        assertEquals(5, cap(alex).getMaxSlots());

        // Grants create again so that the reset below has something to clear. The reset sets max
        // slots back to -1 and tells Alex in chat.
        clickAndRender(367, 172);
        clickAndRender(890, 72);
        assertTrue(cap(alex).getAllowedMods().isEmpty());
        assertEquals(-1, cap(alex).getMaxSlots());
        assertEquals("Suas escolhas foram resetadas por um administrador.", lastTold(alex));
    }

    @Test
    void modsAndGroupsScreenRestrictsModsEditsGroupsDescriptionsAndCosts() {
        Screen screen = adminTab(580);
        assertInstanceOf(ModsGroupsScreen.class, screen);
        Host.command(admin, "/permman config setModDescription create Gears and trains");
        // Toggles create's restriction on. The same click at the end of the test turns it off.
        clickAndRender(50, 95);
        assertTrue(data().isRestricted("create"));
        assertTrue(ClientGlobalState.isRestrictedMod("create"));

        // Creates a group named tech. The next two clicks add mekanism and save, as the assert
        // shows.
        clickAndRender(870, 49);
        Host.type("tech");
        clickAndRender(580, 187);
        clickAndRender(575, 405);
        assertEquals(Set.of("mekanism"), data().getGroupsMap().get("tech"));

        clickAndRender(105, 180);
        assertTrue(render("mods-description").contains("Gears and trains"));
        clickAndRender(400, 250);
        // "Gears and trains" is 16 characters, so 16 backspaces clear it before "Trains" is typed.
        backspace(16);
        Host.type("Trains");
        clickAndRender(350, 320);
        // One backspace clears the cost field, so the cost shown there was a single digit before 2
        // is typed.
        backspace(1);
        Host.type("2");
        clickAndRender(535, 335);
        assertEquals("Trains", data().getModDescriptionsMap().get("create"));
        assertEquals(2, data().getSlotCost("create"));

        clickAndRender(157, 102);
        backspace(1);
        Host.type("3");
        clickAndRender(535, 335);
        // A group's cost is stored under its name with the "group:" prefix.
        assertEquals(3, data().getSlotCost("group:tech"));
        // Deletes the tech group, which removes its entry from the groups map.
        clickAndRender(157, 82);
        assertFalse(data().getGroupsMap().containsKey("tech"));
        clickAndRender(50, 95);
        assertFalse(data().isRestricted("create"));
    }

    @Test
    void progressionScreenEditsAndSavesAProfile() {
        Screen screen = adminTab(685);
        assertInstanceOf(ProgressionScreen.class, screen);
        // Selects the HARD profile, as the rendered "Perfil: HARD" confirms.
        clickAndRender(615, 45);
        assertTrue(render("progression").contains("Perfil: HARD"));
        // Sets the health rule's source to ARMOR, then clears four characters of the multiplier
        // and types 0.5.
        clickAndRender(575, 120);
        clickAndRender(642, 120);
        backspace(4);
        Host.type("0.5");
        // Clears two characters of the monster limit and types 5. The click at 480,321 then saves
        // the profile.
        clickAndRender(612, 210);
        backspace(2);
        Host.type("5");
        clickAndRender(480, 321);

        PermissionManagerSavedData.ProgressionProfile hard = data().getProgressionProfile("HARD");
        assertEquals(PermissionManagerSavedData.BonusSource.ARMOR, hard.rules.get("health").source);
        assertEquals(0.5, hard.rules.get("health").multiplier);
        assertEquals(5, hard.monsterLimit);
        // EASY keeps -1, so the save wrote only the HARD profile.
        assertEquals(-1, data().getProgressionProfile("EASY").monsterLimit);

        ClientGlobalState.getDifficultyProfiles().remove("EASY"); // a profile the client has not received yet
        // A fresh screen then selects EASY and saves it. The server stores ARMOR for EASY even
        // though the client held no EASY profile.
        mc().setScreen(new ProgressionScreen());
        clickAndRender(435, 45);
        clickAndRender(575, 120);
        clickAndRender(480, 321);
        assertEquals(PermissionManagerSavedData.BonusSource.ARMOR, data().getProgressionProfile("EASY").rules.get("health").source);
    }

    @Test
    void chooseModPacketAddsAndRemovesWithinSlotsCostAndExclusivity() {
        ServerPlayer alex = alexWith("/permman config setMaxSlots 2", "/permman config setExclusiveMode true");
        // create costs 1 and fits into the 2 slots.
        PacketDistributor.sendToServer(new RequestChooseModPacket("create", true));
        assertEquals(Set.of("create"), cap(alex).getAllowedMods());
        assertEquals(1, ClientPlayerState.getUsedSlots());
        // mekanism would bring the total to 1 + 2 = 3, so it is refused.
        PacketDistributor.sendToServer(new RequestChooseModPacket("mekanism", true));
        assertEquals(Set.of("create"), cap(alex).getAllowedMods());
        // Dropping create also frees its exclusive claim, so mekanism then fits alone and uses 2
        // slots.
        PacketDistributor.sendToServer(new RequestChooseModPacket("create", false));
        assertFalse(data().isExclusive("create"));
        PacketDistributor.sendToServer(new RequestChooseModPacket("mekanism", true));
        assertEquals(Set.of("mekanism"), ClientPlayerState.getAllowedMods());
        assertEquals(2, ClientPlayerState.getUsedSlots());

        ServerPlayer bob = Host.join("Bob", 0, true);
        // Bob is refused mekanism because Alex holds it exclusively.
        PacketDistributor.sendToServer(new RequestChooseModPacket("mekanism", true));
        assertTrue(cap(bob).getAllowedMods().isEmpty());
        assertEquals(alex.getUUID(), data().getExclusiveOwner("mekanism").orElseThrow());
    }
}
