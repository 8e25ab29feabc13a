// Stand-in for Minecraft's Button: only what the canjuanzhi mod calls.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class Button extends AbstractWidget {
    public interface OnPress {
        void onPress(Button button);
    }

    private final OnPress onPress;

    protected Button(int x, int y, int width, int height, Component message, OnPress onPress) {
        super(x, y, width, height, message);
        this.onPress = onPress;
    }

    public static Builder m_253074_(Component message, OnPress onPress) { // builder
        return new Builder(message, onPress);
    }

    public void onPress() {
        onPress.onPress(this);
    }

    @Override
    protected void onClick() {
        onPress();
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        boolean hover = isMouseOver(mouseX, mouseY);
        // Fills a flat grey rectangle that is lighter under the pointer, where Minecraft's Button
        // draws its textured button sprite.
        g.m_280509_(getX(), getY(), getX() + getWidth(), getY() + getHeight(), hover ? 0xFF606060 : 0xFF404040);
        Font font = Minecraft.m_91087_().f_91062_;
        int tx = getX() + (getWidth() - font.m_92852_(getMessage())) / 2;
        // The text is always white and the button has no inactive state, unlike Minecraft, which
        // greys out the label of an inactive button.
        g.m_280430_(font, getMessage(), tx, getY() + (getHeight() - 8) / 2, 0xFFFFFFFF);
    }

    @Override
    public String toString() {
        return "button \"" + getMessage().getString() + "\" at " + getX() + "," + getY();
    }

    public static class Builder {
        private final Component message;
        private final OnPress onPress;
        private int x, y, width = 150, height = 20;

        Builder(Component message, OnPress onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        public Builder m_252987_(int x, int y, int width, int height) { // bounds
            this.x = x; this.y = y; this.width = width; this.height = height;
            return this;
        }

        public Button m_253136_() { // build
            return new Button(x, y, width, height, message, onPress);
        }
    }
}
