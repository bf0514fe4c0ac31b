/*
 * Integer slider drawn with plain fills instead of a vanilla widget: a track, a green fill up to
 * the current value, a knob and a value label above the knob. The owning screen must call render
 * every frame and pass on mouseClicked, mouseDragged and mouseReleased. A left click inside the
 * padded hit area starts a drag. While dragging, both render and mouseDragged map the mouse x onto
 * the value range. The label argument is accepted but never stored.
 */
package com.dorlavia.permissionmanager.client.gui.component;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;

public class NeuralSlider {
    private static final int ZINC_700  = 0xFF3F3F46;
    private static final int EMERALD   = 0xFF10B981;
    private int x, y;
    private final int width, height;
    private final int minValue, maxValue;
    private int currentValue;
    private boolean isDragging = false;

    public NeuralSlider(int x, int y, int width, int height, String label, int minValue, int maxValue, int defaultValue) {
        this.x = x; this.y = y;
        this.width = width; this.height = height;
        this.minValue = minValue; this.maxValue = maxValue;
        this.currentValue = Math.max(minValue, Math.min(maxValue, defaultValue));
    }

    public void render(GuiGraphics g, int mX, int mY, float pT) {
        // Also updates during render, so the value follows the cursor on frames that get no drag
        // event.
        if (isDragging) updateValueFromMouse(mX);

        // Barra base
        g.fill(x, y + height/2 - 2, x + width, y + height/2 + 2, 0xFF000000);
        g.fill(x + 1, y + height/2 - 1, x + width - 1, y + height/2 + 1, ZINC_700);

        // Preenchimento
        float ratio = (float)(currentValue - minValue) / (float)(maxValue - minValue);
        int fillW   = (int)(width * ratio);
        g.fill(x, y + height/2 - 1, x + fillW, y + height/2 + 1, EMERALD);

        // Knob
        int kX = x + fillW;
        // The knob is 10px wide and centred on the end of the fill, so at either end of the range
        // it hangs 5px past the track.
        g.fill(kX - 5, y, kX + 5, y + height, 0xFFFFFFFF);
        g.fill(kX - 4, y + 1, kX + 4, y + height - 1, EMERALD);

        // Label de valor acima do knob
        String val = String.valueOf(currentValue);
        // Black backing box, 20px wide, sits just above the slider so the white number stays
        // readable.
        g.fill(kX - 10, y - 15, kX + 10, y - 2, 0xFF000000);
        g.drawCenteredString(Minecraft.getInstance().font, val, kX, y - 13, 0xFFFFFFFF);
    }

    public boolean mouseClicked(double mX, double mY, int btn) {
        if (btn == 0 && isMouseOver((int)mX, (int)mY)) {
            isDragging = true;
            updateValueFromMouse((int)mX);
            return true;
        }
        return false;
    }

    public boolean mouseDragged(double mX, double mY) {
        if (isDragging) { updateValueFromMouse((int)mX); return true; }
        return false;
    }

    public boolean mouseReleased(double mX, double mY, int btn) {
        if (btn == 0 && isDragging) { isDragging = false; return true; }
        return false;
    }

    private void updateValueFromMouse(int mX) {
        // Maps the cursor x to 0..1 across the track and clamps it, so dragging past either end
        // pins the value there; for x = 0, width 100 and range 0..10, a mouse at 47 gives 0.47 and
        // round(4.7) = 5.
        float ratio = (float)(mX - x) / (float)width;
        ratio = Math.max(0, Math.min(1, ratio));
        currentValue = minValue + Math.round(ratio * (maxValue - minValue));
    }

    public void setX(int x) { this.x = x; }
    public void setY(int y) { this.y = y; }

    public void setValue(int v) { this.currentValue = Math.max(minValue, Math.min(maxValue, v)); }
    public int  getValue()      { return currentValue; }

    // Área de clique com margem de 5px ao redor da barra
    public boolean isMouseOver(int mX, int mY) {
        // Right and bottom edges are exclusive, and the top is reached 5px above y, which partly
        // covers the value label.
        return mX >= x - 5 && mX < x + width + 5 && mY >= y - 5 && mY < y + height + 5;
    }
}
