/*
 * Draws and drives a client screen where a player picks restricted mods and mod groups to fill a
 * limited number of slots, submits that choice to the server, and on a second tab toggles a
 * per-mod interaction rule. Two working sets of chosen mods and groups start as copies of the
 * synced player state. Grid and bar clicks edit only these copies, and they reach the server only
 * when the confirmation overlay sends them in one lock packet. Entries are strings, and groups
 * carry a "group:" prefix that is stripped wherever the raw group name is needed. Each frame
 * recomputes scroll limits, eases the scroll positions, draws the slot bar, the active tab and
 * flying particles, then puts the tooltip or confirmation overlay above the widgets. Click hit
 * tests repeat the layout arithmetic of the render methods, so both must change together.
 */
package com.dorlavia.permissionmanager.client.gui;

import com.dorlavia.permissionmanager.client.gui.component.NeuralButton;
import com.dorlavia.permissionmanager.client.state.ClientGlobalState;
import com.dorlavia.permissionmanager.client.state.ClientPlayerState;
import com.dorlavia.permissionmanager.data.PermissionManagerSavedData;
import com.dorlavia.permissionmanager.network.LockChoicesPacket;
import com.dorlavia.permissionmanager.network.PermissionManagerNetworkHandler;
import com.dorlavia.permissionmanager.network.PlayerSetRulePacket;
import com.dorlavia.permissionmanager.util.ModMetadataProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;

/**
 * Layout is not stored: the frame is recomputed from the current width and height in init, render
 * and the input handlers alike, as 90% of the width centred, 60% of the height tall, starting 35%
 * down the screen.
 */
public class PlayerScreen extends BasePermissionScreen {
    private static final int CARD_SIZE = 80;
    private int currentTab = 0; // 0: Seleção, 1: Regras
    private final Set<String> availableMods = new LinkedHashSet<>();
    /**
     * Working copy of the chosen mod ids, kept apart from ClientPlayerState so it can be compared
     * with the synced set to decide whether the lock button is active; insertion order sets the
     * order of mod slots in the bar, after the groups.
     */
    private Set<String> localSelectedMods = new LinkedHashSet<>(ClientPlayerState.getAllowedMods());
    /**
     * Working copy of the chosen group names, held without the "group:" prefix.
     */
    private Set<String> localSelectedGroups = new LinkedHashSet<>(ClientPlayerState.getSelectedGroups());

    /**
     * Slot capacity; the 5 holds only until init or render reads the synced value.
     */
    private int maxSlots = 5;
    private boolean choicesLocked = false;
    /**
     * scrollOffset is the drawn position in pixels and eases toward targetScroll, which input
     * sets; maxScroll bounds both and is recomputed from the content.
     */
    private float scrollOffset = 0;
    private float targetScroll = 0;
    private int maxScroll = 0;

    /**
     * Same easing scheme as the list scroll, applied horizontally to the slot bar.
     */
    private float barScroll = 0;
    private float targetBarScroll = 0;
    private int maxBarScroll = 0;

    private EditBox searchBox;
    /**
     * Entry under the cursor, found while drawing the bar and grid and used after super.render in
     * the same frame to draw the tooltip; tooltipX and tooltipY keep the cursor position at that
     * moment.
     */
    private String hoveredMod = null;
    private int tooltipX, tooltipY;

    /**
     * Particle that flies from a clicked card toward the slot bar; progress runs from 0 to 1
     * between the start point x, y and the end point tx, ty.
     */
    private static class SoulParticle {
        float x, y, tx, ty;
        float progress;
        int color;
        public SoulParticle(float x, float y, float tx, float ty, int color) {
            this.x = x; this.y = y; this.tx = tx; this.ty = ty; this.color = color;
            this.progress = 0;
        }
    }
    private final List<SoulParticle> particles = new ArrayList<>();
    
    /**
     * While true the overlay takes every click, hides the search box and lock button, and
     * suppresses hovers and tooltips.
     */
    private boolean showConfirmOverlay = false;
    private NeuralButton lockBtn;

    public PlayerScreen() {
        super(Component.translatable("gui.permissionmanager.player.title"));
        refreshAvailablePool();
    }

    @Override
    protected void init() {
        super.init();
        // init runs again when the window is resized, so existing widgets are cleared before being
        // rebuilt, and scroll positions restart at the top.
        this.clearWidgets();
        
        this.maxSlots = ClientGlobalState.getMaxSlots();
        this.choicesLocked = ClientPlayerState.isChoicesLocked();
        
        this.targetScroll = 0;
        this.targetBarScroll = 0;
        this.scrollOffset = 0;
        this.barScroll = 0;
        
        int frameW = (int)(width * 0.9f);
        int frameH = (int)(height * 0.6f);
        int frameX = (width - frameW) / 2;
        int frameY = (int)(height * 0.35f);

        // MODERN TAB BUTTONS
        addRenderableWidget(new NeuralButton(frameX, frameY - 35, 100, 24, Component.translatable("gui.permissionmanager.player.tab.choice"), b -> {
            // Switching tabs resets only the target, so the list eases back to the top from
            // wherever it was.
            this.currentTab = 0;
            this.targetScroll = 0;
            Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.2F));
        }, currentTab == 0));
        
        // The rules tab button exists only when player-controlled rules are enabled; without it
        // nothing sets currentTab to 1.
        if (ClientGlobalState.isPlayerControlRulesEnabled()) {
            addRenderableWidget(new NeuralButton(frameX + 105, frameY - 35, 100, 24, Component.translatable("gui.permissionmanager.player.tab.rules"), b -> {
                this.currentTab = 1;
                this.targetScroll = 0;
                Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.2F));
			}, currentTab == 1));
        }

        // Placed 15 px inside the frame here; render places it again every frame so it follows the
        // layout.
        searchBox = new EditBox(this.font, frameX + 20, frameY + 15, 200, 20, Component.translatable("gui.permissionmanager.player.search_hint"));
        searchBox.setTextColor(0xFFFFFFFF);
        searchBox.setBordered(true);
        addRenderableWidget(searchBox);

        // The lock button only opens the confirmation overlay; nothing is sent until the overlay's
        // confirm area is clicked in mouseClicked. Its label, visibility and active state are set
        // each frame by updateLockButtonVisibility.
        lockBtn = new NeuralButton(frameX + frameW - 220, frameY + frameH - 50, 200, 36, Component.empty(), b -> {
            this.showConfirmOverlay = true;
        }, true);
        addRenderableWidget(lockBtn);
    }

    @Override
    public void render(GuiGraphics g, int mX, int mY, float pT) {
        renderBackground(g, mX, mY, pT);
        
        int frameW = (int)(width * 0.9f);
        int frameH = (int)(height * 0.6f);
        int frameX = (width - frameW) / 2;
        int frameY = (int)(height * 0.35f);

        // Limits are recomputed before easing because the filtered list or the slot count can
        // change between frames.
        updateMaxScroll(frameW, frameH);
        // Each frame covers 20% of the remaining distance: moving from 0 toward a target of 100
        // the offset reads 20, 36, 48.8 and so on, so the speed depends on the frame rate.
        scrollOffset = Mth.lerp(0.2f, scrollOffset, targetScroll);
        barScroll = Mth.lerp(0.2f, barScroll, targetBarScroll);
        
        // Clamping after easing pulls the target back when the limit shrinks, for example when
        // typing in the search box shortens the grid; the drawn offset then eases down over later
        // frames.
        targetScroll = Mth.clamp(targetScroll, 0, maxScroll);
        targetBarScroll = Mth.clamp(targetBarScroll, 0, maxBarScroll);

        g.drawCenteredString(font, Component.translatable("gui.permissionmanager.player.title"), width / 2, 10, EMERALD);
        g.drawCenteredString(font, Component.translatable("gui.permissionmanager.player.subtitle"), width / 2, 22, ZINC_700);

        // Re-read every frame so a sync from the server shows without reopening the screen; this
        // also replaces any value set locally in mouseClicked or applySync.
        this.maxSlots = ClientPlayerState.getMaxSlots();
        this.choicesLocked = ClientPlayerState.isChoicesLocked();

        // A dim veil marks a selection that is locked and cannot be rebound.
        if (choicesLocked && !ClientGlobalState.isAllowRebind()) {
            g.fill(0, 0, width, height, 0x44000000);
        }

        // The bar is drawn before the tab because renderSoulBar clears hoveredMod; the grid can
        // then set it again, so a card hover survives to the tooltip step.
        renderSoulBar(g, mX, mY);

        if (currentTab == 0) {
            renderSelectorTab(g, frameX, frameY, frameW, frameH, mX, mY);
            if (searchBox != null) {
                searchBox.setX(frameX + 20);
                searchBox.setY(frameY + 15);
                // The emerald fill is one pixel larger than the box on every side and acts as its
                // border.
                g.fill(searchBox.getX() - 1, searchBox.getY() - 1, searchBox.getX() + searchBox.getWidth() + 1, searchBox.getY() + searchBox.getHeight() + 1, EMERALD);
                
                if (choicesLocked && !ClientGlobalState.isAllowRebind()) {
                    int tx = searchBox.getX() + searchBox.getWidth() + 15;
                    g.drawString(font, Component.literal("🔒 [ESCOLHAS TRAVADAS]").withStyle(ChatFormatting.RED), tx, frameY + 21, 0xFFFFFFFF, true);
                }
            }
        } else {
            renderRulesTab(g, frameX, frameY, frameW, frameH, mX, mY);
        }

        // Lock button label, visibility and active state follow the working selection every frame.
        updateLockButtonVisibility();

        // SYNC WIDGET VISIBILITY
        if (searchBox != null) {
            // Hidden off the selection tab and under the overlay so it neither draws nor shows
            // above the modal.
            searchBox.visible = (currentTab == 0) && !showConfirmOverlay;
        }

        // Render Particles based on FPS
        Iterator<SoulParticle> it = particles.iterator();
        while (it.hasNext()) {
            SoulParticle p = it.next();
            // Advancing 0.05 per frame gives each particle a flight of 20 frames, whatever the
            // frame time.
            p.progress += 0.05f;
            if (p.progress >= 1.0f) { it.remove(); continue; }
            float px = Mth.lerp(p.progress, p.x, p.tx);
            float py = Mth.lerp(p.progress, p.y, p.ty);
            // sin(progress·π) is 0 at both ends and 1 halfway, so the particle rises up to 30 px
            // above the straight path and peaks at its midpoint.
            float arc = (float)Math.sin(p.progress * Math.PI) * -30f;
            g.fill((int)px, (int)(py + arc), (int)px + 4, (int)(py + arc) + 4, p.color);
            g.fill((int)px + 1, (int)(py + arc) + 1, (int)px + 3, (int)(py + arc) + 3, 0xFFFFFFFF);
        }

        // Widgets are drawn after the particles, so buttons and the search box cover them.
        super.render(g, mX, mY, pT);
        
        g.pose().pushPose();
        // Lifting z by 400 puts the overlay and tooltip above the widgets just drawn by
        // super.render.
        g.pose().translate(0, 0, 400);
        
        // Tooltips are disabled during the confirmation overlay.
        if (showConfirmOverlay) {
            hoveredMod = null; 
            renderConfirmOverlay(g, mX, mY);
        } else if (hoveredMod != null) {
            renderPremiumTooltip(g, hoveredMod, tooltipX, tooltipY);
        }

        g.pose().popPose();
    }

    private void updateLockButtonVisibility() {
        if (lockBtn == null) return;
        // Usage sums each entry's cost; groups are looked up with the "group:" prefix, the key
        // form getSlotCost receives throughout this class.
        int currentTotal = 0;
        for(String m : localSelectedMods) currentTotal += ClientGlobalState.getSlotCost(m);
        for(String grp : localSelectedGroups) currentTotal += ClientGlobalState.getSlotCost("group:" + grp);
        
        // Set equality ignores order, so reordering alone does not count as a change.
        boolean hasChanged = !localSelectedMods.equals(ClientPlayerState.getAllowedMods()) || !localSelectedGroups.equals(ClientPlayerState.getSelectedGroups());
        
        // Enable button if the selection has changed from sync OR there is an unlocked allocation
        lockBtn.visible = (currentTab == 0) && (maxSlots > 0) && !showConfirmOverlay;
        if (lockBtn.visible) {
            Component lockMsg = choicesLocked ? 
                Component.translatable("gui.permissionmanager.player.lock_btn.update") : 
                Component.translatable("gui.permissionmanager.player.lock_btn");
            lockBtn.setMessage(lockMsg);
            // Active when the working selection differs from the synced one, or when slots are
            // used but nothing has been locked yet; a locked, unchanged selection leaves it
            // inactive.
            lockBtn.active = hasChanged || (currentTotal > 0 && !choicesLocked);
        }
    }

    private void updateMaxScroll(int frameW, int frameH) {
        if (currentTab == 0) {
            List<String> flt = getFilteredEntries();
            int cardsPerRow = getCardsPerRow(frameW);
            // Rows are ceil(n / cardsPerRow) at 90 px each (80 card plus 10 gap), minus the
            // visible grid height frameH - 90. With 7 entries, 3 per row and a 180 px grid: 3
            // rows, 270 - 180 = 90 px of scroll. Java division truncates toward zero, so an empty
            // list still counts as one row.
            maxScroll = Math.max(0, (((flt.size() - 1) / cardsPerRow) + 1) * (CARD_SIZE + 10) - (frameH - 90));
        } else {
            List<String> myMods = getSelectedModsWithGroups();
            // Rule rows are 45 px apart, matching renderRulesTab.
            maxScroll = Math.max(0, myMods.size() * 45 - (frameH - 90));
        }
        int bw = Math.max(100, width - 120);
        // Each bar slot takes 90 px and the visible strip is the bar width less 30. With a width
        // of 400 the bar is 280 wide and shows 250, and 5 slots need 450, so the bar scrolls 200
        // px.
        maxBarScroll = Math.max(0, maxSlots * 90 - (bw - 30));
    }

    private List<String> getFilteredEntries() {
        List<String> all = new ArrayList<>();
        List<String> groups = new ArrayList<>(ClientGlobalState.getGroups().keySet());
        Collections.sort(groups);
        // Groups come first, sorted by name and prefixed so they can be told apart from mod ids.
        for (String g : groups) all.add("group:" + g);
        
        Set<String> groupedMods = new HashSet<>();
        // Mods that belong to any group are left out below, so they can only be picked through
        // their group.
        ClientGlobalState.getGroups().values().forEach(groupedMods::addAll);
        
        List<String> restricted = new ArrayList<>(ModMetadataProvider.getAllModIds());
        for (String m : restricted) {
            // Only restricted mods get their own card, in the order
            // ModMetadataProvider.getAllModIds returns them.
            if (!groupedMods.contains(m) && ClientGlobalState.isRestrictedMod(m)) all.add(m);
        }

        // Matching is a case-insensitive substring test against the group name or the mod's
        // display name, not its id.
        String filter = searchBox != null ? searchBox.getValue().toLowerCase() : "";
        if (filter.isEmpty()) return all;

        return all.stream().filter(e -> {
            String name = e.startsWith("group:") ? e.substring(6) : ModMetadataProvider.getDisplayName(e);
            return name.toLowerCase().contains(filter);
        }).toList();
    }

    /**
     * Built from the synced state, not the working copy, so only saved choices get rules: allowed
     * mods plus every member of each selected group. Duplicates are dropped, a group name missing
     * from the map is skipped, and the result is sorted by lowercase display name.
     */
    private List<String> getSelectedModsWithGroups() {
        List<String> myMods = new ArrayList<>(ClientPlayerState.getAllowedMods());
        for (String gn : ClientPlayerState.getSelectedGroups()) {
            Set<String> mods = ClientGlobalState.getGroups().get(gn);
            if (mods != null) {
                for (String m : mods) if (!myMods.contains(m)) myMods.add(m);
            }
        }
        myMods.sort(Comparator.comparing(m -> ModMetadataProvider.getDisplayName(m).toLowerCase()));
        return myMods;
    }

    private int getCardsPerRow(int frameW) {
        // Cards take 90 px each across the frame less 40 px of padding, with at least one per row:
        // a 500 px frame fits 460 / 90 = 5.
        return Math.max(1, (frameW - 40) / (CARD_SIZE + 10));
    }

    private void renderSelectorTab(GuiGraphics g, int frameX, int frameY, int frameW, int frameH, int mX, int mY) {
        int totalSelected = 0;
        for(String m : localSelectedMods) totalSelected += ClientGlobalState.getSlotCost(m);
        for(String grp : localSelectedGroups) totalSelected += ClientGlobalState.getSlotCost("group:" + grp);
        // Shows slots used by the working selection against capacity, so the count updates before
        // anything is locked.
        g.drawString(font, Component.translatable("gui.permissionmanager.player.soul_sync", totalSelected, maxSlots), frameX + frameW - 180, frameY + 20, EMERALD, false);

        int gridY = frameY + 45;
        int gridH = frameH - 90;
        // A window too short leaves no grid height, and then the grid and its scrollbar are
        // skipped.
        if (gridH > 0) {
            // The scissor clips cards that are partly scrolled out of the band; renderGrid also
            // skips cards wholly outside it.
            g.enableScissor(frameX + 5, gridY, frameX + frameW - 5, gridY + gridH);
            renderGrid(g, frameX + 20, gridY - (int)scrollOffset, frameW - 40, mX, mY, gridY, gridH);
            g.disableScissor();
            renderScrollbar(g, frameX + frameW - 8, gridY, gridH, scrollOffset, maxScroll);
        }
    }

    private void renderRulesTab(GuiGraphics g, int fX, int fY, int fW, int fH, int mX, int mY) {
        g.drawString(font, Component.translatable("gui.permissionmanager.player.rules_title"), fX + 20, fY + 45, GOLD, false);
        List<String> myMods = getSelectedModsWithGroups();
        int gridY = fY + 65;
        int gridH = fH - 90;
        g.enableScissor(fX + 10, gridY, fX + fW - 10, gridY + gridH);
        int iy = gridY - (int)scrollOffset;
        for (String mod : myMods) {
            // Only rows overlapping the visible band are drawn, but the y cursor advances for
            // every row so positions match the hit test in mouseClicked.
            if (iy + 40 > gridY && iy < gridY + gridH) {
                g.fill(fX + 20, iy, fX + fW - 20, iy + 40, ZINC_900);
                g.drawString(font, ModMetadataProvider.getDisplayName(mod), fX + 30, iy + 8, 0xFFFFFFFF, false);
                
                // An unset rule counts as CRAFT_AND_USE, so anything other than CRAFT_ONLY shows
                // the craft-and-use label.
                PermissionManagerSavedData.InteractionRule rule = ClientPlayerState.getPlayerRules().getOrDefault(mod, PermissionManagerSavedData.InteractionRule.CRAFT_AND_USE);
                boolean isCraft = rule == PermissionManagerSavedData.InteractionRule.CRAFT_ONLY;
                int color = isCraft ? GOLD : CRIMSON;
                Component txt = Component.translatable(isCraft ? "gui.permissionmanager.player.rule.craft_only" : "gui.permissionmanager.player.rule.craft_use");
                
                int bx = fX + fW - 120;
                // Hover highlight is suppressed while the overlay is open.
                boolean h = !showConfirmOverlay && mX >= bx && mX <= bx+90 && mY >= iy+5 && mY <= iy+25;
                g.fill(bx, iy+5, bx+90, iy+25, h ? color : ZINC_800);
                g.drawCenteredString(font, txt, bx + 45, iy + 10, h ? 0xFF000000 : color);
                g.drawString(font, Component.translatable(isCraft ? "gui.permissionmanager.player.rule.craft_only.desc" : "gui.permissionmanager.player.rule.craft_use.desc"), fX + 30, iy + 20, 0xFFAAAAAA, false);
            }
            iy += 45;
        }
        g.disableScissor();
        renderScrollbar(g, fX + fW - 8, gridY, gridH, scrollOffset, maxScroll);
    }

    /**
     * This layout, a centred 280 by 140 box with cancel on the left and confirm on the right, each
     * 100 by 20 and 35 px above the bottom, is repeated in mouseClicked; the two must change
     * together.
     */
    private void renderConfirmOverlay(GuiGraphics g, int mX, int mY) {
        g.fill(0, 0, width, height, 0xD0000000);
        int w = 280, h = 140;
        int x = width / 2 - w / 2, y = height / 2 - h / 2;
        renderNeuralCard(g, x, y, w, h, GOLD, true);
        g.drawCenteredString(font, Component.translatable("gui.permissionmanager.player.confirm.title"), x + w / 2, y + 20, GOLD);
        // The message depends on whether rebinding is allowed after locking.
        g.drawCenteredString(font, Component.translatable(ClientGlobalState.isAllowRebind() ? "gui.permissionmanager.player.confirm.rebind" : "gui.permissionmanager.player.confirm.permanent"), x + w / 2, y + 45, 0xFFFFFFFF);
        g.drawCenteredString(font, Component.translatable("gui.permissionmanager.player.confirm.subtitle"), x + w / 2, y + 60, ZINC_700);
        
        boolean hC = mX >= x + 20 && mX <= x + 120 && mY >= y + h - 35 && mY <= y + h - 15;
        boolean hS = mX >= x + w - 120 && mX <= x + w - 20 && mY >= y + h - 35 && mY <= y + h - 15;
        
        g.fill(x + 20, y + h - 35, x + 120, y + h - 15, hC ? CRIMSON : 0xFF333333);
        g.drawCenteredString(font, Component.translatable("gui.permissionmanager.player.cancel.btn"), x + 70, y + h - 29, 0xFFFFFFFF);
        
        g.fill(x + w - 120, y + h - 35, x + w - 20, y + h - 15, hS ? EMERALD : 0xFF333333);
        g.drawCenteredString(font, Component.translatable("gui.permissionmanager.player.confirm.btn"), x + w - 70, y + h - 29, 0xFFFFFFFF);
    }

    private void renderSoulBar(GuiGraphics g, int mX, int mY) {
        int bw = Math.max(100, width - 120);
        int bx = width / 2 - bw / 2, by = 40;
        renderNeuralCard(g, bx, by, bw, 75, EMERALD, false);
        g.drawString(font, Component.translatable("gui.permissionmanager.player.soul_slots"), bx + 15, by + 10, EMERALD, false);
        
        // Groups are listed before mods, the same order mouseClicked uses to find which slot's
        // remove button was hit.
        List<String> cur = new ArrayList<>();
        localSelectedGroups.forEach(s -> cur.add("group:" + s));
        cur.addAll(localSelectedMods);
        g.enableScissor(bx + 10, by + 25, bx + bw - 10, by + 70);
        // Slots start 15 px into the bar, shifted left by the eased horizontal scroll.
        int slotStartX = bx + 15 - (int)barScroll;
        
        // Hover is cleared here each frame and set again by whichever slot or card lies under the
        // cursor.
        if (!showConfirmOverlay) hoveredMod = null;
        int currentSlotIndex = 0;
        for (String e : cur) {
            // An entry fills as many consecutive slots as its cost; a cost of 0 draws nothing and
            // takes no slot.
            int cost = ClientGlobalState.getSlotCost(e);
            for (int j = 0; j < cost; j++) {
                int sx = slotStartX + currentSlotIndex * 90, sy = by + 28;
                // Slots past capacity are not drawn but still advance the index, so the empty
                // slots drawn below start after every used slot.
                if (currentSlotIndex < maxSlots) {
                    g.fill(sx, sy, sx + 80, sy + 35, 0xFF000000);
                    boolean isG = e.startsWith("group:");
                    String nameLabel = isG ? e.substring(6) : ModMetadataProvider.getDisplayName(e);
                    // isS marks entries already in the synced state, as opposed to ones only in
                    // the working copy.
                    boolean isS = isG ? ClientPlayerState.getSelectedGroups().contains(e.substring(6)) : ClientPlayerState.getAllowedMods().contains(e);
                    
                    // If saved and locked, keep the dark lock color
                    if (isS && choicesLocked) {
                        g.fill(sx + 2, sy + 2, sx + 8, sy + 33, 0xFF444444);
                    } else {
                        g.fill(sx + 2, sy + 2, sx + 8, sy + 33, isG ? GOLD : EMERALD);
                        // A white tick on the stripe marks an entry that is not yet saved.
                        if (!isS) {
                            g.fill(sx + 2, sy + 2, sx + 8, sy + 4, 0xFFFFFFFF);
                        }
                    }
                    
                    renderModIcon(g, e, sx + 25, sy + 2, 30, true);
                    // Names over 8 characters keep 6 plus "..". A cost above 1 appends the slot's
                    // place, as "(2/3)" on the second of three.
                    String l = nameLabel.length() > 8 ? nameLabel.substring(0, 6) + ".." : nameLabel;
                    if (cost > 1) l += " (" + (j+1) + "/" + cost + ")";
                    
                    // Shrink text to fit if needed
                    float textScale = 1.0f;
                    int textWidth = font.width(l);
                    // Labels wider than 60 px are scaled down: a 90 px label draws at 60 / 90,
                    // about 0.67.
                    if (textWidth > 60) textScale = 60.0f / textWidth;
                    // The first slot of an entry uses opaque white (-1) and its continuation slots
                    // a translucent white.
                    g.pose().pushPose(); g.pose().translate(sx + 15, sy + 14, 10); if (textScale < 1.0f) g.pose().scale(textScale, textScale, 1.0f); g.drawString(font, l, 0, 0, (j == 0 ? -1 : 0x88FFFFFF), false); g.pose().popPose();
                    
                    // The last two checks keep slots clipped by the scissor from producing hovers.
                    if (!showConfirmOverlay && mX >= sx && mX <= sx+80 && mY >= sy && mY <= sy+35 && mX > bx + 10 && mX < bx + bw - 10) {
                        hoveredMod = e; tooltipX = mX; tooltipY = mY;
                    }
                    
                    // Only an entry's first slot gets the remove button, and only when removal is
                    // possible: the entry is unsaved, choices are unlocked, or rebinding is
                    // allowed. Otherwise a saved, locked entry shows a padlock.
                    if (j == 0 && (!isS || !choicesLocked || ClientGlobalState.isAllowRebind())) {
                        boolean hX = !showConfirmOverlay && mX >= sx + 65 && mX <= sx + 77 && mY >= sy + 2 && mY <= sy + 14;
                        g.fill(sx + 65, sy + 2, sx + 77, sy + 14, hX ? CRIMSON : 0x44000000);
                        g.drawString(font, "x", sx + 69, sy + 3, hX ? 0xFFFFFFFF : CRIMSON, false);
                    } else if (isS && choicesLocked) {
                        g.drawString(font, "🔒", sx + 68, sy + 3, 0x44FFFFFF, false);
                    }
                }
                currentSlotIndex++;
            }
        }
        // The remaining capacity is filled with empty slots marked "+".
        for (int i = currentSlotIndex; i < maxSlots; i++) {
            int sx = slotStartX + i * 90, sy = by + 28;
            g.fill(sx, sy, sx + 80, sy + 35, 0xFF000000);
            g.drawCenteredString(font, "+", sx + 40, sy + 12, ZINC_800);
        }
        g.disableScissor();
        if (maxBarScroll > 0) {
            g.fill(bx + 15, by + 68, bx + bw - 15, by + 70, 0x44000000);
            // Thumb width is the visible share of the whole strip, at least 20 px: 250 visible
            // with 200 hidden gives 250 × 250 / 450, about 138.
            int tw = Math.max(20, (int)((bw - 30) * ((float)(bw - 30) / (bw - 30 + maxBarScroll))));
            // The thumb travels the track width less its own width, in proportion to barScroll /
            // maxBarScroll.
            int tx = bx + 15 + (int)((bw - 30 - tw) * (barScroll / maxBarScroll));
            g.fill(tx, by + 68, tx + tw, by + 70, EMERALD);
        }
    }

    private void renderGrid(GuiGraphics g, int x, int y, int w, int mX, int mY, int clipY, int clipH) {
        List<String> flt = getFilteredEntries();
        // Uses the same frame width as updateMaxScroll and mouseClicked so rows wrap identically.
        int cardsPerRow = getCardsPerRow((int)(width*0.9f));
        for (int i = 0; i < flt.size(); i++) {
            int cx = x + (i % cardsPerRow) * (CARD_SIZE + 10), cy = y + (i / cardsPerRow) * (CARD_SIZE + 10);
            // Cards wholly above or below the clip band are skipped.
            if (cy + CARD_SIZE < clipY || cy > clipY + clipH) continue;
            String e = flt.size() > i ? flt.get(i) : "";
            if (e.isEmpty()) continue;
            boolean isG = e.startsWith("group:");
            boolean sel = isG ? localSelectedGroups.contains(e.substring(6)) : localSelectedMods.contains(e);
            boolean isS = isG ? ClientPlayerState.getSelectedGroups().contains(e.substring(6)) : ClientPlayerState.getAllowedMods().contains(e);
            UUID owner = ClientGlobalState.getExclusiveOwnersMap().get(e);
            // Owned by someone else when an owner exists and is not the local player; with no
            // local player any owner counts.
            boolean isO = owner != null && (Minecraft.getInstance().player == null || !owner.equals(Minecraft.getInstance().player.getUUID()));
            
            // Selected cards get the emerald hue, or gray when saved and locked, at alpha 0x50 for
            // a translucent tint; unselected cards are near-black.
            int bgColor = sel ? (0x50000000 | ((isS && choicesLocked ? 0x444444 : EMERALD) & 0xFFFFFF)) : 0xFF111111; 
            g.fill(cx, cy, cx + CARD_SIZE, cy + CARD_SIZE, bgColor);
            if (sel) g.fill(cx, cy, cx + CARD_SIZE, cy + 2, (isS && choicesLocked ? 0xFF444444 : EMERALD)); // Active indicator, gray if locked
            
            // In exclusive mode a card owned by another player is covered in red, and mouseClicked
            // ignores clicks on it.
            if (ClientGlobalState.isExclusiveMode() && isO) {
                g.fill(cx, cy, cx + CARD_SIZE, cy + CARD_SIZE, 0x90CC0000); g.drawCenteredString(font, "🔒", cx + 40, cy + 10, -1);
            } else if (isS && choicesLocked) {
                g.drawCenteredString(font, "🔒", cx + CARD_SIZE - 10, cy + 5, 0x88FFFFFF);
            }
            renderModIcon(g, e, cx + 25, cy + 15, 30, false);
            String n = isG ? e.substring(6) : ModMetadataProvider.getDisplayName(e);
            // Names over 10 characters keep 8 plus "..".
            g.drawCenteredString(font, n.length() > 10 ? n.substring(0, 8) + ".." : n, cx + 40, cy + CARD_SIZE - 15, -1);
            if (!showConfirmOverlay && mX >= cx && mX <= cx + CARD_SIZE && mY >= cy && mY <= cy + CARD_SIZE) {
                hoveredMod = e; tooltipX = mX; tooltipY = mY;
            }
            int cost = ClientGlobalState.getSlotCost(e);
            // The cost badge is hidden for entries that cost nothing.
            if (cost > 0) g.drawString(font, cost + "x", cx + 5, cy + 5, 0x88FFFFFF, false);
        }
    }

    private void renderModIcon(GuiGraphics g, String modid, int x, int y, int size, boolean isBackground) {
        // Gold for groups, crimson for any mod that has an exclusive owner, emerald otherwise.
        int color = modid.startsWith("group:") ? GOLD : (ClientGlobalState.getExclusiveOwnersMap().containsKey(modid) ? CRIMSON : EMERALD);
        if (!isBackground) { 
            g.fill(x, y, x + size, y + size, 0xFF000000); 
            g.fill(x + 1, y + 1, x + size - 1, y + size - 1, 0x33000000 | (color & 0xFFFFFF)); 
        }
        g.pose().pushPose();
        // Background mode pushes the letter 10 units back and draws it large and faint (alpha
        // 0x11) as a watermark behind the slot label; the card mode draws a framed tile with an
        // opaque letter.
        g.pose().translate(x + size/2f, y + size/2f, isBackground ? -10 : 0);
        // At the size of 30 that both callers pass, the letter scales about 4.3 times as a
        // watermark and 1.5 times on a card.
        float scale = isBackground ? (size / 7.0f) : (size / 20.0f);
        g.pose().scale(scale, scale, 1.0f);
        String name = modid.startsWith("group:") ? modid.substring(6) : ModMetadataProvider.getDisplayName(modid);
        // The glyph is the first character of the name, uppercased, or "?" for an empty name.
        String letter = name.isEmpty() ? "?" : name.substring(0, 1).toUpperCase();
        int alpha = isBackground ? 0x11 : 0xFF;
        int finalColor = (alpha << 24) | (color & 0xFFFFFF);
        g.drawCenteredString(font, letter, 0, -4, finalColor);
        g.pose().popPose();
        if (!isBackground) {
            g.fill(x, y, x + size, y + 1, 0x22FFFFFF); g.fill(x, y + size - 1, x + size, y + size, 0x22FFFFFF);
        }
    }

    private void renderPremiumTooltip(GuiGraphics g, String entry, int x, int y) {
        if (showConfirmOverlay) return;
        boolean isG = entry.startsWith("group:");
        // Groups show their raw name in upper case with the label BUNDLE; mods show their display
        // name and "#" plus the id.
        String raw = isG ? entry.substring(6) : entry;
        String name = isG ? raw.toUpperCase() : ModMetadataProvider.getDisplayName(entry);
        String id = isG ? "BUNDLE" : ("#" + entry);
        
        UUID owner = ClientGlobalState.getExclusiveOwnersMap().get(entry);
        String info = "";
        // Ownership is reported as the local player's own, or as another player's with that name
        // in upper case.
        if (owner != null) {
            if (Minecraft.getInstance().player != null && owner.equals(Minecraft.getInstance().player.getUUID())) {
                info = Component.translatable("gui.permissionmanager.player.exclusive_you").getString();
            } else {
                info = Component.translatable("gui.permissionmanager.player.exclusive_other", ClientGlobalState.getPlayerName(owner).toUpperCase()).getString();
            }
        }
        
        String desc = isG
                ? (Component.translatable("gui.permissionmanager.player.includes").getString() + String.join(", ", ClientGlobalState.getGroups().getOrDefault(raw, Collections.emptySet()))) 
                : ModMetadataProvider.getDescription(entry);
                
        // Ownership info, when present, goes above the description after a blank line.
        if (!info.isEmpty()) desc = info + "\n\n" + desc;
        
        // Text wraps at 220 px inside the 240 px box, and each line adds 10 px, so three lines
        // make the box 85 + 30 = 115 tall.
        List<FormattedCharSequence> lines = font.split(Component.literal(desc), 220);
        int descriptionHeight = lines.size() * 10;
        int th = 85 + descriptionHeight;
        
        // The box starts 20 px above the cursor and is kept 10 px off the bottom edge; the outer
        // max applies last, so a box taller than the screen stays 10 px from the top. It opens
        // right of the cursor and flips to the left when it would cross the right edge.
        int tx = x + 15, ty = Math.max(10, Math.min(y - 20, height - th - 10));
        if (tx + 240 > width) tx = x - 240 - 15;
        g.fill(tx - 1, ty - 1, tx + 241, ty + th + 1, EMERALD); g.fill(tx, ty, tx + 240, ty + th, 0xFF000000);
        g.drawString(font, name, tx + 10, ty + 10, -1, false);
        g.drawString(font, id, tx + 10, ty + 22, ZINC_700, false);
        g.fill(tx + 10, ty + 35, tx + 230, ty + 36, 0x44FFFFFF);
        
        int ly = ty + 42;
        for (FormattedCharSequence l : lines) { g.drawString(font, l, tx + 10, ly, -1, true); ly += 10; }
        g.fill(tx + 10, ly + 6, tx + 230, ly + 7, 0x22FFFFFF);
        int cost = ClientGlobalState.getSlotCost(entry);
        String costText;
        // Groups report their slot count, free mods a free label, and other mods a count; a cost
        // of exactly 1 selects the singular key.
        if (isG) {
            String key = (cost == 1) ? "gui.permissionmanager.player.soul_slot_count" : "gui.permissionmanager.player.soul_slot_count_plural";
            costText = Component.translatable("gui.permissionmanager.player.soul_group").getString() + " (" + Component.translatable(key, cost).getString() + ")";
        } else if (ClientGlobalState.isFreeMod(entry)) {
            costText = Component.translatable("gui.permissionmanager.player.soul_free").getString();
        } else {
            String key = (cost == 1) ? "gui.permissionmanager.player.soul_slot_count" : "gui.permissionmanager.player.soul_slot_count_plural";
            costText = Component.translatable(key, cost).getString();
        }
        g.drawString(font, costText, tx + 10, ty + th - 15, isG ? GOLD : EMERALD, true);
    }

    private void renderScrollbar(GuiGraphics g, int x, int y, int h, float current, int max) {
        // With nothing to scroll no scrollbar is drawn.
        if (max <= 0) return;
        g.fill(x, y, x + 4, y + h, 0x44000000);
        // Thumb length is the visible share of the content, at least 10 px: a 100 px track with
        // 100 px hidden gives 50. The thumb then travels h - thumbH scaled by current / max.
        int thumbH = Math.max(10, (int)(h * ((float)h / (h + max))));
        int thumbY = y + (int)((h - thumbH) * (current / max));
        g.fill(x, thumbY, x + 4, thumbY + thumbH, EMERALD);
    }

    private void refreshAvailablePool() {
        // Rebuilds the set of non-free mod ids; called at construction and after each sync.
        availableMods.clear();
        ModMetadataProvider.getAllModIds().forEach(m -> { if(!ClientGlobalState.isFreeMod(m)) availableMods.add(m); });
    }

    @Override
    public boolean mouseScrolled(double mX, double mY, double scrollX, double scrollY) {
        // Scrolling is ignored under the overlay and reported as not handled.
        if (showConfirmOverlay) return false;
        int frameW = (int)(width * 0.9f);
        int frameH = (int)(height * 0.6f);
        // Limits are refreshed so the clamp below uses the current content size.
        updateMaxScroll(frameW, frameH); 

        float speed = 60.0f;
        // Above y 130 the wheel scrolls the slot bar, which spans y 40 to 115, sideways; below it
        // the active tab's list. One notch moves 60 px, and a positive scrollY moves toward the
        // start.
        if (mY < 130) {
			this.targetBarScroll = (float) Math.clamp(targetBarScroll - (float)scrollY * speed, 0.0, maxBarScroll);
        } else {
			this.targetScroll = (float) Math.clamp(targetScroll - (float)scrollY * speed, 0.0, maxScroll);
        }
        return true;
    }

    @Override
    public boolean mouseClicked(double mX, double mY, int btn) {
        // While the overlay is open every click is consumed so nothing beneath reacts; only the
        // two button areas do anything.
        if (showConfirmOverlay) {
            int w = 280, h = 140; int x = width/2 - w/2, y = height/2 - h/2;
            if (mX >= x+20 && mX <= x+120 && mY >= y+h-35 && mY <= y+h-15) { showConfirmOverlay = false; Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 0.8F)); return true; }
            if (mX >= x+w-120 && mX <= x+w-20 && mY >= y+h-35 && mY <= y+h-15) {
                // The working sets are sent as they stand. Local state follows the server only
                // when a sync arrives, and render re-reads the lock flag from ClientPlayerState on
                // the next frame.
                PermissionManagerNetworkHandler.sendToServer(new LockChoicesPacket(localSelectedMods, localSelectedGroups));
                choicesLocked = true; showConfirmOverlay = false;
                Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.BOOK_PAGE_TURN, 1.0F));
                Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.EXPERIENCE_ORB_PICKUP, 1.0F));
                return true;
            }
            return true;
        }
        // Usage is counted before any change, for the capacity check when adding.
        int totalUsed = 0;
        for(String m : localSelectedMods) totalUsed += ClientGlobalState.getSlotCost(m);
        for(String grp : localSelectedGroups) totalUsed += ClientGlobalState.getSlotCost("group:" + grp);

        if (currentTab == 0) {
            int frameW = (int)(width * 0.9f);
            int frameX = (width - frameW) / 2;
            int gY = (int)(height * 0.35f) + 45;
            int gH = (int)(height * 0.6f) - 90;
            // Only clicks inside the visible grid band can hit cards, so cards scrolled out of
            // view cannot be toggled.
            if (mY >= gY && mY < gY + gH) {
                if (searchBox.mouseClicked(mX, mY, btn)) { setFocused(searchBox); return true; }
                List<String> flt = getFilteredEntries();
                int cardsPerRow = getCardsPerRow(frameW);
                for(int i=0; i<flt.size(); i++) {
                    // Same card geometry as renderGrid, with the scroll offset subtracted.
                    int cx = frameX + 20 + (i % cardsPerRow) * (CARD_SIZE + 10), cy = gY - (int)scrollOffset + (i / cardsPerRow) * (CARD_SIZE + 10);
                    if(mX >= cx && mX <= cx + CARD_SIZE && mY >= cy && mY <= cy + CARD_SIZE) {
                        String e = flt.get(i); UUID o = ClientGlobalState.getExclusiveOwnersMap().get(e);
                        // A card owned by another player in exclusive mode swallows the click
                        // without any change.
                        if (ClientGlobalState.isExclusiveMode() && o != null && !o.equals(Minecraft.getInstance().player.getUUID())) return true;
                        boolean isG = e.startsWith("group:"); String raw = isG ? e.substring(6) : e;
                        boolean isL = isG ? localSelectedGroups.contains(raw) : localSelectedMods.contains(e);
                        boolean isS = isG ? ClientPlayerState.getSelectedGroups().contains(raw) : ClientPlayerState.getAllowedMods().contains(e);
                        if(isL) {
                            // Removing a saved choice is refused while locked unless rebinding is
                            // allowed.
                            if (isS && choicesLocked && !ClientGlobalState.isAllowRebind()) { Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.VILLAGER_NO, 1.0F)); return true; }
                            if(isG) localSelectedGroups.remove(raw); else localSelectedMods.remove(e);
                            Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 0.5F));
                        } else {
                            int cost = ClientGlobalState.getSlotCost(e);
                            // Adding must fit within capacity: with 3 slots used, a capacity of 5
                            // and a cost of 2 it fits, but with 4 used it is refused.
                            if (totalUsed + cost <= maxSlots) {
                                if(isG) localSelectedGroups.add(raw); else localSelectedMods.add(e);
                                int soulColor = isG ? GOLD : (ClientGlobalState.getExclusiveOwnersMap().containsKey(e) ? CRIMSON : EMERALD);
                                // The particle flies from the card centre to the bar near the
                                // middle of the screen at y 45.
                                particles.add(new SoulParticle(cx + 40, cy + 40, width / 2f, 45, soulColor));
                                Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.5F));
                            } else { Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.VILLAGER_NO, 1.0F)); }
                        }
                        // Any click on a card is consumed, even when it is refused.
                        return true;
                    }
                }
            }
        } else {
            // Rule rows are hit tested against the synced list, 45 px apart as in renderRulesTab.
            List<String> myMods = getSelectedModsWithGroups();
            int frameW = (int)(width * 0.9f); int frameX = (width - frameW) / 2;
            int gy = (int)(height * 0.35f) + 65;
            int gh = (int)(height * 0.6f) - 90;
            int iy = gy - (int)scrollOffset;
            for(String mod : myMods) {
                int bx = frameX + frameW - 120;
                if (mX >= bx && mX <= bx+90 && mY >= iy+5 && mY <= iy+25 && mY > gy && mY < gy + gh) {
                    PermissionManagerSavedData.InteractionRule c = ClientPlayerState.getPlayerRules().getOrDefault(mod, PermissionManagerSavedData.InteractionRule.CRAFT_AND_USE);
                    // The rule toggles between the two values, with an unset rule treated as
                    // CRAFT_AND_USE; the screen shows the new rule only once ClientPlayerState is
                    // updated.
                    PermissionManagerSavedData.InteractionRule n = (c == PermissionManagerSavedData.InteractionRule.CRAFT_ONLY) ? PermissionManagerSavedData.InteractionRule.CRAFT_AND_USE : PermissionManagerSavedData.InteractionRule.CRAFT_ONLY;
                    PermissionManagerNetworkHandler.sendToServer(new PlayerSetRulePacket(mod, n)); return true;
                }
                iy += 45;
            }
        }
        
        // Reached when a click hit nothing in the tab; checks the remove buttons on the slot bar
        // using renderSoulBar's layout.
        int barWidth = Math.max(100, width - 120); int barX = (width / 2) - (barWidth / 2);
        int slotStartX = barX + 15 - (int)barScroll;
        List<String> cur = new ArrayList<>(); localSelectedGroups.forEach(s -> cur.add("group:" + s)); cur.addAll(localSelectedMods);
        // slot advances by each entry's cost so it points at the entry's first slot, where the
        // remove button sits. With costs 2, 1 and 3 and 5 slots, entries start at slots 0, 2 and
        // 3, and the loop ends when slot reaches 6. Entries starting at or past capacity are not
        // checked.
        for (int i = 0, slot = 0; slot < maxSlots && i < cur.size(); slot += ClientGlobalState.getSlotCost(cur.get(i++))) {
            // 68 is the bar top of 40 plus 28, the slot row offset in renderSoulBar.
            int sx = slotStartX + slot * 90, sy = 68;
            // Entries with a cost of zero draw no slot, so they are skipped.
            if (ClientGlobalState.getSlotCost(cur.get(i)) > 0 && mX >= sx + 65 && mX <= sx + 77 && mY >= sy + 2 && mY <= sy + 14) {
                String e = cur.get(i); boolean isG = e.startsWith("group:");
                boolean isS = isG ? ClientPlayerState.getSelectedGroups().contains(e.substring(6)) : ClientPlayerState.getAllowedMods().contains(e);
                // The same lock rule as the grid applies to removal from the bar.
                if (isS && choicesLocked && !ClientGlobalState.isAllowRebind()) { Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.VILLAGER_NO, 1.0F)); return true; }
                if(isG) localSelectedGroups.remove(e.substring(6)); else localSelectedMods.remove(e);
                Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 0.5F)); return true;
            }
        }
        return super.mouseClicked(mX, mY, btn);
    }

    /**
     * Replaces the working sets with copies of the synced ones, discarding unsent edits, and
     * adopts the synced capacity and lock flag.
     */
    public void applySync(Set<String> mods, Set<String> grps, boolean locked, int max, int used) {
        this.maxSlots = max; this.choicesLocked = locked;
        this.localSelectedMods = new LinkedHashSet<>(mods); this.localSelectedGroups = new LinkedHashSet<>(grps);
        this.refreshAvailablePool();
    }
}
