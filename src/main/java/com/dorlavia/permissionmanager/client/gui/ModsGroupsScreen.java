/*
 * Shows an admin screen with a scrollable grid of permission groups, read from ClientGlobalState,
 * above a filterable grid of mod ids taken from ModMetadataProvider. Clicks do not change local
 * state. They send packets to the server to delete a group, create or re-save a group, toggle
 * whether a mod is restricted, or set a description and slot cost. Two modal overlays share this
 * screen: a group editor and a description/cost editor. The flags showGroupOverlay and
 * showDescriptionEditor choose which one is drawn, which widgets are visible and where clicks go.
 * mouseClicked repeats the layout arithmetic of the render methods to hit-test cards, so positions
 * and sizes must be changed in both places together.
 */
package com.dorlavia.permissionmanager.client.gui;

import com.dorlavia.permissionmanager.client.gui.component.NeuralButton;
import com.dorlavia.permissionmanager.client.state.ClientGlobalState;
import com.dorlavia.permissionmanager.network.AdminGroupActionPacket;
import com.dorlavia.permissionmanager.network.AdminModDescriptionPacket;
import com.dorlavia.permissionmanager.network.AdminUpdateConfigPacket;
import com.dorlavia.permissionmanager.network.PermissionManagerNetworkHandler;
import com.dorlavia.permissionmanager.util.ModMetadataProvider;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;

public class ModsGroupsScreen extends BasePermissionScreen {
    private EditBox searchBox;
    private NeuralButton newGroupButton;
    private List<String> allMods = new ArrayList<>();
    /**
     * Pixel offset of the main grid. It is kept within 0..maxScroll by mouseScrolled and
     * re-clamped on each frame in renderMainContent.
     */
    private float scroll = 0;
    /**
     * Recomputed on every main-view frame, so mouseScrolled clamps against the value from the last
     * drawn frame.
     */
    private int maxScroll = 0;

    // Overlay state
    private boolean showGroupOverlay = false;
    /**
     * Null means the overlay was opened from the new-group button. Otherwise it holds the group's
     * name when the overlay opened, which Save sends as the packet's old-name field.
     */
    private String editingGroupName = null;
    /**
     * The selection is kept in insertion order and is passed as-is to the group packet on Save.
     */
    private final Set<String> overlaySelectedMods = new LinkedHashSet<>();
    private EditBox overlayNameBox;
    private EditBox overlaySearchBox;
    private NeuralButton overlayPrevPage, overlayNextPage, overlaySaveBtn, overlayCancelBtn;
    /**
     * Zero-based page into the filtered mod list, clamped to the last page in renderOverlay.
     */
    private int overlayPage = 0;
    /**
     * 16 tiles per page, laid out as two columns of eight rows.
     */
    private final int overlayPageSize = 16;

    // Description editor
    private boolean showDescriptionEditor = false;
    /**
     * Either a mod id or "group:" plus a group name. This is the same key format that
     * ClientGlobalState.getSlotCost takes, and it is sent unchanged in the description packet.
     */
    private String descEditingMod = null;
    private EditBox descEditBox;
    private EditBox descCostBox;
    private NeuralButton descSaveBtn, descCancelBtn;

    /**
     * Set by renderMainContent while hovering and cleared at the end of each render, so a tooltip
     * only lasts while the hover is still found.
     */
    private String hoveredTooltip = null;
    private int tooltipX, tooltipY;

    public ModsGroupsScreen() {
        super(Component.translatable("gui.permissionmanager.mods.title"));
    }

    @Override
    protected void init() {
        super.init();
        // Removes anything left from an earlier init, such as after a resize, or added by
        // super.init, so each layout starts from an empty widget list.
        clearWidgets();
        
        // Overlay box dimensions
        int oW = 420; int oH = 320;
        // The overlay card is centred, e.g. width 854 gives oX = 427 - 210 = 217. renderOverlay
        // and mouseClicked compute the same box from the same 420x320 size.
        int oX = width / 2 - oW / 2;
        int oY = height / 2 - oH / 2;

        // Desc editor dimensions
        int dW = 340; int dH = 180;
        // The description editor uses the same centring for a 340x180 card, matching
        // renderDescEditor and mouseClicked.
        int dX = width / 2 - dW / 2;
        int dY = height / 2 - dH / 2;

        // Main Search (Hidden when overlays active)
        searchBox = new EditBox(font, 20, 40, 200, 20, Component.translatable("gui.permissionmanager.mods.search.hint"));
        searchBox.setBordered(true);
        addRenderableWidget(searchBox);

        // Opens the overlay in create mode: the old name is cleared, no mods are selected, the
        // page and both text boxes are reset, and typing goes to the name box.
        newGroupButton = new NeuralButton(width - 160, 38, 140, 22, Component.translatable("gui.permissionmanager.mods.new_group"), btn -> {
            showGroupOverlay = true;
            editingGroupName = null;
            overlaySelectedMods.clear();
            overlayPage = 0;
            // overlaySearchBox and overlayNameBox are assigned later in init, but this lambda only
            // runs on a click after init has finished.
            overlaySearchBox.setValue("");
            overlayNameBox.setValue("");
            setFocused(overlayNameBox);
        }, false);
        addRenderableWidget(newGroupButton);

        // Overlay widgets
        overlayNameBox = new EditBox(font, oX + 15, oY + 35, 180, 20, Component.translatable("gui.permissionmanager.mods.overlay.name.hint"));
        overlayNameBox.setBordered(true);
        addRenderableWidget(overlayNameBox);

        overlaySearchBox = new EditBox(font, oX + 230, oY + 35, 150, 20, Component.translatable("gui.permissionmanager.mods.overlay.filter.hint"));
        overlaySearchBox.setBordered(true);
        addRenderableWidget(overlaySearchBox);

        // Stops at page 0. The next-page button has no upper bound here, and renderOverlay pulls
        // the page back to the last one on the next frame.
        overlayPrevPage = new NeuralButton(oX + 15, oY + oH - 35, 20, 20, Component.literal("<"), b -> { if (overlayPage > 0) overlayPage--; }, false);
        addRenderableWidget(overlayPrevPage);
        overlayNextPage = new NeuralButton(oX + 45, oY + oH - 35, 20, 20, Component.literal(">"), b -> overlayPage++, false);
        addRenderableWidget(overlayNextPage);

        overlaySaveBtn = new NeuralButton(oX + oW - 145, oY + oH - 35, 60, 20, Component.translatable("gui.permissionmanager.mods.overlay.save"), b -> {
            String name = overlayNameBox.getValue().trim();
            // A blank or whitespace-only name closes the overlay without sending anything.
            if (!name.isEmpty()) {
                String oldName = editingGroupName != null ? editingGroupName : "";
                // The CREATE action is used both for new and edited groups. For a new group the
                // old name goes out as an empty string.
                PermissionManagerNetworkHandler.sendToServer(new AdminGroupActionPacket(
                    AdminGroupActionPacket.ActionType.CREATE, 
                    name, oldName, overlaySelectedMods));
            }
            showGroupOverlay = false;
        }, false);
        addRenderableWidget(overlaySaveBtn);

        overlayCancelBtn = new NeuralButton(oX + oW - 75, oY + oH - 35, 60, 20, Component.translatable("gui.permissionmanager.mods.overlay.cancel"), b -> showGroupOverlay = false, false);
        addRenderableWidget(overlayCancelBtn);

        // Description Editor widgets
        descEditBox = new EditBox(font, dX + 15, dY + 40, dW - 30, 80, Component.literal(""));
        descEditBox.setBordered(true);
        addRenderableWidget(descEditBox);

        descCostBox = new EditBox(font, dX + 15, dY + 130, 60, 20, Component.translatable("gui.permissionmanager.mods.desc.cost.hint"));
        descCostBox.setBordered(true);
        addRenderableWidget(descCostBox);

        descSaveBtn = new NeuralButton(dX + dW - 145, dY + dH - 35, 60, 20, Component.translatable("gui.permissionmanager.mods.overlay.save"), b -> {
            if (descEditingMod != null) {
                // Falls back to 1 when the cost box does not parse as an int, e.g. "" or "abc"
                // sends 1, while "-3" parses and is sent as -3.
                int cost = 1; try { cost = Integer.parseInt(descCostBox.getValue()); } catch (Exception e) {}
                PermissionManagerNetworkHandler.sendToServer(new AdminModDescriptionPacket(descEditingMod, descEditBox.getValue(), cost));
            }
            showDescriptionEditor = false;
        }, false);
        addRenderableWidget(descSaveBtn);

        descCancelBtn = new NeuralButton(dX + dW - 75, dY + dH - 35, 60, 20, Component.translatable("gui.permissionmanager.mods.overlay.cancel"), b -> showDescriptionEditor = false, false);
        addRenderableWidget(descCancelBtn);

        // ensureLoaded runs before getAllModIds, so the list is read only after loading has been
        // requested.
        ModMetadataProvider.ensureLoaded();
        allMods = ModMetadataProvider.getAllModIds();

        addRenderableWidget(new NeuralButton(20, height - 35, 100, 22, Component.translatable("gui.permissionmanager.inspector.back"), btn -> Minecraft.getInstance().setScreen(new AdminScreen()), false));
        
        // Applied at once so overlay widgets stay hidden until the first render call updates them
        // again.
        updateWidgetVisibility();
    }

    /**
     * Main widgets are shown only when neither overlay flag is set; each overlay's widgets follow
     * its own flag.
     */
    private void updateWidgetVisibility() {
        boolean groupOverlay = showGroupOverlay;
        boolean descEditor = showDescriptionEditor;
        boolean mainActive = !groupOverlay && !descEditor;

        searchBox.visible = mainActive;
        newGroupButton.visible = mainActive;
        
        overlayNameBox.visible = groupOverlay;
        overlaySearchBox.visible = groupOverlay;
        overlayPrevPage.visible = groupOverlay;
        overlayNextPage.visible = groupOverlay;
        overlaySaveBtn.visible = groupOverlay;
        overlayCancelBtn.visible = groupOverlay;

        descEditBox.visible = descEditor;
        descCostBox.visible = descEditor;
        descSaveBtn.visible = descEditor;
        descCancelBtn.visible = descEditor;
    }

    @Override
    public void render(GuiGraphics g, int mX, int mY, float pT) {
        renderBackground(g, mX, mY, pT);

        // Run on every frame because the button lambdas and mouseClicked flip the overlay flags
        // without calling this themselves.
        updateWidgetVisibility();

        if (showGroupOverlay) {
            renderOverlay(g, mX, mY, pT);
        } else if (showDescriptionEditor) {
            renderDescEditor(g, mX, mY, pT);
        } else {
            renderMainContent(g, mX, mY, pT);
            // Neural Border for Search
            g.fill(searchBox.getX() - 1, searchBox.getY() - 1, searchBox.getX() + searchBox.getWidth() + 1, searchBox.getY() + searchBox.getHeight() + 1, EMERALD);
        }
        
        // Widgets are drawn after the card backgrounds and border fills, so the text boxes and
        // buttons paint on top of them.
        super.render(g, mX, mY, pT);

        // Drawn last so it sits above the widgets, and only in the main view.
        if (hoveredTooltip != null && !showGroupOverlay && !showDescriptionEditor) {
            drawPremiumTooltip(g, hoveredTooltip, tooltipX, tooltipY);
        }
        hoveredTooltip = null;
    }

    private void renderMainContent(GuiGraphics g, int mX, int mY, float pT) {
        g.drawString(font, Component.translatable("gui.permissionmanager.mods.header"), 20, 15, EMERALD);

        int top = 70; int bot = height - 50;
        Map<String, Set<String>> grps = ClientGlobalState.getGroups();
        // One group column per 180 px of width, though cards are placed 160 px apart, e.g. width
        // 854 gives 4 columns.
        int cols = Math.max(1, width / 180);

        // Rows times 60 px, e.g. 5 groups in 4 columns give (4 / 4 + 1) = 2 rows, which is 120 px.
        int grHeight = (grps.isEmpty() ? 0 : ((grps.size() - 1) / cols + 1) * 60);
        String f = searchBox.getValue().toLowerCase();
        // The filter is compared against the raw mod id and the lower-cased display name. An empty
        // filter matches every mod.
        List<String> flt = allMods.stream().filter(m -> m.contains(f) || ModMetadataProvider.getDisplayName(m).toLowerCase().contains(f)).collect(Collectors.toList());
        // Mod columns are 110 px wide after a 40 px margin, e.g. width 854 gives 814 / 110 = 7
        // columns.
        int mCols = Math.max(1, (width - 40) / 110);
        int mHeight = (flt.isEmpty() ? 0 : ((flt.size() - 1) / mCols + 1) * 50);

        // Content height is the group rows, plus a 40 px gap if there are groups, plus the mod
        // rows and 40 px of padding, less the viewport. E.g. height 480 gives a 360 px viewport;
        // 120 + 40 + 500 + 40 = 700, so maxScroll is 340.
        maxScroll = Math.max(0, (grHeight + (grps.isEmpty() ? 0 : 40) + mHeight + 40) - (bot - top));
        // Pulls the offset back when the content shrinks, for example after the search narrows the
        // list.
        scroll = Math.min(scroll, maxScroll);

        int ly = top - (int) scroll;
        // Clips card drawing to the band between top and bot so scrolled cards do not overlap the
        // header or the back button.
        g.enableScissor(0, top, width, bot);

        // RENDER GROUPS
        int idx = 0;
        for (Map.Entry<String, Set<String>> e : grps.entrySet()) {
            int x = 20 + (idx % cols) * 160; 
            int y = ly + (idx / cols) * 60;

            // Only cards that overlap the visible band are drawn.
            if (y + 50 > top && y < bot) {
                g.fill(x, y, x + 150, y + 50, 0xFF222222);
                g.fill(x, y, x + 2, y + 50, GOLD);
                g.drawString(font, e.getKey(), x + 10, y + 8, 0xFFFFFFFF);
                g.drawString(font, e.getValue().size() + " mods", x + 10, y + 20, 0xAAAAAA);
                
                // Group costs are looked up under "group:" plus the group name, the same key the
                // edit-cost click loads into the editor.
                int cost = ClientGlobalState.getSlotCost("group:" + e.getKey());
                g.drawString(font, Component.translatable("gui.permissionmanager.mods.cost", cost), x + 10, y + 32, GOLD);
                
                // Delete Button
                boolean hD = mX >= x + 130 && mX <= x + 145 && mY >= y + 5 && mY <= y + 20;
                g.fill(x + 130, y + 5, x + 145, y + 20, hD ? CRIMSON : 0xFF444444);
                g.drawString(font, "x", x + 134, y + 6, 0xFFFFFFFF);
                
                // Edit/Rate Button
                boolean hE = mX >= x + 130 && mX <= x + 145 && mY >= y + 25 && mY <= y + 40;
                g.drawString(font, "✎", x + 131, y + 25, hE ? COBALT : 0x444444);
                
                if (hD) { hoveredTooltip = Component.translatable("gui.permissionmanager.mods.remove_group").getString(); tooltipX = mX; tooltipY = mY; }
                // The delete and edit boxes do not overlap vertically, so at most one of these two
                // tooltips is set per card.
                if (hE) { hoveredTooltip = Component.translatable("gui.permissionmanager.mods.edit_group_cost").getString(); tooltipX = mX; tooltipY = mY; }
            }
            idx++;
        }

        // RENDER MODS
        int modsY = ly + grHeight + (grps.isEmpty() ? 0 : 40);
        idx = 0;
        for (String m : flt) {
            int x = 20 + (idx % mCols) * 110; int y = modsY + (idx / mCols) * 50;

            if (y + 40 > top && y < bot) {
                boolean restricted = ClientGlobalState.isRestrictedMod(m);
                // Restricted mods get a dark fill; free mods get a translucent green fill with a
                // one-pixel emerald top edge.
                g.fill(x, y, x + 100, y + 40, restricted ? 0xFF111111 : 0x4010B981);
                if (!restricted) g.fill(x, y, x + 100, y + 1, EMERALD);
                
                String n = ModMetadataProvider.getDisplayName(m);
                // Names longer than 14 characters are cut to 12 plus "..", e.g. a 20-character
                // name shows its first 12 characters.
                g.drawString(font, n.length() > 14 ? n.substring(0, 12) + ".." : n, x + 5, y + 6, 0xFFFFFFFF);
                
                g.drawString(font, restricted ? Component.translatable("gui.permissionmanager.mods.restricted") : Component.translatable("gui.permissionmanager.mods.free"), x + 5, y + 18, restricted ? 0x777777 : EMERALD);
                
                int cost = ClientGlobalState.getSlotCost(m);
                g.drawString(font, cost + " slots", x + 5, y + 28, GOLD);
                
                // Edit Desc Button (Pencil)
                boolean hE = mX >= x + 85 && mX <= x + 97 && mY >= y + 5 && mY <= y + 17;
                g.drawString(font, "✎", x + 85, y + 5, hE ? COBALT : 0x444444);

                // Hovering anywhere on the card sets the tooltip, replacing any tooltip set
                // earlier in the same frame.
                if (mX >= x && mX <= x + 100 && mY >= y && mY <= y + 40) {
                    hoveredTooltip = Component.translatable("gui.permissionmanager.mods.tooltip", n, m).getString();
                    tooltipX = mX; tooltipY = mY;
                }
            }
            idx++;
        }
        
        g.disableScissor();

        if (maxScroll > 0) {
            int sx = width - 8; int sh = bot - top;
            g.fill(sx, top, sx + 4, bot, 0xFF111111);
            // Thumb height is the viewport's share of the total content, with a minimum of 10.
            // E.g. sh 360 and maxScroll 340 give 360 * 360 / 700 = 185.
            int th = Math.max(10, (int)(sh * ((float)sh / (maxScroll + sh))));
            // The thumb moves through the free track in proportion to scroll / maxScroll. This
            // branch only runs when maxScroll > 0, so the division is defined.
            int ty = top + (int)((sh - th) * (scroll / maxScroll));
            g.fill(sx, ty, sx + 4, ty + th, EMERALD);
        }
    }

    private void renderOverlay(GuiGraphics g, int mX, int mY, float pT) {
        // A near-opaque black fill hides the main content behind the overlay.
        g.fill(0, 0, width, height, 0xF0000000);
        
        int w = 420; int h = 320;
        int x = width / 2 - w / 2;
        int y = height / 2 - h / 2;
        renderNeuralCard(g, x, y, w, h, EMERALD, false);
        
        g.drawString(font, Component.translatable("gui.permissionmanager.mods.overlay.title"), x + 15, y + 15, EMERALD);
        
        // Filter box neural border
        g.fill(overlaySearchBox.getX() - 1, overlaySearchBox.getY() - 1, overlaySearchBox.getX() + overlaySearchBox.getWidth() + 1, overlaySearchBox.getY() + overlaySearchBox.getHeight() + 1, EMERALD);
        // Name box neural border
        g.fill(overlayNameBox.getX() - 1, overlayNameBox.getY() - 1, overlayNameBox.getX() + overlayNameBox.getWidth() + 1, overlayNameBox.getY() + overlayNameBox.getHeight() + 1, GOLD);

        String fl = overlaySearchBox.getValue().toLowerCase();
        List<String> mods = allMods.stream().filter(m -> m.contains(fl) || ModMetadataProvider.getDisplayName(m).toLowerCase().contains(fl)).toList();
        // Clamps to the last page, e.g. 33 matches give (32 / 16) = 2 as the highest page, and 0
        // matches give page 0.
        overlayPage = Math.min(overlayPage, Math.max(0, (mods.size() - 1) / overlayPageSize));
        int st = overlayPage * overlayPageSize;

        for (int i = 0; i < overlayPageSize; i++) {
            if (st + i >= mods.size()) break;
            String m = mods.get(st + i);
            // Even slots go left and odd slots go 200 px right, in 28 px rows. E.g. slot 5 is the
            // right column, row 2, at y + 65 + 56.
            int mx = x + 15 + (i % 2) * 200; int my = y + 65 + (i / 2) * 28;
            boolean s = overlaySelectedMods.contains(m);
            g.fill(mx, my, mx + 190, my + 24, s ? 0x5010B981 : ZINC_900);
            if (s) g.fill(mx, my, mx + 2, my + 24, EMERALD);
            String l = ModMetadataProvider.getDisplayName(m);
            // Names longer than 25 characters are cut to 22 plus "..".
            g.drawString(font, l.length() > 25 ? l.substring(0, 22) + ".." : l, mx + 8, my + 8, s ? EMERALD : 0xFFBBBBBB);
        }
    }

    private void renderDescEditor(GuiGraphics g, int mX, int mY, float pT) {
        g.fill(0, 0, width, height, 0xF0000000);
        int w = 340; int h = 180;
        int x = width / 2 - w / 2;
        int y = height / 2 - h / 2;
        
        renderNeuralCard(g, x, y, w, h, COBALT, false);
        g.drawString(font, Component.translatable("gui.permissionmanager.mods.desc.title"), x + 15, y + 15, COBALT);
        
        // Border fills are drawn before super.render, so the boxes paint over them and only the
        // one-pixel rim shows.
        g.fill(descEditBox.getX() - 1, descEditBox.getY() - 1, descEditBox.getX() + descEditBox.getWidth() + 1, descEditBox.getY() + descEditBox.getHeight() + 1, WHITE_10);
        // Cost box neural border
        g.fill(descCostBox.getX() - 1, descCostBox.getY() - 1, descCostBox.getX() + descCostBox.getWidth() + 1, descCostBox.getY() + descCostBox.getHeight() + 1, GOLD);
        g.drawString(font, Component.translatable("gui.permissionmanager.mods.desc.cost.label"), x + 80, y + 135, 0xFFFFFFFF);
    }

    @Override
    public boolean mouseClicked(double mX, double mY, int btn) {
        if (showGroupOverlay) {
            int w = 420; int h = 320;
            int x = width / 2 - w / 2;
            int y = height / 2 - h / 2;

            // While the group overlay is open, only its own widgets and tiles are hit-tested, so
            // the main grid under the dim fill cannot be clicked.
            if (overlayNameBox.mouseClicked(mX, mY, btn)) { setFocused(overlayNameBox); return true; }
            if (overlaySearchBox.mouseClicked(mX, mY, btn)) { setFocused(overlaySearchBox); return true; }
            if (overlayPrevPage.mouseClicked(mX, mY, btn)) return true;
            if (overlayNextPage.mouseClicked(mX, mY, btn)) return true;
            if (overlaySaveBtn.mouseClicked(mX, mY, btn)) return true;
            if (overlayCancelBtn.mouseClicked(mX, mY, btn)) return true;

            // Rebuilds the same filtered list and tile layout as renderOverlay, using the page
            // value already clamped by the last render, so clicks land on the tiles that were
            // drawn.
            String fl = overlaySearchBox.getValue().toLowerCase();
            List<String> mods = allMods.stream().filter(m -> m.contains(fl) || ModMetadataProvider.getDisplayName(m).toLowerCase().contains(fl)).toList();
            int st = overlayPage * overlayPageSize;
            for (int i = 0; i < overlayPageSize; i++) {
                if (st + i >= mods.size()) break;
                int mx = x + 15 + (i % 2) * 200; int my = y + 65 + (i / 2) * 28;
                if (mX >= mx && mX <= mx + 190 && mY >= my && mY <= my + 24) {
                    String m = mods.get(st + i);
                    // A click toggles the mod in or out of the selection and plays the UI click
                    // sound.
                    if (overlaySelectedMods.contains(m)) overlaySelectedMods.remove(m); else overlaySelectedMods.add(m);
                    Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0f));
                    return true;
                }
            }
            // A click inside the card but off every control is consumed. A click outside returns
            // false and does not close the overlay.
            return (mX >= x && mX <= x+w && mY >= y && mY <= y+h);
        }

        if (showDescriptionEditor) {
            int w = 340; int h = 180;
            int x = width / 2 - w / 2;
            int y = height / 2 - h / 2;

            if (descEditBox.mouseClicked(mX, mY, btn)) { setFocused(descEditBox); return true; }
            if (descCostBox.mouseClicked(mX, mY, btn)) { setFocused(descCostBox); return true; }
            if (descSaveBtn.mouseClicked(mX, mY, btn)) return true;
            if (descCancelBtn.mouseClicked(mX, mY, btn)) return true;

            // Same rule as the group overlay: only Save or Cancel close the editor.
            return (mX >= x && mX <= x+w && mY >= y && mY <= y+h);
        }

        if (searchBox.mouseClicked(mX, mY, btn)) { setFocused(searchBox); return true; }
        if (newGroupButton.mouseClicked(mX, mY, btn)) return true;

        int top = 70; int bot = height - 50;
        // Clicks above or below the scroll band skip the card tests and go to super, which reaches
        // widgets such as the back button at height - 35.
        if (mY < top || mY > bot) return super.mouseClicked(mX, mY, btn);

        // Uses the same origin and column math as renderMainContent; any change to card sizes must
        // be made in both methods.
        int ly = (int) (top - scroll);
        Map<String, Set<String>> grps = ClientGlobalState.getGroups();
        int idx = 0; int cols = Math.max(1, width / 180);
        for (Map.Entry<String, Set<String>> e : grps.entrySet()) {
            String gn = e.getKey(); int x = 20 + (idx % cols) * 160; int y = ly + (idx / cols) * 60;
            // A click anywhere on a group card other than its two small buttons opens the group
            // overlay in edit mode.
            if (mY >= y && mY <= y + 50 && mX >= x && mX <= x + 150) {
                if (mX >= x + 130 && mX <= x + 145 && mY >= y + 5 && mY <= y + 20) {
                    // Delete is sent at once with an empty old name and an empty mod set; there is
                    // no confirmation step.
                    PermissionManagerNetworkHandler.sendToServer(new AdminGroupActionPacket(AdminGroupActionPacket.ActionType.DELETE, gn, "", new HashSet<>()));
                    return true;
                }
                // Edit cost button
                if (mX >= x + 130 && mX <= x + 145 && mY >= y + 25 && mY <= y + 40) {
                    showDescriptionEditor = true;
                    descEditingMod = "group:" + gn;
                    // For a group, the description box starts empty and only the current cost is
                    // loaded, keyed as "group:" plus the name.
                    descEditBox.setValue("");
                    descCostBox.setValue(String.valueOf(ClientGlobalState.getSlotCost("group:" + gn)));
                    setFocused(descCostBox);
                    return true;
                }
                showGroupOverlay = true;
                editingGroupName = gn;
                // The overlay starts with the group's current mods selected and the original name
                // kept for the old-name field.
                overlaySelectedMods.clear(); overlaySelectedMods.addAll(e.getValue());
                overlayNameBox.setValue(gn); overlayPage = 0; overlaySearchBox.setValue("");
                return true;
            }
            idx++;
        }

        // Repeats renderMainContent's modsY: group rows times 60 plus the 40 px gap.
        int modsY = ly + (grps.isEmpty() ? 0 : ((grps.size() - 1) / cols + 1) * 60 + 40);
        String f = searchBox.getValue().toLowerCase();
        List<String> flt = allMods.stream().filter(m -> m.contains(f) || ModMetadataProvider.getDisplayName(m).toLowerCase().contains(f)).collect(Collectors.toList());
        int mCols = Math.max(1, (width - 40) / 110); idx = 0;
        for (String m : flt) {
            int x = 20 + (idx % mCols) * 110; int y = modsY + (idx / mCols) * 50;
            if (mX >= x && mX <= x + 100 && mY >= y && mY <= y + 40) {
                // The pencil area, 85..97 by 5..17 inside the card, opens the editor with the
                // mod's current description and cost. Any other click on the card toggles the
                // mod's restriction.
                if (mX >= x + 85 && mX <= x + 97 && mY >= y + 5 && mY <= y + 17) {
                    showDescriptionEditor = true;
                    descEditingMod = m;
                    descEditBox.setValue(ModMetadataProvider.getDescription(m));
                    descCostBox.setValue(String.valueOf(ClientGlobalState.getSlotCost(m)));
                    setFocused(descCostBox);
                } else {
                    boolean restricted = ClientGlobalState.isRestrictedMod(m);
                    // Sends REMOVE when the mod is currently restricted and ADD otherwise. The
                    // card's look is read from ClientGlobalState on each frame, so nothing changes
                    // locally here.
                    PermissionManagerNetworkHandler.sendToServer(new AdminUpdateConfigPacket(restricted ? "RESTRICT_MOD_REMOVE" : "RESTRICT_MOD_ADD", m));
                }
                return true;
            }
            idx++;
        }

        return super.mouseClicked(mX, mY, btn);
    }

    @Override
    public boolean mouseScrolled(double mX, double mY, double dx, double dy) {
        if (!showGroupOverlay && !showDescriptionEditor) {
            // 25 px per notch, where positive dy scrolls up, e.g. scroll 100 with dy = -1 becomes
            // 125, capped at maxScroll.
            scroll = Math.max(0, Math.min(maxScroll, scroll - (float) dy * 25));
        }
        return true;
    }
}
