/*
 * An admin screen that lists online players on the left. Clicking a player selects them and asks
 * the server for their data. applyPlayerData then fills the sets that the right-hand grid of
 * groups and mods reads to show what is granted. Every change (grant or revoke, slot limit,
 * difficulty, reset) is sent as an AdminPlayerActionPacket. A grant or revoke click does not touch
 * the local sets, so the grid only changes once player data is applied again. render and
 * mouseClicked each rebuild the same filtered list and grid geometry, so both must change together
 * or clicks land on the wrong cell.
 */
package com.dorlavia.permissionmanager.client.gui;

import com.dorlavia.permissionmanager.client.gui.component.NeuralButton;
import com.dorlavia.permissionmanager.client.state.ClientGlobalState;
import com.dorlavia.permissionmanager.network.AdminPlayerActionPacket;
import com.dorlavia.permissionmanager.network.AdminRequestPlayerDataPacket;
import com.dorlavia.permissionmanager.network.PermissionManagerNetworkHandler;
import com.dorlavia.permissionmanager.util.ModMetadataProvider;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;

public class PlayerInspectorScreen extends BasePermissionScreen {
    private static final int LEFT_WIDTH = 250;
    /**
     * Snapshot of the player UUIDs taken in init. Its order is the row order for both drawing and
     * hit-testing.
     */
    private final List<UUID> onlinePlayerUuids = new ArrayList<>();
    private UUID selectedPlayer = null;
    private String selectedPlayerName = "";
    
    private EditBox slotEditBox;
    private EditBox modSearchBox;
    
    /**
     * Pixel offsets for the two scrolling panels. maxRightScroll is computed in render and then
     * used by mouseScrolled to clamp the right panel.
     */
    private float leftScroll = 0;
    private float rightScroll = 0;
    private int maxRightScroll = 0;
    
    /**
     * Groups appear as "group:" plus the group name, and mods as their bare id. That prefix is how
     * render and mouseClicked tell the two kinds apart.
     */
    private final List<String> availableEntries = new ArrayList<>();
    /**
     * Copies of the selected player's grants and groups, replaced wholesale by applyPlayerData.
     */
    private Set<String> selectedAllowedMods = new HashSet<>();
    private Set<String> selectedGroups = new HashSet<>();
    /**
     * The last slot value known to the server. render compares the typed value against it to
     * decide whether to send an update.
     */
    private int selectedMaxSlots = 0;

    private NeuralButton resetPlayerButton;
    private NeuralButton difficultyButton;

    private String selectedAssignedDifficulty = "GLOBAL";

    public PlayerInspectorScreen() { super(Component.translatable("gui.permissionmanager.inspector.title")); }

    @Override
    protected void init() {
        super.init();
        // Widgets are rebuilt from scratch on every init, which is why the player list and entries
        // are re-read below as well.
        this.clearWidgets();
        onlinePlayerUuids.clear();
        onlinePlayerUuids.addAll(ClientGlobalState.getPlayerNames().keySet());
        
        // Runs before refreshEntries, which reads the list of mod ids.
        ModMetadataProvider.ensureLoaded();
        refreshEntries();
        
        // Created at 0,0 because render repositions these widgets every frame relative to the
        // right panel.
        this.modSearchBox = new EditBox(this.font, 0, 0, 150, 20, Component.translatable("gui.permissionmanager.inspector.search.hint"));
        this.modSearchBox.setTextColor(0xFFFFFFFF);
        this.modSearchBox.setBordered(true);
        this.addRenderableWidget(modSearchBox);

        this.slotEditBox = new EditBox(this.font, 0, 0, 40, 20, Component.literal("0"));
        this.slotEditBox.setTextColor(EMERALD);
        this.slotEditBox.setBordered(true);
        this.addRenderableWidget(slotEditBox);

        resetPlayerButton = new NeuralButton(0, 0, 80, 20, Component.translatable("gui.permissionmanager.inspector.reset_btn"), btn -> {
            if (selectedPlayer != null) PermissionManagerNetworkHandler.sendToServer(new AdminPlayerActionPacket(AdminPlayerActionPacket.ActionType.RESET_PLAYER, Optional.of(selectedPlayer), ""));
        }, false);
        this.addRenderableWidget(resetPlayerButton);

        // Each press advances GLOBAL, EASY, MEDIUM, HARD and back to GLOBAL. An unrecognised
        // current value leaves idx at 0, so the next value is EASY. The local value and the label
        // change immediately, without waiting for the server.
        difficultyButton = new NeuralButton(0, 0, 120, 20, Component.literal("DIFICULDADE: " + selectedAssignedDifficulty), btn -> {
            if (selectedPlayer == null) return;
            String[] modes = {"GLOBAL", "EASY", "MEDIUM", "HARD"};
            int idx = 0;
            for (int i=0; i<modes.length; i++) if (modes[i].equals(selectedAssignedDifficulty)) { idx = i; break; }
            String next = modes[(idx + 1) % modes.length];
            selectedAssignedDifficulty = next;
            PermissionManagerNetworkHandler.sendToServer(new AdminPlayerActionPacket(AdminPlayerActionPacket.ActionType.SET_DIFFICULTY, Optional.of(selectedPlayer), next));
            btn.setMessage(Component.literal("DIFICULDADE: " + next));
        }, false);
        this.addRenderableWidget(difficultyButton);

        this.addRenderableWidget(new NeuralButton(20, this.height - 35, 100, 22, Component.translatable("gui.permissionmanager.inspector.back"), btn -> net.minecraft.client.Minecraft.getInstance().setScreen(new AdminScreen()), false));
        // Hides the player-specific widgets until a player has been clicked.
        updateWidgetVisibility();
    }

    private void updateWidgetVisibility() {
        boolean hasSelected = selectedPlayer != null;
        modSearchBox.visible = hasSelected;
        slotEditBox.visible = hasSelected;
        resetPlayerButton.visible = hasSelected;
        difficultyButton.visible = hasSelected;
    }

    /**
     * Lists groups first, then only the mods that belong to no group, so a grouped mod can only be
     * toggled through its group. For example, groups {a:[x,y]} and mods x, y, z give the entries
     * "group:a" and "z". This only runs from init.
     */
    private void refreshEntries() {
        availableEntries.clear();
        ClientGlobalState.getGroups().keySet().forEach(g -> availableEntries.add("group:" + g));
        Set<String> groupedMods = new HashSet<>();
        ClientGlobalState.getGroups().values().forEach(groupedMods::addAll);
        ModMetadataProvider.getAllModIds().forEach(modId -> { if (!groupedMods.contains(modId)) availableEntries.add(modId); });
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        this.renderBackground(g, mouseX, mouseY, partialTick);
        // Recomputed every frame because mouseClicked changes selectedPlayer without calling this.
        updateWidgetVisibility();

        // Push the slot limit to the server whenever the typed value changes
        if (slotEditBox != null) {
            String slotText = slotEditBox.getValue();
            // Any text that parses as an int and differs from selectedMaxSlots is sent, so typing
            // "12" sends 1 and then 12. Non-numeric or empty text sends nothing.
            if (selectedPlayer != null && slotText != null && !slotText.isEmpty()) {
                try {
                    int val = Integer.parseInt(slotText);
                    if (val != selectedMaxSlots) {
                        PermissionManagerNetworkHandler.sendToServer(new AdminPlayerActionPacket(AdminPlayerActionPacket.ActionType.SET_MAX_SLOTS, Optional.of(selectedPlayer), slotText));
                        selectedMaxSlots = val;
                    }
                } catch (NumberFormatException ignored) {}
            }
        }

        int panelX = 20;
        int panelY = 50;
        int panelHeight = this.height - 100;
        renderNeuralCard(g, panelX, panelY, LEFT_WIDTH, panelHeight, EMERALD, false);
        g.drawString(this.font, Component.translatable("gui.permissionmanager.inspector.audit"), panelX + 15, panelY + 15, EMERALD, false);
        // Rows are 30px tall with a 5px gap, so the stride is 35. They start 40px below the panel
        // top, shifted up by leftScroll.
        int entryY = panelY + 40 - (int)leftScroll;
        g.enableScissor(panelX, panelY + 35, panelX + LEFT_WIDTH, panelY + panelHeight - 5);
        for (UUID uuid : onlinePlayerUuids) {
            String name = ClientGlobalState.getPlayerName(uuid);
            boolean sel = selectedPlayer != null && selectedPlayer.equals(uuid);
            int color = sel ? EMERALD : ZINC_800;
            // Only rows that overlap the clipped list area are drawn. Every row still advances
            // entryY, so later rows keep their positions.
            if (entryY + 30 > panelY + 35 && entryY < panelY + panelHeight - 5) {
                g.fill(panelX + 10, entryY, panelX + LEFT_WIDTH - 10, entryY + 30, color);
                g.drawString(this.font, Component.literal(name), panelX + 20, entryY + 10, sel ? 0x09090B : 0xFFFFFFFF, false);
            }
            entryY += 35;
        }
        g.disableScissor();

        int rightX = panelX + LEFT_WIDTH + 20;
        int rightW = this.width - rightX - 20;
        renderNeuralCard(g, rightX, panelY, rightW, panelHeight, COBALT, false);
        
        if (selectedPlayer != null) {
            g.drawString(this.font, Component.literal(selectedPlayerName.toUpperCase()), rightX + 20, panelY + 15, 0xFFFFFFFF, false);
            
            // Positions follow the current screen size each frame.
            difficultyButton.setX(rightX + 20); difficultyButton.setY(panelY + 32);
            g.drawString(this.font, Component.translatable("gui.permissionmanager.inspector.slots_label"), rightX + 150, panelY + 37, 0xAAAAAA, false);
            slotEditBox.setX(rightX + 200); slotEditBox.setY(panelY + 32);
            resetPlayerButton.setX(rightX + rightW - 90); resetPlayerButton.setY(panelY + 12);

            this.modSearchBox.setX(rightX + 20); this.modSearchBox.setY(panelY + 60);
            this.modSearchBox.setWidth(rightW - 40);
            // A 1px emerald frame is filled behind each box to act as its border.
            g.fill(modSearchBox.getX()-1, modSearchBox.getY()-1, modSearchBox.getX()+modSearchBox.getWidth()+1, modSearchBox.getY()+modSearchBox.getHeight()+1, EMERALD);
            g.fill(slotEditBox.getX()-1, slotEditBox.getY()-1, slotEditBox.getX()+slotEditBox.getWidth()+1, slotEditBox.getY()+slotEditBox.getHeight()+1, EMERALD);

            // An entry matches if its display name or its raw entry contains the filter, ignoring
            // case. An empty filter matches everything.
            String filter = this.modSearchBox.getValue().toLowerCase();
            List<String> filtered = availableEntries.stream().filter(candidate -> {
                String displayName = candidate.startsWith("group:") ? candidate.substring(6) : ModMetadataProvider.getDisplayName(candidate);
                return displayName.toLowerCase().contains(filter) || candidate.toLowerCase().contains(filter);
            }).toList();
            // One column per 120px of usable width, with at least one. For example, rightW 500
            // gives 470/120 = 3 columns, each 156px apart and drawn 146px wide.
            int cols = Math.max(1, (rightW - 30) / 120);
            // Rows are ceil(n/cols), computed as (n-1)/cols+1, at 45px each, minus the visible
            // height panelHeight-110. For example, 10 entries in 3 columns give 4 rows = 180px;
            // with panelHeight 200 the maximum is 90. Zero entries still count as one row because
            // -1/cols truncates to 0.
            maxRightScroll = Math.max(0, (((filtered.size() - 1) / cols + 1) * 45) - (panelHeight - 110));
            // Pulls the offset back when a narrower filter shortens the grid.
            rightScroll = Math.min(rightScroll, maxRightScroll);
            g.enableScissor(rightX + 10, panelY + 85, rightX + rightW - 10, panelY + panelHeight - 10);

            int modYStart = panelY + 105 - (int)rightScroll;
            for (int i = 0; i < filtered.size(); i++) {
                int col = i % cols; int row = i / cols;
                int mx = rightX + 20 + col * ((rightW - 30) / cols); int my = modYStart + row * 45;
                // Skips cells that lie completely outside the clipped band.
                if (my + 35 < panelY + 95 || my > panelY + panelHeight) continue;
                String entry = filtered.get(i); boolean isG = entry.startsWith("group:"); String raw = isG ? entry.substring(6) : entry;
                boolean has = isG ? selectedGroups.contains(raw) : selectedAllowedMods.contains(raw);
                // A granted cell keeps the low 24 bits of gold (for a group) or emerald (for a
                // mod) and uses 0x60 alpha. Since & binds tighter than |, the mask applies to the
                // colour before the alpha is added.
                g.fill(mx, my, mx + (rightW-30)/cols - 10, my + 35, has ? (0x60000000 | (isG ? GOLD : EMERALD) & 0xFFFFFF) : ZINC_800);
                if (has) g.fill(mx, my, mx + 2, my + 35, isG ? GOLD : EMERALD);
                String dName = isG ? raw : ModMetadataProvider.getDisplayName(raw);
                // Names longer than 14 characters are cut to 12 plus "..", so a 15-character name
                // is drawn with 14 characters.
                g.drawString(this.font, Component.literal(dName.length() > 14 ? dName.substring(0, 12) + ".." : dName), mx + 10, my + 12, has ? (isG ? GOLD : EMERALD) : 0xFFFFFFFF, false);
                // "x" marks a grant that a click will revoke, and "+" marks an entry a click will
                // grant.
                g.drawString(this.font, Component.literal(has ? "x" : "+"), mx + (rightW-30)/cols - 25, my + 12, has ? CRIMSON : (isG ? GOLD : EMERALD), false);
            }
            g.disableScissor();
        } else {
            g.drawCenteredString(this.font, Component.translatable("gui.permissionmanager.inspector.select_player"), rightX + rightW/2, panelY + panelHeight/2, ZINC_700);
        }
        super.render(g, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int btn) {
        int panelX = 20; int panelY = 50; int panelHeight = this.height - 100;
        if (selectedPlayer != null) {
            int rightX = panelX + LEFT_WIDTH + 20; int rightW = this.width - rightX - 20;
            // The child widgets get the click first. Focusing an edit box is what routes typed
            // keys to it.
            if (modSearchBox.mouseClicked(mouseX, mouseY, btn)) { this.setFocused(modSearchBox); return true; }
            if (slotEditBox.mouseClicked(mouseX, mouseY, btn)) { this.setFocused(slotEditBox); return true; }
            if (resetPlayerButton.mouseClicked(mouseX, mouseY, btn)) return true;
            if (difficultyButton.mouseClicked(mouseX, mouseY, btn)) return true;

            String filter = this.modSearchBox.getValue().toLowerCase();
            // Must produce exactly the same list and order as render, because the cell index is
            // turned back into an entry.
            List<String> flt = availableEntries.stream().filter(e -> (e.startsWith("group:") ? e.substring(6) : ModMetadataProvider.getDisplayName(e)).toLowerCase().contains(filter) || e.toLowerCase().contains(filter)).toList();
            int cols = Math.max(1, (rightW - 30) / 120); int modYStart = panelY + 105 - (int)rightScroll;
            for (int i = 0; i < flt.size(); i++) {
                int mx = rightX + 20 + i % cols * ((rightW - 30) / cols); int my = modYStart + i / cols * 45;
                // The click must also fall inside the visible band, so cells hidden by the scissor
                // cannot be hit.
                if (mouseX >= mx && mouseX <= mx + (rightW-30)/cols - 10 && mouseY >= my && mouseY <= my + 35 && mouseY > panelY + 95 && mouseY < panelY + panelHeight) {
                    String entry = flt.get(i); boolean isG = entry.startsWith("group:");
                    String raw = isG ? entry.substring(6) : entry;
                    // Revokes if the entry is already held and force-grants otherwise. The entry
                    // is sent with any "group:" prefix still attached.
                    AdminPlayerActionPacket.ActionType act = AdminPlayerActionPacket.ActionType.FORCE_GRANT;
                    if (isG) { if (selectedGroups.contains(raw)) act = AdminPlayerActionPacket.ActionType.REVOKE; }
                    else { if (selectedAllowedMods.contains(raw)) act = AdminPlayerActionPacket.ActionType.REVOKE; }
                    PermissionManagerNetworkHandler.sendToServer(new AdminPlayerActionPacket(act, Optional.of(selectedPlayer), entry));
                    return true;
                }
            }
        }
        // Uses the same 40px start and 35px stride as render's player list.
        int entryY = panelY + 40 - (int)leftScroll;
        for (UUID uuid : onlinePlayerUuids) {
            if (mouseX >= panelX + 10 && mouseX <= panelX + LEFT_WIDTH - 10 && mouseY >= entryY && mouseY <= entryY + 30 && mouseY > panelY + 35 && mouseY < panelY + panelHeight) {
                selectedPlayer = uuid;
                selectedPlayerName = ClientGlobalState.getPlayerName(uuid);
                // Selection changes immediately. The grant sets stay as they are until
                // applyPlayerData receives data for this UUID.
                PermissionManagerNetworkHandler.sendToServer(new AdminRequestPlayerDataPacket(Optional.of(selectedPlayer))); return true;
            }
            entryY += 35;
        }
        return super.mouseClicked(mouseX, mouseY, btn);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // 290 is the left edge of the right panel (20 + 250 + 20). Each notch moves 20px, and a
        // positive scrollY scrolls up. The left offset is only floored at 0, while the right one
        // is clamped to the last rendered maximum.
        if (mouseX < 290) leftScroll = Math.max(0, leftScroll - (float) scrollY * 20);
        else rightScroll = Math.max(0, Math.min(maxRightScroll, rightScroll - (float) scrollY * 20));
        return true;
    }

    /**
     * Ignores data for any UUID other than the current selection. selectedMaxSlots is set before
     * the box text, so the next render sees equal values and does not send the same limit back.
     */
    public void applyPlayerData(UUID uuid, String name, Set<String> allowed, Set<String> groups, int max, boolean choicesLocked, String difficulty) {
        if (selectedPlayer != null && selectedPlayer.equals(uuid)) {
            this.selectedAllowedMods = new HashSet<>(allowed);
            this.selectedGroups = new HashSet<>(groups);
            this.selectedMaxSlots = max;
            this.selectedAssignedDifficulty = difficulty;
            if (this.slotEditBox != null) this.slotEditBox.setValue(String.valueOf(max));
            if (this.difficultyButton != null) this.difficultyButton.setMessage(Component.literal("DIFICULDADE: " + difficulty));
        }
    }
}
