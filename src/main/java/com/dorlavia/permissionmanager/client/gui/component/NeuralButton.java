/*
 * Draws a Minecraft button in a dark style: a near-black base, a one-pixel tinted border that
 * brightens while hovered, a faint tinted interior and centred white text that shrinks to fit. The
 * destructive flag picks the red tint instead of the green one. Click handling and narration come
 * from the parent Button. glowIntensity is the only state carried from one frame to the next.
 */
package com.dorlavia.permissionmanager.client.gui.component;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public class NeuralButton extends Button {
    private static final int EMERALD  = 0xFF10B981;
    private static final int CRIMSON  = 0xFFEF4444;
    private static final int ZINC_950 = 0xFF09090B;

    private final boolean isDestructive;

    /**
     * Hover glow kept in the range 0..1 and stepped once per renderWidget call, so the fade speed
     * follows the frame rate: ten frames take it from 0 to 1.
     */
    private float glowIntensity = 0f;

    public NeuralButton(int x, int y, int width, int height, Component message,
                        Button.OnPress onPress, boolean isDestructive) {
        super(x, y, width, height, message, onPress, DEFAULT_NARRATION);
        this.isDestructive = isDestructive;
    }

    @Override
    public void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        int bgColor = isDestructive ? CRIMSON : EMERALD;

        // Glow sobe/desce 0.1 por frame conforme o hover
        if (this.isHovered) {
            glowIntensity = Math.min(1f, glowIntensity + 0.1f);
        } else {
            glowIntensity = Math.max(0f, glowIntensity - 0.1f);
        }

        // Fundo sólido
        guiGraphics.fill(this.getX(), this.getY(),
                this.getX() + this.width, this.getY() + this.height, ZINC_950);

        // Borda com brilho no hover
        int borderAlpha = (int)(160 + (95 * glowIntensity));
        // Keeps the tint's RGB and swaps in a new alpha: glow 0 gives alpha 160, glow 1 gives 255,
        // and glow 0.5 gives (int)(160 + 47.5) = 207.
        int dynamicBorder = (borderAlpha << 24) | (bgColor & 0x00FFFFFF);

        // Four one-pixel strips (top, bottom, left, right) form the border; the side strips
        // overlap the ends of the top and bottom ones.
        guiGraphics.fill(this.getX(), this.getY(), this.getX() + this.width, this.getY() + 1, dynamicBorder);
        guiGraphics.fill(this.getX(), this.getY() + this.height - 1, this.getX() + this.width, this.getY() + this.height, dynamicBorder);
        guiGraphics.fill(this.getX(), this.getY(), this.getX() + 1, this.getY() + this.height, dynamicBorder);
        guiGraphics.fill(this.getX() + this.width - 1, this.getY(), this.getX() + this.width, this.getY() + this.height, dynamicBorder);

        // Interior translúcido
        int fillColor = 0x28000000 | (bgColor & 0x00FFFFFF);
        // Inset one pixel so the border stays visible; alpha 0x28 (40 of 255) over the black base
        // leaves only a faint tint.
        guiGraphics.fill(this.getX() + 1, this.getY() + 1,
                this.getX() + this.width - 1, this.getY() + this.height - 1, fillColor);

        // Texto — escala automática se necessário
        String msg   = this.getMessage().getString();
        int textW    = Minecraft.getInstance().font.width(msg);
        // Leaves 4px of padding on each side; a 120px label on a 100px button gets scale 92 / 120
        // ≈ 0.77.
        if (textW > this.width - 8) {
            float scale = (float)(this.width - 8) / textW;
            guiGraphics.pose().pushPose();
            // Translating to the centre before scaling makes the scale pivot there, so drawing at
            // 0,0 stays horizontally centred; (height - 8) / 2 puts an 8px tall line in the
            // vertical middle.
            guiGraphics.pose().translate(
                    this.getX() + this.width / 2f,
                    this.getY() + (this.height - 8) / 2f, 0);
            guiGraphics.pose().scale(scale, scale, 1f);
            guiGraphics.drawCenteredString(Minecraft.getInstance().font, msg, 0, 0, 0xFFFFFFFF);
            // Restores the matrix so widgets drawn after this one are not scaled.
            guiGraphics.pose().popPose();
        } else {
            guiGraphics.drawCenteredString(Minecraft.getInstance().font, msg,
                    this.getX() + this.width / 2,
                    this.getY() + (this.height - 8) / 2, 0xFFFFFFFF);
        }
    }
}
