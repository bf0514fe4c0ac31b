// Stand-in for Minecraft's PoseStack (stubs/): written from Permission Manager's calls, not Mojang's code.
// A stack of 2D affine transforms applied to what GuiGraphics draws.
package com.mojang.blaze3d.vertex;

import java.awt.geom.AffineTransform;
import java.util.ArrayDeque;
import java.util.Deque;

public class PoseStack {
    private final Deque<AffineTransform> stack = new ArrayDeque<>();

    public PoseStack() { stack.push(new AffineTransform()); }

    public void pushPose() { stack.push(new AffineTransform(stack.peek())); }

    public void popPose() { stack.pop(); }

    /**
     * Ignores z, which Minecraft's PoseStack applies.
     */
    public void translate(double x, double y, double z) { stack.peek().translate(x, y); }

    public void scale(float x, float y, float z) { stack.peek().scale(x, y); }

    public AffineTransform last() { return stack.peek(); }
}
