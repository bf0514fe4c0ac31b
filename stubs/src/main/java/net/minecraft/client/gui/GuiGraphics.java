// Stand-in for Minecraft 1.21.1 (stubs/): written from Permission Manager's calls, not Mojang's code.
// Draws with Java2D into an image; keeps the text it drew so that it can be read back.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

public class GuiGraphics {
    private final BufferedImage image;
    private final Graphics2D g;
    private final PoseStack pose = new PoseStack();
    private Rectangle scissor;
    /**
     * Records every string drawn, including centered text, which Minecraft's GuiGraphics does not
     * do.
     */
    public final List<String> texts = new ArrayList<>();

    public GuiGraphics(int width, int height) {
        image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        g.setFont(new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 10));
    }

    public BufferedImage image() { return image; }

    public PoseStack pose() { return pose; }

    private Graphics2D prepare(int argb) {
        g.setTransform(new AffineTransform());
        g.setClip(scissor);
        g.transform(pose.last());
        g.setColor(new Color(argb, true));
        return g;
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        prepare(color).fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    /**
     * Keeps one rectangle: a nested call replaces the outer one and disableScissor clears all,
     * whereas Minecraft keeps a stack and intersects nested regions.
     */
    public void enableScissor(int x1, int y1, int x2, int y2) { scissor = new Rectangle(x1, y1, x2 - x1, y2 - y1); }

    public void disableScissor() { scissor = null; }

    public int drawString(Font font, String text, int x, int y, int color, boolean shadow) {
        texts.add(text);
        int argb = (color & 0xFC000000) == 0 ? color | 0xFF000000 : color;
        if (shadow) prepare((argb & 0xFCFCFC) >> 2 | argb & 0xFF000000).drawString(text, x + 1, y + 9);
        prepare(argb).drawString(text, x, y + 8);
        return x + font.width(text);
    }

    public int drawString(Font font, String text, int x, int y, int color) { return drawString(font, text, x, y, color, true); }

    public int drawString(Font font, Component text, int x, int y, int color) { return drawString(font, text.getString(), x, y, color, true); }

    public int drawString(Font font, Component text, int x, int y, int color, boolean shadow) { return drawString(font, text.getString(), x, y, color, shadow); }

    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) { return drawString(font, text.text(), x, y, color, shadow); }

    public void drawCenteredString(Font font, String text, int x, int y, int color) { drawString(font, text, x - font.width(text) / 2, y, color); }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) { drawCenteredString(font, text.getString(), x, y, color); }
}
