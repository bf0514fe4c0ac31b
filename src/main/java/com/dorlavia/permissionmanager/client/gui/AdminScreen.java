/*
 * Shows an admin screen for global settings: header and sub-tab buttons open other screens, and a
 * scrollable card holds five on/off toggles and a max-slots slider. init builds the buttons and
 * seeds the toggles and slider from ClientGlobalState. render and mouseClicked each recompute the
 * same card geometry from the window size, so a toggle is clicked at the spot where it was last
 * drawn. Clicking a toggle or releasing the slider sends every current value to the server in one
 * bulk packet. applyGlobalSync writes a slot count coming back into the slider.
 */
package com.dorlavia.permissionmanager.client.gui;

import com.dorlavia.permissionmanager.client.gui.component.NeuralButton;
import com.dorlavia.permissionmanager.client.gui.component.NeuralSlider;
import com.dorlavia.permissionmanager.client.gui.component.NeuralToggle;
import com.dorlavia.permissionmanager.client.state.ClientGlobalState;
import com.dorlavia.permissionmanager.network.AdminUpdateConfigPacket;
import com.dorlavia.permissionmanager.network.PermissionManagerNetworkHandler;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class AdminScreen extends BasePermissionScreen {
    /**
     * Only tab 0 is ever drawn; the other sub-tab buttons replace the whole screen instead of
     * changing this value.
     */
    private int currentTab = 0; // 0: Config

    /**
     * The toggles and the slider are never registered with addRenderableWidget: this screen draws
     * them itself and forwards mouse events, so their coordinates exist only after a render.
     */
    private NeuralToggle exclusiveModeToggle;
    private NeuralToggle interactionShieldToggle;
    private NeuralToggle allowRebindToggle;
    private NeuralToggle playerControlRulesToggle;
    private NeuralToggle progressionToggle;
    private NeuralSlider soulCapacitySlider;

    /**
     * Pixels the card content is shifted up, kept in [0, maxScroll] by mouseScrolled; maxScroll is
     * recomputed on every config-tab render.
     */
    private float scrollOffset = 0;
    private int maxScroll = 0;

    public AdminScreen() {
        super(Component.translatable("gui.permissionmanager.admin.title"));
    }

    @Override
    protected void init() {
        super.init();
        // Removes every widget, including any added by the base init, so a repeated init does not
        // stack duplicate buttons.
        this.clearWidgets();

        // Tabs Superiores (Global Management)
        int headerX = width - 250;
        // Its action is empty because this screen is already open.
        this.addRenderableWidget(new NeuralButton(headerX, 10, 100, 24,
                Component.translatable("gui.permissionmanager.admin.tab.admin"), b -> {
                }, true));
        this.addRenderableWidget(new NeuralButton(headerX + 110, 10, 100, 24,
                Component.translatable("gui.permissionmanager.admin.tab.player"), b -> {
                    Minecraft.getInstance().setScreen(new PlayerScreen());
                }, false));

        // Tabs Secundarias (Protocolos y Navegación)
        int subTabX = (width / 2) - 160;
        this.addRenderableWidget(new NeuralButton(subTabX, 70, 100, 24,
                Component.translatable("gui.permissionmanager.admin.tab.config"), b -> currentTab = 0,
                currentTab == 0));
        this.addRenderableWidget(new NeuralButton(subTabX + 105, 70, 100, 24,
                Component.translatable("gui.permissionmanager.admin.tab.players"), b -> {
                    Minecraft.getInstance().setScreen(new PlayerInspectorScreen());
                }, false));
        this.addRenderableWidget(new NeuralButton(subTabX + 210, 70, 100, 24,
                Component.translatable("gui.permissionmanager.admin.tab.mods"), b -> {
                    Minecraft.getInstance().setScreen(new ModsGroupsScreen());
                }, false));
        this.addRenderableWidget(new NeuralButton(subTabX + 315, 70, 100, 24,
                Component.translatable("gui.permissionmanager.admin.tab.progression"), b -> {
                    Minecraft.getInstance().setScreen(new ProgressionScreen());
                }, false));

        // Inicialización de Toggles (posiciones dinámicas en render)
        exclusiveModeToggle = new NeuralToggle(0, 0, 40, 20, true);
        exclusiveModeToggle.setToggled(ClientGlobalState.isExclusiveMode());

        interactionShieldToggle = new NeuralToggle(0, 0, 40, 20, false);
        interactionShieldToggle.setToggled(ClientGlobalState.isInteractionShield());

        allowRebindToggle = new NeuralToggle(0, 0, 40, 20, false);
        allowRebindToggle.setToggled(ClientGlobalState.isAllowRebind());

        playerControlRulesToggle = new NeuralToggle(0, 0, 40, 20, false);
        playerControlRulesToggle.setToggled(ClientGlobalState.isPlayerControlRulesEnabled());

        progressionToggle = new NeuralToggle(0, 0, 40, 20, false);
        progressionToggle.setToggled(ClientGlobalState.isProgressionEnabled());

        soulCapacitySlider = new NeuralSlider(0, 0, 200, 20, "", 0, 100, ClientGlobalState.getMaxSlots());
    }

    @Override
    public void render(GuiGraphics g, int mX, int mY, float pT) {
        super.render(g, mX, mY, pT);

        // Panel width is capped at 400 with a 20 px margin each side; a 300-wide window gives pW
        // 260 and pL 20. The card runs from y 100 to 10 px above the bottom.
        int pW = Math.min(400, width - 40);
        int pL = (width / 2) - (pW / 2);
        int pH = height - 110;
        int cardY = 100;

        if (currentTab == 0) {
            renderConfigTab(g, mX, mY, pT, pL, pW, pH, cardY);
        }
    }

    private void renderConfigTab(GuiGraphics g, int mX, int mY, float pT, int pL, int pW, int pH, int cardY) {
        renderNeuralCard(g, pL, cardY, pW, pH, EMERALD, false);
        g.drawString(font, Component.translatable("gui.permissionmanager.admin.protocols"), pL + 15, cardY + 15,
                EMERALD);

        // Visible content height is pH - 50, so with height 400, pH is 290, 240 px are visible and
        // maxScroll is 350 - 240 = 110.
        int contentHeight = 350; // Altura aproximada con 5 caja e extra
        maxScroll = Math.max(0, contentHeight - (pH - 50));

        // Clips drawing to the card interior below its header; it is disabled before the scrollbar
        // because the bar's right edge lies past the clip's.
        g.enableScissor(pL + 5, cardY + 35, pL + pW - 5, cardY + pH - 5);

        // Items sit every 60 px: a 50 px box and a 10 px gap.
        int itemY = cardY + 40 - (int) scrollOffset;
        drawProtocolItem(g, "gui.permissionmanager.admin.exclusive_mode",
                "gui.permissionmanager.admin.exclusive_mode.desc", pL + 10, itemY, mX, mY, exclusiveModeToggle,
                cardY + 35, cardY + pH - 5);
        drawProtocolItem(g, "gui.permissionmanager.admin.interaction_shield",
                "gui.permissionmanager.admin.interaction_shield.desc", pL + 10, itemY + 60, mX, mY,
                interactionShieldToggle, cardY + 35, cardY + pH - 5);
        drawProtocolItem(g, "gui.permissionmanager.admin.soul_unbinding",
                "gui.permissionmanager.admin.soul_unbinding.desc", pL + 10, itemY + 120, mX, mY, allowRebindToggle,
                cardY + 35, cardY + pH - 5);
        drawProtocolItem(g, "gui.permissionmanager.admin.player_control",
                "gui.permissionmanager.admin.player_control.desc", pL + 10, itemY + 180, mX, mY,
                playerControlRulesToggle, cardY + 35, cardY + pH - 5);
        drawProtocolItem(g, "gui.permissionmanager.admin.progression", "gui.permissionmanager.admin.progression.desc",
                pL + 10, itemY + 240, mX, mY, progressionToggle, cardY + 35, cardY + pH - 5);

        int sliderY = itemY + 310;
        // Draws the label and slider only if their 40 px block overlaps the clip band, moving the
        // slider to follow the scroll.
        if (sliderY + 40 > cardY + 35 && sliderY < cardY + pH - 5) {
            g.drawString(font, Component.translatable("gui.permissionmanager.admin.max_slots"), pL + 15, sliderY,
                    0xFFFFFFFF);
            soulCapacitySlider.setX(pL + 15);
            soulCapacitySlider.setY(sliderY + 20);
            soulCapacitySlider.render(g, mX, mY, pT);
        }

        g.disableScissor();

        // Scrollbar visual
        if (maxScroll > 0) {
            int sbX = pL + pW - 6;
            int sbY = cardY + 35;
            int sbH = pH - 45;
            g.fill(sbX, sbY, sbX + 3, sbY + sbH, 0xFF111111);
            // Thumb size is the visible share of the content, at least 10 px: with sbH 245 and
            // maxScroll 110, 245 * 245 / 355 gives 169, and thumbY moves across the remaining 76
            // px as scrollOffset goes 0 to 110.
            int thumbH = Math.max(10, (int) (sbH * ((float) sbH / (maxScroll + sbH))));
            int thumbY = sbY + (int) ((sbH - thumbH) * (scrollOffset / maxScroll));
            g.fill(sbX, thumbY, sbX + 3, thumbY + thumbH, EMERALD);
        }
    }

    private void drawProtocolItem(GuiGraphics g, String titleKey, String descKey, int x, int y, int mX, int mY,
            NeuralToggle toggle, int clipY, int clipBottom) {
        // Items wholly outside the clip band are skipped, which also leaves their toggle at its
        // last drawn position.
        if (y + 50 < clipY || y > clipBottom)
            return;

        int w = 240;
        g.fill(x, y, x + w, y + 50, 0x40000000);
        g.drawString(font, Component.translatable(titleKey), x + 8, y + 8, 0xFFBBBBBB);
        g.drawString(font, Component.translatable(descKey), x + 8, y + 20, ZINC_700);

        // Right-aligns the toggle 45 px from the right edge of the 240 px box, 10 px below its
        // top.
        toggle.setX(x + w - 45);
        toggle.setY(y + 10);
        toggle.render(g, mX, mY, 0);
    }

    @Override
    public boolean mouseClicked(double mX, double mY, int btn) {
        if (currentTab == 0) {
            int pW = Math.min(400, width - 40);
            int pL = (width / 2) - (pW / 2);
            int pH = height - 110;
            int cardY = 100;

            // Clicks are forwarded only inside the visible band, so a toggle scrolled under the
            // header or below the card cannot be hit.
            if (mY > cardY + 35 && mY < cardY + pH - 5) {
                // The chain stops at the first toggle that takes the click; the packet then
                // carries all values, not just the one changed.
                if (exclusiveModeToggle.mouseClicked((int) mX, (int) mY, btn) ||
                        interactionShieldToggle.mouseClicked((int) mX, (int) mY, btn) ||
                        allowRebindToggle.mouseClicked((int) mX, (int) mY, btn) ||
                        playerControlRulesToggle.mouseClicked((int) mX, (int) mY, btn) ||
                        progressionToggle.mouseClicked((int) mX, (int) mY, btn)) {
                    sendAdminBulkUpdate();
                    return true;
                }
                // A slider click is only consumed here; its new value is sent on mouse release.
                if (soulCapacitySlider.mouseClicked((int) mX, (int) mY, btn))
                    return true;
            }
        }
        return super.mouseClicked(mX, mY, btn);
    }

    @Override
    public boolean mouseScrolled(double mX, double mY, double dx, double dy) {
        if (currentTab == 0) {
            // Each scroll step moves 20 px, positive dy moving content back toward the top;
            // returning true even at either limit keeps scrolls on tab 0 from reaching the base
            // screen.
            scrollOffset = Math.max(0, Math.min(maxScroll, scrollOffset - (float) dy * 20));
            return true;
        }
        return super.mouseScrolled(mX, mY, dx, dy);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (currentTab == 0 && soulCapacitySlider != null) {
            if (soulCapacitySlider.mouseDragged(mouseX, mouseY)) {
                return true;
            }
        }
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        if (currentTab == 0 && soulCapacitySlider != null) {
            // Sending on release rather than while dragging sends one packet per drag.
            if (soulCapacitySlider.mouseReleased(mouseX, mouseY, button)) {
                sendAdminBulkUpdate();
                return true;
            }
        }
        return super.mouseReleased(mouseX, mouseY, button);
    }

    private void sendAdminBulkUpdate() {
        // Builds semicolon-separated key=value pairs, e.g. exclusiveMode=true;...;maxSlots=5, with
        // toggle values as true or false.
        String data = String.format(
                "exclusiveMode=%s;interactionShield=%s;allowRebind=%s;playerControlRules=%s;progressionEnabled=%s;maxSlots=%d",
                exclusiveModeToggle.isToggled(),
                interactionShieldToggle.isToggled(),
                allowRebindToggle.isToggled(),
                playerControlRulesToggle.isToggled(),
                progressionToggle.isToggled(),
                soulCapacitySlider.getValue());
        PermissionManagerNetworkHandler.sendToServer(new AdminUpdateConfigPacket("BULK_UPDATE", data));
    }

    /**
     * Only the slider is updated, and only after init has created it; the toggles keep their
     * current state.
     */
    public void applyGlobalSync(int maxSlots) {
        if (soulCapacitySlider != null) {
            soulCapacitySlider.setValue(maxSlots);
        }
    }

}
