// Stand-in for Minecraft 1.21.1 (stubs/): written from Permission Manager's calls, not Mojang's code.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

import java.util.function.Consumer;

public class EditBox extends AbstractWidget {
    public static final int KEY_BACKSPACE = 259;
    private final Font font;
    private String value = "";
    private Consumer<String> responder;
    private int textColor = 0xFFE0E0E0;
    private boolean bordered = true;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public String getValue() { return value; }

    public void setValue(String value) {
        this.value = value;
        if (responder != null) responder.accept(value);
    }

    public void setResponder(Consumer<String> responder) { this.responder = responder; }

    public void setTextColor(int color) { this.textColor = color; }

    public void setBordered(boolean bordered) { this.bordered = bordered; }

    private boolean canConsumeInput() { return visible && isFocused(); }

    @Override
    public boolean charTyped(char c, int modifiers) {
        // Appends at the end with no length cap; Minecraft's EditBox inserts at the cursor,
        // rejects characters such as § and stops at a default maximum of 32 characters.
        if (!canConsumeInput() || c < ' ') return false;
        setValue(value + c);
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!canConsumeInput() || keyCode != KEY_BACKSPACE) return false;
        if (!value.isEmpty()) setValue(value.substring(0, value.length() - 1));
        return true;
    }

    @Override
    protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        if (bordered) {
            g.fill(getX() - 1, getY() - 1, getX() + width + 1, getY() + height + 1, isFocused() ? 0xFFFFFFFF : 0xFFA0A0A0);
            g.fill(getX(), getY(), getX() + width, getY() + height, 0xFF000000);
        }
        g.drawString(font, value + (isFocused() ? "_" : ""), getX() + 4, getY() + (height - 8) / 2, textColor);
    }
}
