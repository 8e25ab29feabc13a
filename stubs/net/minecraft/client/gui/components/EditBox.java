// Stand-in for Minecraft's EditBox: only what the canjuanzhi mod calls.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

// A one-line text field; the host types into it with insertText.
public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private Component hint;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void m_94199_(int maxLength) { // setMaxLength
        this.maxLength = maxLength;
        // Here the cut skips the responder; Minecraft's EditBox also tells it.
        if (value.length() > maxLength) value = value.substring(0, maxLength);
    }

    public void m_94144_(String text) { // setValue (tells the responder)
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        changed();
    }

    public String getValue() {
        return value;
    }

    public void m_94151_(Consumer<String> responder) { // setResponder
        this.responder = responder;
    }

    public void setHint(Component hint) {
        this.hint = hint;
    }

    // Typed text goes at the end, up to the max length, then the responder hears the new value.
    public void insertText(String text) {
        // Always appends, without cursor, selection or filter; Minecraft's EditBox inserts at the
        // cursor, replacing any selection.
        String next = value + text;
        value = next.length() > maxLength ? next.substring(0, maxLength) : next;
        changed();
    }

    private void changed() {
        if (responder != null) responder.accept(value);
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        g.m_280509_(getX() - 1, getY() - 1, getX() + getWidth() + 1, getY() + getHeight() + 1, 0xFFA0A0A0);
        g.m_280509_(getX(), getY(), getX() + getWidth(), getY() + getHeight(), 0xFF000000);
        int ty = getY() + (getHeight() - 8) / 2;
        if (value.isEmpty() && hint != null) {
            g.m_280430_(font, hint, getX() + 4, ty, 0xFF707070);
        } else {
            g.m_280488_(font, font.m_92834_(value, getWidth() - 8), getX() + 4, ty, 0xFFE0E0E0);
        }
    }

    @Override
    public String toString() {
        return "edit box \"" + value + "\"" + (hint != null ? " (hint \"" + hint.getString() + "\")" : "")
                + " at " + getX() + "," + getY();
    }
}
