/*
 * Provides a shared base for the permission screens, with an ARGB color palette and drawing
 * helpers built only from filled rectangles and text. The default background is replaced by a
 * translucent dark overlay. Subclasses call the card, frame and tooltip helpers while they render.
 * Inside each helper, later fills paint over earlier ones, so the order of the calls sets which
 * layers stay visible.
 */
package com.dorlavia.permissionmanager.client.gui;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public abstract class BasePermissionScreen extends Screen {
    /**
     * Colors are packed ARGB with opaque 0xFF alpha, except WHITE_10, whose 0x1A alpha is about 10
     * percent white.
     */
    protected static final int ZINC_950 = 0xFF09090B;

    protected static final int ZINC_900 = 0xFF18181B;

    protected static final int ZINC_800 = 0xFF27272A;

    protected static final int ZINC_700 = 0xFF3F3F46;

    protected static final int EMERALD = 0xFF10B981;
    protected static final int COBALT = 0xFF3B82F6;
    protected static final int CRIMSON = 0xFFEF4444;
    protected static final int GOLD = 0xFFFFD700;
    protected static final int WHITE_10 = 0x1AFFFFFF;

    public BasePermissionScreen(Component title) {
        super(title);
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        super.render(guiGraphics, mouseX, mouseY, partialTick);
    }

    @Override
    public void renderBackground(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Draws only a translucent black layer instead of the superclass background.
        renderBackgroundBlur(guiGraphics);
    }

    protected void renderBackgroundBlur(GuiGraphics guiGraphics) {
        guiGraphics.fill(0, 0, width, height, 0x44000000);
    }

    /**
     * Builds the card as a 2 px offset shadow, then the body, then a faint 1 px border. An
     * accentColor of 0 turns off the left glow strip.
     */
    protected void renderNeuralCard(GuiGraphics g, int x, int y, int w, int h, int accentColor, boolean pulsating) {
        // 1. Difuminado profundo (Shadow efecto manual)
        g.fill(x + 2, y + 2, x + w + 2, y + h + 2, 0xAA000000);

        // 2. Cuerpo de la tarjeta
        g.fill(x, y, x + w, y + h, ZINC_900);

        // 3. Borde de cristal (Glass border)
        g.fill(x, y, x + w, y + 1, WHITE_10);
        g.fill(x, y + h - 1, x + w, y + h, WHITE_10);
        g.fill(x, y, x + 1, y + h, WHITE_10);
        g.fill(x + w - 1, y, x + w, y + h, WHITE_10);

        // 4. Efecto de brillo de acento
        if (accentColor != 0) {
            float pulse = 1.0f;
            if (pulsating) {
                // Pulso senoidal entre 0 y 1
                pulse = (float) ((Math.sin(System.currentTimeMillis() / 400.0) + 1.0) / 2.0);
            }
            // The sine term gives a period of about 2.5 seconds, so alpha swings from 40 to 100;
            // without pulsating, alpha stays at 100.
            int alpha = (int) (40 + 60 * pulse);
            // Keeps the accent's RGB and swaps in the computed alpha, so EMERALD at 100 becomes
            // 0x6410B981.
            int glowColor = (alpha << 24) | (accentColor & 0x00FFFFFF);

            // Resplandor en el borde lateral izquierdo
            g.fill(x, y, x + 2, y + h, glowColor);
        }
    }

    /**
     * Dibuja un marco rúnico.
     */
    protected void renderRunicFrame(GuiGraphics g, int x, int y, int w, int h) {
        // Marco exterior
        g.fill(x - 4, y - 4, x + w + 4, y + h + 4, 0xFF3E2723);
        // Each layer is 2 px smaller than the one under it, leaving visible brown rings around the
        // dark panel.
        g.fill(x - 2, y - 2, x + w + 2, y + h + 2, 0xFF4E342E);
        g.fill(x, y, x + w, y + h, 0xEE09090B);

        // Líneas de brillo superior e inferior
        int runicGlow = 0x3010B981;
        g.fill(x, y, x + w, y + 1, runicGlow);
        g.fill(x, y + h - 1, x + w, y + h, runicGlow);
    }

    /**
     * Tooltip estilo Neural.
     */
    protected void drawPremiumTooltip(GuiGraphics g, String text, int x, int y) {
        // Width is fixed at 220 whatever the text length; three lines give a height of 3*12+20 =
        // 56.
        String[] lines = text.split("\n");
        int tw = 220;
        int th = (lines.length * 12) + 20;

        int tx = x + 12;
        int ty = y;

        // Flips the tooltip to the left of the cursor if it would pass the right edge, and lifts
        // it to 10 px above the bottom edge.
        if (tx + tw > this.width)
            tx = x - tw - 12;
        if (ty + th > this.height)
            ty = this.height - th - 10;

        // Dibujado del cuerpo
        g.fill(tx - 1, ty - 1, tx + tw + 1, ty + th + 1, EMERALD); // Borde Emerald
        // The emerald fill is 1 px larger on each side, so this body leaves a 1 px outline.
        g.fill(tx, ty, tx + tw, ty + th, ZINC_950); // Fondo Zinc 950

        for (int i = 0; i < lines.length; i++) {
            // The first line is drawn white as a heading and the rest grey, 12 px apart.
            g.drawString(this.font, lines[i], tx + 10, ty + 10 + (i * 12), i == 0 ? 0xFFFFFFFF : 0xFFAAAAAA, false);
        }
    }

    @Override
    public boolean isPauseScreen() {
        return true;
    }
}
