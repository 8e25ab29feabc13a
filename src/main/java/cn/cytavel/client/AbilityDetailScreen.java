/*
 * Shows one ability row as a centred full-screen panel with a header holding the name and a
 * learned/unlearned badge, a status block only when learned, a source block, and a locked hint for
 * unlearned rows. m_7856_ wraps the status and source text to the panel's inner width, derives
 * bodyHeight from those line counts and places the buttons. m_88315_ then draws from those same
 * lists and that height, so they must be filled before drawing. The back button and m_7379_ both
 * hand control to AbilityPanelClient.back(), and the optional toggle button sends a
 * ToggleAbilityPacket carrying this row's id.
 */
package cn.cytavel.client;

import cn.cytavel.network.AbilityListPacket;
import cn.cytavel.network.ModNetwork;
import cn.cytavel.network.ToggleAbilityPacket;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/**
 * 卷纸/道纹面板：单个异能的全屏明细——名称、状态、来源（不含自述）。可开关的异能可由此开关。
 */
public class AbilityDetailScreen extends Screen {

    /**
     * Layout sizes in pixels; the panel height is HEADER_H + bodyHeight + FOOTER_H, so changing
     * any of them moves both the drawn text and the buttons.
     */
    private static final int PANEL_W = 320;
    private static final int PAD = 14;
    private static final int HEADER_H = 34;
    private static final int LINE_H = 11;
    private static final int LABEL_H = 14;
    private static final int BLOCK_GAP = 6;
    private static final int FOOTER_H = 40;

    /**
     * Colours are ARGB; C_SHADOW and C_BODY are partly transparent, so whatever is behind the
     * panel shows through.
     */
    private static final int C_SHADOW = 0x90000000;
    private static final int C_BODY = 0xF00B0F16;
    private static final int C_BORDER = 0xFF2A3346;
    private static final int C_ACCENT = 0xFF4FC3D9;
    private static final int C_LOCKED = 0xFF8A93A0;
    private static final int C_TEXT = 0xFFE8F0F8;
    private static final int C_DIM = 0xFF9AA7B4;

    private final AbilityListPacket.Row row;
    private final String abilityId;
    /**
     * Empty until m_7856_ wraps the row's text, and bodyHeight stays 0 until then as well.
     */
    private List<FormattedCharSequence> statusLines = List.of();
    private List<FormattedCharSequence> sourceLines = List.of();
    private int bodyHeight = 0;

    public AbilityDetailScreen(AbilityListPacket.Row row) {
        // The title is the row's literal name, drawn in the header by m_88315_.
        super(Component.m_237113_(row.name()));
        this.row = row;
        this.abilityId = row.id();
    }

    public String abilityId() {
        return abilityId;
    }

    private int panelHeight() {
        return HEADER_H + bodyHeight + FOOTER_H;
    }

    private int left() {
        // Centres horizontally, e.g. a width of 480 gives (480 - 320) / 2 = 80.
        return (this.f_96543_ - PANEL_W) / 2;
    }

    private int top() {
        // Vertically centred but never above y 6: a screen 100 high with a 141-high panel gives
        // -20, which is clamped to 6.
        return Math.max(6, (this.f_96544_ - panelHeight()) / 2);
    }

    @Override
    protected void m_7856_() {
        Font f = this.f_96547_;
        int tw = PANEL_W - PAD * 2;
        statusLines = f.m_92923_(Component.m_237113_(row.status()), tw);
        sourceLines = f.m_92923_(
                Component.m_237110_("canjuanzhi.panel.source", row.source()), tw);
        // Learned rows count label + status lines + gap + label + source lines; unlearned rows
        // drop the status block and add one LABEL_H for the locked hint. E.g. learned with 2
        // status lines and 1 source line gives 14 + 22 + 6 + 14 + 11 = 67, so the panel is 141
        // high.
        bodyHeight = (row.learned()
                ? LABEL_H + statusLines.size() * LINE_H + BLOCK_GAP
                : 0)
                + LABEL_H + sourceLines.size() * LINE_H
                + (row.learned() ? 0 : LABEL_H);

        int toggleW = row.togglable() ? 74 : 0;
        int gap = toggleW > 0 ? 6 : 0;
        int backW = 90;
        int total = toggleW + gap + backW;
        // Both buttons are centred as one group: 74 + 6 + 90 = 170 wide starts 85 px left of
        // centre, and without the toggle only the 90-wide back button is centred.
        int x = this.f_96543_ / 2 - total / 2;
        // Buttons sit 26 px above the panel bottom, leaving 8 px below their 18 px height.
        int by = top() + panelHeight() - FOOTER_H + 14;

        if (row.togglable()) {
            // The label comes from this row's toggleOn only and this screen never updates it, so a
            // new state shows only when AbilityPanelClient.open builds a new screen from fresh
            // rows.
            this.m_142416_(Button.m_253074_(
                    Component.m_237110_("canjuanzhi.panel.toggle_btn",
                            Component.m_237115_(row.toggleOn() ? "canjuanzhi.panel.on" : "canjuanzhi.panel.off")),
                            b -> ModNetwork.CHANNEL.sendToServer(new ToggleAbilityPacket(row.id())))
                    .m_252987_(x, by, toggleW, 18).m_253136_());
            x += toggleW + 6;
        }
        this.m_142416_(Button.m_253074_(
                Component.m_237115_("canjuanzhi.panel.back"),
                b -> AbilityPanelClient.back())
                .m_252987_(x, by, backW, 18).m_253136_());
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(g);
        Font f = this.f_96547_;
        int left = left();
        int top = top();
        int right = left + PANEL_W;
        int bottom = top + panelHeight();

        // A shadow offset by 3 px, then the body, then four 1-px border edges; the header divider
        // is accented only for learned rows.
        g.m_280509_(left + 3, top + 3, right + 3, bottom + 3, C_SHADOW);
        g.m_280509_(left, top, right, bottom, C_BODY);
        g.m_280509_(left, top, right, top + 1, C_BORDER);
        g.m_280509_(left, bottom - 1, right, bottom, C_BORDER);
        g.m_280509_(left, top, left + 1, bottom, C_BORDER);
        g.m_280509_(right - 1, top, right, bottom, C_BORDER);
        g.m_280509_(left + 1, top + HEADER_H - 1, right - 1, top + HEADER_H,
                row.learned() ? C_ACCENT : C_BORDER);

        // 大标题（未学习变灰）
        g.m_280430_(f, this.f_96539_, left + PAD, top + 9,
                row.learned() ? C_TEXT : C_LOCKED);
        // 右上状态徽记
        Component stLabel = Component.m_237115_(
                row.learned() ? "canjuanzhi.panel.learned" : "canjuanzhi.panel.unlearned");
        // Right-aligned by subtracting the label's pixel width from the inner right edge.
        g.m_280430_(f,
                stLabel.m_6881_().m_130940_(row.learned() ? ChatFormatting.AQUA : ChatFormatting.DARK_GRAY),
                right - PAD - f.m_92852_(stLabel), top + 10, C_DIM);

        // Text starts one BLOCK_GAP below the header, and y then advances in the same steps that
        // bodyHeight counted.
        int y = top + HEADER_H + BLOCK_GAP;
        if (row.learned()) {
            g.m_280430_(f, Component.m_237115_("canjuanzhi.panel.label_status"), left + PAD, y, C_DIM);
            y += LABEL_H;
            for (FormattedCharSequence c : statusLines) {
                g.m_280648_(f, c, left + PAD, y, C_TEXT);
                y += LINE_H;
            }
            y += BLOCK_GAP;
        }
        g.m_280430_(f, Component.m_237115_("canjuanzhi.panel.label_source"), left + PAD, y, C_DIM);
        y += LABEL_H;
        for (FormattedCharSequence c : sourceLines) {
            // Source text is dimmed once the ability is learned, and bright while unlearned, when
            // it is the main content.
            g.m_280648_(f, c, left + PAD, y, row.learned() ? C_DIM : C_TEXT);
            y += LINE_H;
        }
        if (!row.learned()) {
            g.m_280430_(f, Component.m_237115_("canjuanzhi.panel.locked_hint"), left + PAD, y, C_DIM);
        }

        // Called after the panel so that anything the superclass draws, such as the added buttons,
        // lands on top of it.
        super.m_88315_(g, mouseX, mouseY, partialTick);
    }

    @Override
    public void m_7379_() {
        AbilityPanelClient.back();
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
