/*
 * On/off switch drawn with fills: a black track, a 10px knob that eases between the left and right
 * ends, and a red glow that pulses with the system clock while an alert toggle is on. A left click
 * inside the bounds flips the state. The caller reads the state with isToggled and must call
 * render every frame to drive the easing.
 */
package com.dorlavia.permissionmanager.client.gui.component;

import net.minecraft.client.gui.GuiGraphics;

public class NeuralToggle {
    private static final int ZINC_700  = 0xFF3F3F46;
    private static final int EMERALD   = 0xFF10B981;
    private static final int CRIMSON   = 0xFFEF4444;

    private int x, y;
    private final int width, height;
    private boolean isToggled = false;
    private final boolean isAlert;
    private float animation  = 0f;

    public NeuralToggle(int x, int y, int width, int height, boolean isAlert) {
        this.x = x; this.y = y;
        this.width = width; this.height = height;
        this.isAlert = isAlert;
    }

    /**
     * Snaps the animation to its end position, so a state set from outside shows at once, while a
     * click lets the knob slide.
     */
    public void setToggled(boolean toggled) { this.isToggled = toggled; this.animation = toggled ? 1f : 0f; }
    public void setX(int x) { this.x = x; }
    public void setY(int y) { this.y = y; }

    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        float target = isToggled ? 1f : 0f;
        // Moves 20% of the remaining distance each frame, an easing that gets ever closer to the
        // target without reaching it exactly.
        animation += (target - animation) * 0.2f;

        int color = isToggled ? (isAlert ? CRIMSON : EMERALD) : ZINC_700;

        g.fill(x, y + 4, x + width, y + height - 4, 0xFF000000);

        if (isToggled && isAlert) {
            // A sine of milliseconds / 200 repeats about every 1.26 seconds and moves the glow
            // alpha between 50 and 150.
            float pulse = (float)((Math.sin(System.currentTimeMillis() / 200.0) + 1.0) / 2.0);
            int alpha   = (int)(50 + (100 * pulse));
            g.fill(x - 2, y + 2, x + width + 2, y + height - 2, (alpha << 24) | 0x00EF4444);
        }

        int knobX = x + (int)((width - 10) * animation);
        g.fill(knobX, y, knobX + 10, y + height, color);
        // 0xFF & 0x44 = 0x44, so an opaque colour becomes a faint centre line with alpha 0x44 and
        // the same RGB.
        g.fill(x, y + height/2, x + width, y + height/2 + 1, (color & 0x44FFFFFF));
    }

    public boolean mouseClicked(double mX, double mY, int button) {
        // Unlike the slider, the hit area is exactly the bounds and includes the right and bottom
        // edges.
        if (button == 0 && mX >= x && mX <= x + width && mY >= y && mY <= y + height) {
            isToggled = !isToggled;
            return true;
        }
        return false;
    }

    public boolean isToggled() { return isToggled; }
}
