// Stand-in for Minecraft's AbstractWidget: only what the canjuanzhi mod calls.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

// Common base of Button and EditBox: a rectangle with a message, listed by the screen.
public abstract class AbstractWidget {
    private int x, y;
    private final int width, height;
    private final Component message;

    protected AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x; this.y = y; this.width = width; this.height = height; this.message = message;
    }

    public void setX(int x) { this.x = x; }
    public void setY(int y) { this.y = y; }
    public int getX() { return x; }
    public int getY() { return y; }
    public int getWidth() { return width; }
    public int getHeight() { return height; }
    public Component getMessage() { return message; }

    public boolean isMouseOver(double mx, double my) {
        return mx >= x && my >= y && mx < x + width && my < y + height;
    }

    // mouseClicked: a click inside acts on the widget (onClick) and answers true
    public boolean m_6375_(double mx, double my, int button) {
        if (button != 0 || !isMouseOver(mx, my)) return false;
        onClick();
        return true;
    }

    protected void onClick() {
    }

    public abstract void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick); // render
}
