// Stand-in for Minecraft's GuiGraphics: only what the canjuanzhi mod calls.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

// Draws nothing: records what would be drawn, in order, for the host's `screen` line.
public class GuiGraphics {
    public record Text(String text, int x, int y, int color) { }
    public record Rect(int x1, int y1, int x2, int y2, int color) { }
    public record ItemDraw(ItemStack stack, int x, int y) { }

    public final List<Text> texts = new ArrayList<>();
    public final List<Rect> fills = new ArrayList<>();
    public final List<ItemDraw> items = new ArrayList<>();
    private Rect scissor; // clip area while enabled (color unused)

    private boolean clipped(int x, int y) {
        return scissor != null
                && (x < scissor.x1() || x >= scissor.x2() || y < scissor.y1() || y >= scissor.y2());
    }

    /**
     * Minecraft's fill swaps reversed corners and still draws the rectangle; here they are
     * recorded as given, and with a scissor set a reversed rectangle is dropped.
     */
    public void m_280509_(int x1, int y1, int x2, int y2, int color) { // fill
        if (scissor != null) {
            x1 = Math.max(x1, scissor.x1()); y1 = Math.max(y1, scissor.y1());
            x2 = Math.min(x2, scissor.x2()); y2 = Math.min(y2, scissor.y2());
            if (x1 >= x2 || y1 >= y2) return;
        }
        fills.add(new Rect(x1, y1, x2, y2, color));
    }

    private int text(Font font, String s, int x, int y, int color) {
        // A real scissor clips pixels, so text partly inside still shows; here a string, like an
        // item, is kept or dropped by its start point alone.
        if (!clipped(x, y)) texts.add(new Text(s, x, y, color));
        return x + font.m_92895_(s);
    }

    public int m_280488_(Font font, String s, int x, int y, int color) { // drawString(String)
        return text(font, s, x, y, color);
    }

    public int m_280430_(Font font, Component c, int x, int y, int color) { // drawString(Component)
        return text(font, c.getString(), x, y, color);
    }

    public int m_280648_(Font font, FormattedCharSequence seq, int x, int y, int color) { // drawString(sequence)
        return text(font, seq.text(), x, y, color);
    }

    public void renderComponentTooltip(Font font, List<Component> lines, int mouseX, int mouseY) {
        for (int i = 0; i < lines.size(); i++) {
            texts.add(new Text(lines.get(i).getString(), mouseX + 12, mouseY - 12 + i * 10, 0xFFFFFFFF));
        }
    }

    public void m_280480_(ItemStack stack, int x, int y) { // renderItem
        if (!clipped(x, y)) items.add(new ItemDraw(stack, x, y));
    }

    public void m_280588_(int x1, int y1, int x2, int y2) { // enableScissor
        scissor = new Rect(x1, y1, x2, y2, 0);
    }

    public void m_280618_() { // disableScissor
        scissor = null;
    }
}
