package cn.cytavel.client;

import cn.cytavel.network.AbilityListPacket;
import cn.cytavel.network.ModNetwork;
import cn.cytavel.network.ToggleAbilityPacket;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Scrollable ability panel: each row shows its own scroll icon, a seal and a rarity
 * chip in the rarity color, a rarity-tinted wash, tier progress where present, and a
 * mini ON/OFF toggle for togglable entries. Rows are laid out on a fixed pitch and
 * clipped to the list area with a scissor; the stats/footer strips never move.
 * Clicking a toggle sends ToggleAbilityPacket, clicking elsewhere on a row opens the
 * detail view through {@link AbilityPanelClient}.
 */
public class AbilityPanelScreen extends Screen {

    // ── Layout ──────────────────────────────────────────────────────────────
    private static final int PANEL_W = 360;
    private static final int PAD = 12;
    private static final int TITLE_H = 52;
    private static final int ROW_H = 46;
    private static final int FOOTER_H = 36;
    private static final int STATS_H = 11;     // stats line between the rows and the footer
    private static final int TOGGLE_W = 30;
    private static final int TOGGLE_H = 12;

    // ── Palette ─────────────────────────────────────────────────────────────
    private static final int C_SHADOW = 0x90000000;
    private static final int C_BODY = 0xF00B0F16;
    private static final int C_BORDER = 0xFF2A3346;
    private static final int C_ROW = 0x0DFFFFFF;
    private static final int C_ROW_HOVER = 0x22FFFFFF;
    private static final int C_ROW_LOCKED = 0x08000000;
    private static final int C_ACCENT = 0xFF4FC3D9;
    private static final int C_LOCKED = 0xFF8A93A0;
    private static final int C_TEXT = 0xFFE8F0F8;
    private static final int C_DIM = 0xFF9AA7B4;

    // Toggle pill colors.
    private static final int C_ON_BG = 0xFF17504C;
    private static final int C_ON_TEXT = 0xFF7FE3D0;
    private static final int C_OFF_BG = 0xFF4E2029;
    private static final int C_OFF_TEXT = 0xFFE09AA8;

    private static final int C_HOVER_VEIL = 0x33FFFFFF;

    // ── State ───────────────────────────────────────────────────────────────
    private final List<AbilityListPacket.Row> all;   // full snapshot — feeds the counts
    private List<AbilityListPacket.Row> rows;        // what the current tab shows (+ filter)
    private boolean showRules = false;               // tab: false=abilities, true=rules
    private int hovered = -1;
    private int scroll = 0;
    private EditBox search;
    private Button done;
    private String query = "";

    public AbilityPanelScreen(List<AbilityListPacket.Row> rows) {
        super(Component.m_237115_("canjuanzhi.panel.title"));
        this.all = rows;
        // Runs before setup, so the row list is built here and the last tab chosen through
        // AbilityPanelClient comes back. The query is still empty at this point, so no filter
        // applies yet.
        switchTab(AbilityPanelClient.tabRules());
    }

    /**
     * Show one tab (abilities = false, rules = true): remember the choice, rebuild the
     * list under the search filter and reset the scroll to the top.
     */
    private void switchTab(boolean rules) {
        AbilityPanelClient.setTabRules(rules);
        showRules = rules;
        List<AbilityListPacket.Row> next = new ArrayList<>();
        for (AbilityListPacket.Row r : all) {
            // The tab decides which rows belong; `all` stays whole so the tab counts and the title
            // count ignore both the tab and the search.
            if (r.isRule() != rules) continue;
            if (!query.isEmpty()) {
                // Lowercasing with Locale.ROOT keeps the match the same whatever the player's
                // default locale is.
                String q = query.toLowerCase(Locale.ROOT);
                if (!r.name().toLowerCase(Locale.ROOT).contains(q)
                        && !r.id().toLowerCase(Locale.ROOT).contains(q)) {
                    continue;
                }
            }
            next.add(r);
        }
        rows = next;
        // A shorter list can leave the old scroll past the new maxScroll(), so the list starts
        // again from the top.
        scroll = 0;
        // Row indices point into the old list; drop the hover until the next frame recomputes it.
        hovered = -1;
    }

    /** Tab geometry — two side-by-side tabs; only the active one is lit. */
    private int tabWidth() { return (PANEL_W - PAD * 2 - 6) / 2; }   // two tabs w/ a 6px gap
    /**
     * Tabs run from top+16 to top+29, clear of the search box at top+32.
     */
    private int tabTop() { return top() + TITLE_H - 36; }
    private boolean inTab(boolean rules, double mx, double my) {
        int tw = tabWidth();
        int x = left() + PAD + (rules ? tw + 6 : 0);
        return mx >= x && mx <= x + tw && my >= tabTop() && my <= tabTop() + 13;
    }

    private int contentHeight() {
        // An empty list still reserves one row. For example, 3 rows give 52 + 138 + 11 + 36 = 237.
        return TITLE_H + Math.max(1, rows.size()) * ROW_H + STATS_H + FOOTER_H;
    }

    private int panelHeight() {
        // Leaves 12 px of screen, which matches the 6 px minimum margin in top().
        return Math.min(contentHeight(), this.f_96544_ - 12);
    }

    private int viewHeight() {
        // Never narrower than one row, even on a very short screen.
        return Math.max(ROW_H, panelHeight() - TITLE_H - STATS_H - FOOTER_H);
    }

    private int maxScroll() {
        // Example: 10 rows are 460 px; with a 200 px view the list scrolls up to 260 px.
        int total = Math.max(1, rows.size()) * ROW_H;
        return Math.max(0, total - viewHeight());
    }

    private int left() {
        return (this.f_96543_ - PANEL_W) / 2;
    }

    private int top() {
        return Math.max(6, (this.f_96544_ - panelHeight()) / 2);
    }

    private int rowTop() {
        return top() + TITLE_H;
    }

    /** Right edge of the row frames. */
    private int rowRight() {
        // Rows reach 4 px past the right padding: left + 352. rowAt() uses the same edge.
        return left() + PANEL_W - PAD + 4;
    }

    /** Toggle pill sits inset from the row's right edge. */
    private int toggleLeft() {
        // The pill spans rowRight - 36 to rowRight - 6. inToggle() and the row drawing both read
        // it from here.
        return rowRight() - 6 - TOGGLE_W;
    }

    @Override
    protected void m_7856_() {
        int sx = left() + PAD;
        // The 140 px search box ends 6 px before the collection bar at left + PAD + 146.
        int sy = top() + 32;
        int availableW = 140;
        search = new EditBox(this.f_96547_, sx, sy, availableW, 13,
                Component.m_237115_("canjuanzhi.panel.search"));
        search.m_94199_(24);
        // The query lives on the screen, so the filter text survives when this setup runs again.
        search.m_94144_(query);
        search.m_94151_(text -> {
            // A null text counts as empty. Trimming means surrounding spaces never filter
            // anything.
            query = text == null ? "" : text.trim();
            scroll = 0;
            // This also writes the same tab back to AbilityPanelClient and resets the scroll and
            // hover.
            switchTab(showRules); // rebuild the list under the filter
        });
        this.m_142416_(search);

        // This y only holds for the first frame; render moves the button because the panel height
        // follows the row count.
        done = this.m_142416_(Button.m_253074_(Component.m_237115_("canjuanzhi.panel.done"), button -> this.m_7379_())
                .m_252987_(this.f_96543_ / 2 - 50, top() + panelHeight() - FOOTER_H + 16, 100, 18)
                .m_253136_());
    }

    private int screenRowY(int i) {
        // Example: row 2 with scroll 30 sits at rowTop + 62.
        return rowTop() + i * ROW_H - scroll;
    }

    /** How many of the FULL snapshot belong to a given tab (for the tab counts). */
    private int countOf(boolean rules) {
        int n = 0;
        // Counts the full snapshot, so a tab's number ignores the search filter.
        for (AbilityListPacket.Row r : all) if (r.isRule() == rules) n++;
        return n;
    }

    private void drawTab(GuiGraphics gui, int x, int y, int w, Component label, boolean active, int count) {
        gui.m_280509_(x, y, x + w, y + 13, active ? 0xFF17303A : 0x33FFFFFF);
        gui.m_280509_(x, y + 12, x + w, y + 13, active ? C_ACCENT : 0x22FFFFFF);
        String txt = label.getString() + " " + count;
        int tw = this.f_96547_.m_92895_(txt);
        gui.m_280488_(this.f_96547_, txt, x + (w - tw) / 2, y + 3, active ? C_ON_TEXT : C_DIM);
    }

    private int rowAt(double mx, double my) {
        // The horizontal hit range equals the drawn row frame, rowLeft to rowRight.
        if (mx < left() + PAD - 4 || mx > left() + PANEL_W - PAD + 4) return -1;
        if (my < rowTop() || my > rowTop() + viewHeight()) return -1;
        // Example: 20 px below rowTop with scroll 50 gives 70 / 46 = row 1.
        int raw = (int) ((my - rowTop() + scroll) / ROW_H);
        if (raw < 0 || raw >= rows.size()) return -1;
        int y = screenRowY(raw);
        // Each row is drawn ROW_H - 2 tall; a point in the 2 px gap between rows hits nothing.
        if (my < y || my > y + ROW_H - 2) return -1;
        return raw;
    }

    private boolean inToggle(int i, double mx, double my) {
        // Rows that aren't togglable never report a toggle hit, so a click there opens the detail
        // view instead.
        if (i < 0 || i >= rows.size() || !rows.get(i).togglable()) return false;
        int y = screenRowY(i);
        // The same y + 4 offset the pill is drawn at.
        int ty = y + 4;
        int tx = toggleLeft();
        return mx >= tx && mx < tx + TOGGLE_W && my >= ty && my < ty + TOGGLE_H;
    }

    // ── Input ───────────────────────────────────────────────────────────────
    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // One wheel notch moves 23 px, half a row.
        int step = Math.max(6, ROW_H / 2);
        // A positive delta scrolls up. The result is clamped to 0..maxScroll().
        scroll = Math.max(0, Math.min(maxScroll(), scroll - (int) Math.round(delta * step)));
        return true;
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Tab switch first — click stays on this screen, just flips the active list.
        if (inTab(false, mouseX, mouseY)) { switchTab(false); return true; }
        if (inTab(true, mouseX, mouseY)) { switchTab(true); return true; }
        int i = rowAt(mouseX, mouseY);
        if (i >= 0) {
            AbilityListPacket.Row row = rows.get(i);
            // The toggle is checked before the detail view so a pill click doesn't also open the
            // entry. Only the id is sent; this screen never changes row.toggleOn() itself.
            if (inToggle(i, mouseX, mouseY)) {
                ModNetwork.CHANNEL.sendToServer(new ToggleAbilityPacket(row.id()));
                return true;
            }
            AbilityPanelClient.openDetail(row);
            return true;
        }
        // Clicks outside tabs and rows fall through to the search box and the Done button.
        return super.m_6375_(mouseX, mouseY, button);
    }

    // ── Render ──────────────────────────────────────────────────────────────
    @Override
    public void m_88315_(GuiGraphics gui, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(gui);

        Font font = this.f_96547_;
        int left = left();
        int top = top();
        int height = panelHeight();
        int right = left + PANEL_W;
        int bottom = top + height;
        int rowRight = rowRight();

        // Soft drop shadow, then panel body.
        gui.m_280509_(left + 4, top + 5, right + 4, bottom + 5, 0x77000000);
        gui.m_280509_(left, top, right, bottom, C_BODY);
        gui.m_280509_(left + 3, top + 3, right - 3, bottom - 3, 0x10FFFFFF);
        gui.m_280509_(left, top, right, top + 1, C_BORDER);
        gui.m_280509_(left, bottom - 1, right, bottom, C_BORDER);
        gui.m_280509_(left, top, left + 1, bottom, C_BORDER);
        gui.m_280509_(right - 1, top, right, bottom, C_BORDER);
        // Inner top/bottom rule, then corner accents.
        gui.m_280509_(left + 4, top + 4, right - 4, top + 5, 0x554FC3D9);
        gui.m_280509_(left + 4, bottom - 5, right - 4, bottom - 4, 0x554FC3D9);
        gui.m_280509_(left + 2, top + 2, left + 9, top + 3, C_ACCENT);
        gui.m_280509_(left + 2, top + 2, left + 3, top + 9, C_ACCENT);
        gui.m_280509_(right - 9, top + 2, right - 2, top + 3, C_ACCENT);
        gui.m_280509_(right - 3, top + 2, right - 2, top + 9, C_ACCENT);
        gui.m_280509_(left + 2, bottom - 3, left + 9, bottom - 2, C_ACCENT);
        gui.m_280509_(left + 2, bottom - 9, left + 3, bottom - 2, C_ACCENT);
        gui.m_280509_(right - 9, bottom - 3, right - 2, bottom - 2, C_ACCENT);
        gui.m_280509_(right - 3, bottom - 9, right - 2, bottom - 2, C_ACCENT);
        gui.m_280509_(left + 1, top + TITLE_H - 1, right - 1, top + TITLE_H, C_ACCENT);

        // Title + total entry count.
        gui.m_280430_(font, this.f_96539_, left + PAD, top + 4, C_TEXT);
        // Counts every entry in the snapshot, not only the shown ones.
        Component count = Component.m_237110_("canjuanzhi.panel.count", all.size());
        gui.m_280430_(font, count, right - PAD - font.m_92852_(count), top + 4, C_DIM);

        // Collection bar — learned entries out of the whole snapshot.
        int collected = 0;
        for (AbilityListPacket.Row r : all) if (r.learned()) collected++;
        // At top+37 the bar lines up with the middle of the search box (top+32, 13 px tall).
        int barTop = top() + 37;
        int barLeft = left + PAD + 146;
        int barRight = right - PAD;
        int barW = barRight - barLeft;
        gui.m_280509_(barLeft, barTop, barLeft + barW, barTop + 3, 0x33FFFFFF);
        // The bar is 190 px wide. Example: 5 of 20 learned fills 47 px. The max(1, …) keeps an
        // empty snapshot from dividing by zero.
        int fillW = barW * collected / Math.max(1, all.size());
        gui.m_280509_(barLeft, barTop, barLeft + fillW, barTop + 3, C_ACCENT);
        gui.m_280509_(barLeft + fillW, barTop, barLeft + fillW + 1, barTop + 3, 0xFFE8C06A); // leading glint

        // Two tabs — side-by-side so both are visible, only the active one lit. Each
        // shows its own count.
        int tw = tabWidth();
        int ttop = tabTop();
        drawTab(gui, left + PAD, ttop, tw, Component.m_237115_("canjuanzhi.panel.tab_ability"), !showRules, countOf(false));
        drawTab(gui, left + PAD + tw + 6, ttop, tw, Component.m_237115_("canjuanzhi.panel.tab_rule"), showRules, countOf(true));

        // Recomputed every frame from the live scroll; the footer reads it further down.
        hovered = rowAt(mouseX, mouseY);

        // Windowed rows: scissor the list area, then lay rows on a fixed pitch.
        gui.m_280588_(left + 1, rowTop(), right - 1, rowTop() + viewHeight());
        for (int i = 0; i < rows.size(); i++) {
            AbilityListPacket.Row row = rows.get(i);
            int y = screenRowY(i);
            int rowLeft = left + PAD - 4;
            // Quick reject — off-window rows aren't drawn.
            if (y + ROW_H < rowTop() || y > rowTop() + viewHeight()) continue;

            // Zebra stripe so long lists don't blur.
            gui.m_280509_(rowLeft, y, rowRight, y + ROW_H - 2,
                    (i % 2 == 0) ? (row.learned() ? C_ROW : C_ROW_LOCKED)
                                 : (row.learned() ? 0x18FFFFFF : 0x0CFFFFFF));
            // Rarity wash — a faint tint in the row's rarity color (learned only).
            if (row.learned()) {
                // Only the RGB of rarityColor is used, at alpha 0x14, so the alpha byte the row
                // carries never matters.
                gui.m_280509_(rowLeft, y, rowRight, y + ROW_H - 2, 0x14000000 | (row.rarityColor() & 0xFFFFFF));
            }
            if (i == hovered && row.learned()) {
                gui.m_280509_(rowLeft, y, rowRight, y + ROW_H - 2, C_ROW_HOVER);
                // Accent edge on hover.
                gui.m_280509_(rowLeft, y, rowLeft + 2, y + ROW_H - 2, C_ACCENT);
            }

            // Seal: a stamp in the row's rarity color, grey while not learned.
            int col = row.learned() ? (0xFF000000 | (row.rarityColor() & 0xFFFFFF)) : C_LOCKED;
            int sy = y + 16;
            gui.m_280509_(rowLeft + 2, sy, rowLeft + 15, sy + 13, 0x55000000);     // shadow
            gui.m_280509_(rowLeft + 3, sy + 1, rowLeft + 14, sy + 12, col);
            gui.m_280509_(rowLeft + 3, sy + 1, rowLeft + 14, sy + 2, 0x88FFFFFF);  // bevel light
            if (row.learned()) {
                // Dark center dot marks a learned entry.
                gui.m_280509_(rowLeft + 7, sy + 5, rowLeft + 10, sy + 8, 0xCC000000);
            }
            gui.m_280509_(rowLeft + 4, y + ROW_H - 3, rowRight - 4, y + ROW_H - 2, 0x18FFFFFF); // hairline

            // Icon: the entry's own scroll item, veiled while not learned. Entries with
            // no registered scroll item get no icon.
            Item scrollIcon = BuiltInRegistries.f_257033_
                    .m_7745_(new ResourceLocation("canjuanzhi", "scroll_" + row.id()));
            // The item registry hands back air for a name it doesn't know, so entries without a
            // scroll item get no icon.
            if (scrollIcon != Items.f_41852_) {
                gui.m_280480_(new ItemStack(scrollIcon), rowLeft + 19, y + 2);
                if (!row.learned()) {
                    gui.m_280509_(rowLeft + 19, y + 2, rowLeft + 35, y + 18, 0x99000000); // veil the locked
                }
            }

            // Line 1: name + rarity chip.
            gui.m_280488_(font, row.name(), rowLeft + 40, y + 4,
                    row.learned() ? C_TEXT : C_LOCKED);
            // A null or empty rarity key draws no chip.
            if (row.rarityKey() != null && !row.rarityKey().isEmpty()) {
                Component tag = Component.m_237115_("canjuanzhi.rarity." + row.rarityKey());
                gui.m_280430_(font, tag, rowLeft + 40 + font.m_92895_(row.name()) + 6, y + 4,
                        row.learned() ? (0xFF000000 | (row.rarityColor() & 0xFFFFFF)) : C_LOCKED);
            }

            // Right side, right→left: [toggle] then learn state. Status text stays
            // to the LEFT of the toggle so the two never collide.
            int rightAnchor = rowRight - 6;
            if (row.togglable()) {
                int tx = toggleLeft();
                gui.m_280509_(tx, y + 4, tx + TOGGLE_W, y + 4 + TOGGLE_H, row.toggleOn() ? C_ON_BG : C_OFF_BG);
                if (inToggle(i, mouseX, mouseY)) {
                    gui.m_280509_(tx, y + 4, tx + TOGGLE_W, y + 4 + TOGGLE_H, C_HOVER_VEIL);
                }
                Component tl = Component.m_237115_(row.toggleOn() ? "canjuanzhi.panel.on" : "canjuanzhi.panel.off");
                gui.m_280430_(font, tl, tx + (TOGGLE_W - font.m_92852_(tl)) / 2, y + 6,
                        row.toggleOn() ? C_ON_TEXT : C_OFF_TEXT);
                // The learned/unlearned text is right-aligned against the pill's left side instead
                // of the row edge.
                rightAnchor = tx - 6;
            }
            Component state = Component.m_237115_(row.learned() ? "canjuanzhi.panel.learned" : "canjuanzhi.panel.unlearned");
            // The AQUA/DARK_GRAY style color set on the component decides the text color, not the
            // C_DIM argument.
            gui.m_280430_(font, state.m_6881_().m_130940_(row.learned() ? ChatFormatting.AQUA : ChatFormatting.DARK_GRAY),
                    rightAnchor - font.m_92852_(state), y + 4, C_DIM);

            // Tiered entries: show the tier percentage as a progress bar. Entries
            // without a tier (tierPercent < 0) skip this.
            int tier = row.tierPercent();
            if (tier >= 0) {
                // With a tier count, also show the step on the tier ladder.
                String pct = (row.tierCount() > 0)
                        ? Component.m_237110_("canjuanzhi.panel.tier_step",
                                String.valueOf(tier), String.valueOf(row.tierIndex()), String.valueOf(row.tierCount())).getString()
                        : Component.m_237110_("canjuanzhi.panel.tier", String.valueOf(tier)).getString();
                int barY = y + 34;
                int barLeftEdge = rowLeft + 40;   // shares line 1's left edge
                int maxBar = 60;                  // short bar so the % text fits beside it
                // At least 1 px even at 0%. Example: 50% gives 30 px, and 100% fills all 60 px.
                int fill = Math.max(1, maxBar * tier / 100);
                gui.m_280509_(barLeftEdge, barY + 2, barLeftEdge + maxBar, barY + 5, 0x33FFFFFF);
                // 100% or more turns both the bar and its label gold.
                gui.m_280509_(barLeftEdge, barY + 2, barLeftEdge + fill, barY + 5, tier >= 100 ? 0xFFE8C06A : C_ACCENT);
                gui.m_280488_(font, pct, barLeftEdge + maxBar + 5, barY, tier >= 100 ? 0xFFE8C06A : C_DIM);
            }
            String status = row.learned() ? row.status()
                    : Component.m_237110_("canjuanzhi.panel.source", row.source()).getString();
            if (status.length() > 40) status = status.substring(0, 40) + "…"; // pre-cut to the slot (approx)
            if (status.length() > 46) status = status.substring(0, 46) + "…";
            // Trim the status line to the slot width.
            int slotW = 312;
            // Trims to 312 px with the font's measured width, since character counts don't match
            // the pixel width.
            gui.m_280488_(font, font.m_92834_(status, slotW), rowLeft + 40, y + 19, row.learned() ? C_DIM : C_LOCKED);
        }
        gui.m_280618_();

        // Scroll rail — only when the list actually scrolls.
        if (maxScroll() > 0) {
            int trackTop = rowTop();
            int trackH = viewHeight();
            // The thumb is proportional and at least 12 px. Example: a 200 px view over 460 px of
            // rows gives 86 px.
            int barH = Math.max(12, trackH * trackH / Math.max(1, rows.size() * ROW_H));
            // Example: scroll 130 of 260 puts the thumb halfway down, at trackTop + 57.
            int barY = trackTop + (trackH - barH) * scroll / Math.max(1, maxScroll());
            // right-6..right-3 stays 2 px clear of the row frames, which end at right-8.
            gui.m_280509_(right - 6, trackTop, right - 3, trackTop + trackH, 0x08000000);
            gui.m_280509_(right - 6, barY, right - 3, barY + barH, C_ACCENT);
        }

        // Footer: learned / shown / maxed counts on the stats line, hovered row's
        // status or a hint on the line below.
        int learned = 0;
        int maxed = 0;
        // These stats count only the rows on screen (tab and filter), unlike the title and tab
        // counts.
        for (AbilityListPacket.Row r : rows) {
            if (r.learned()) {
                learned++;
            }
            if (r.tierPercent() >= 100) {
                maxed++;
            }
        }

        // Stats block parked one row above the footer.
        int sy = bottom - FOOTER_H - STATS_H;
        gui.m_280509_(left + PAD - 2, sy, right - PAD + 2, sy + 1, 0x22FFFFFF);
        gui.m_280430_(font, Component.m_237110_("canjuanzhi.panel.stats",
                String.valueOf(learned), String.valueOf(rows.size()), String.valueOf(maxed)),
                left + PAD, sy + 3, C_DIM);

        String footer;
        int footerColor = C_DIM;
        // The bounds check guards against a hover index from before the list was rebuilt.
        if (hovered >= 0 && hovered < rows.size()) {
            AbilityListPacket.Row row = rows.get(hovered);
            footer = row.learned() ? row.status()
                    : Component.m_237110_("canjuanzhi.panel.source", row.source()).getString();
            footerColor = row.learned() ? C_TEXT : C_DIM;
        } else {
            // When the list doesn't scroll, the scroll hint is left out.
            footer = Component.m_237115_(maxScroll() > 0 ? "canjuanzhi.panel.hint_scroll" : "canjuanzhi.panel.hint").getString();
        }
        // Trimmed to the 336 px between the paddings.
        gui.m_280488_(font, font.m_92834_(footer, PANEL_W - PAD * 2), left + PAD, bottom - FOOTER_H + 2, footerColor);

        // The panel's height follows the rows shown: keep the search box and Done button on it.
        search.setY(top + 32);
        done.setY(bottom - FOOTER_H + 16);

        // Called last so the search box and Done button draw over the panel body.
        super.m_88315_(gui, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean m_7043_() {
        // Returning false keeps the game running while the panel is open.
        return false;
    }
}
