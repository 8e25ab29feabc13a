// Stand-in for Minecraft's Screen: only what the canjuanzhi mod calls.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;

public class Screen {
    public final Component f_96539_; // title
    public int f_96543_; // width
    public int f_96544_; // height
    protected Font f_96547_; // font
    private final List<AbstractWidget> widgets = new ArrayList<>();
    private AbstractWidget focused;

    protected Screen(Component title) {
        this.f_96539_ = title;
    }

    // Opened (or resized): take the size, drop the old widgets, let the screen build its own.
    public void init(Minecraft minecraft, int width, int height) {
        this.f_96547_ = minecraft.f_91062_;
        this.f_96543_ = width;
        this.f_96544_ = height;
        clearWidgets();
        m_7856_();
    }

    protected void m_7856_() { // init hook
    }

    public void tick() {
    }

    // render: the base draws the widgets
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        for (AbstractWidget w : widgets) {
            w.m_88315_(g, mouseX, mouseY, partialTick);
        }
    }

    public void m_280273_(GuiGraphics g) { // renderBackground: dims the whole screen
        g.m_280509_(0, 0, f_96543_, f_96544_, 0xC0101010);
    }

    // mouseClicked: the first widget under the pointer takes the click and the focus
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        for (AbstractWidget w : List.copyOf(widgets)) {
            if (w.m_6375_(mouseX, mouseY, button)) {
                if (widgets.contains(w)) setFocused(w); // a press may have rebuilt the widgets
                return true;
            }
        }
        return false;
    }

    public boolean m_6050_(double mouseX, double mouseY, double delta) { // mouseScrolled
        return false;
    }

    public boolean m_7043_() { // isPauseScreen
        return true;
    }

    public void m_7379_() { // onClose
        Minecraft.m_91087_().m_91152_(null);
    }

    protected <T extends AbstractWidget> T m_142416_(T widget) { // addRenderableWidget
        widgets.add(widget);
        return widget;
    }

    protected void clearWidgets() {
        widgets.clear();
        focused = null;
    }

    public void setFocused(AbstractWidget widget) {
        focused = widget;
    }

    // ---- for the host console ----

    public List<AbstractWidget> widgets() {
        return Collections.unmodifiableList(widgets);
    }

    // Clicks the middle of widget `index` (through m_6375_, so the screen sees the click).
    public boolean clickWidget(int index) {
        AbstractWidget w = widgets.get(index);
        return m_6375_(w.getX() + w.getWidth() / 2.0, w.getY() + w.getHeight() / 2.0, 0);
    }

    // Types into the focused text field, else into the first one; false when there is none.
    public boolean typeText(String text) {
        EditBox box = focused instanceof EditBox e ? e : null;
        for (int i = 0; box == null && i < widgets.size(); i++) {
            if (widgets.get(i) instanceof EditBox e) box = e;
        }
        if (box == null) return false;
        setFocused(box);
        box.insertText(text);
        return true;
    }
}
