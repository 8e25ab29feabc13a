/*
 * A client-side panel that lists soul counts per entity type, received as SoulListPacket rows, and
 * lets the player ban or allow each type, or all types at once. The constructor copies the rows
 * into all. refreshList filters that copy by the search text and sorts it into shown, and rebuild
 * recreates every widget from shown and the current page. Ban toggles change the local rows first
 * and then send ToggleSoulBanPacket or BulkSoulBanPacket to the server, so the list changes
 * without a reply. Search edits only raise needsRefresh, and tick performs the rebuild; m_88315_
 * draws the frame and rows beneath the widgets.
 */
package cn.cytavel.client;

import cn.cytavel.network.BulkSoulBanPacket;
import cn.cytavel.network.ModNetwork;
import cn.cytavel.network.SoulListPacket;
import cn.cytavel.network.ToggleSoulBanPacket;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Centre-screen management panel: a bordered body with a title bar, a drop
 * shadow and corner accents.
 *
 * Each row = type name · soul count, and the per-type allow/ban toggle BUTTON
 * lives on the row's right. A search box, a sort toggle (count / name) and
 * ban-all/allow-all sit in the toolbar; the list is paged.
 */
public class SoulPanelScreen extends Screen {

    /**
     * Layout sizes are in GUI pixels, and panelHeight adds them up. At MAX_ROWS the panel is 30 +
     * 22 + 16 + 8 * 20 + 38 = 266 tall.
     */
    private static final int PANEL_W = 400;
    private static final int PAD = 12;
    private static final int TITLE_H = 30;
    private static final int TOOL_H = 22;
    private static final int SUB_H = 16;
    private static final int ROW_H = 20;
    private static final int FOOTER_H = 38;
    private static final int BTN_W = 80;
    private static final int BTN_H = 18;
    private static final int COUNT_W = 40;
    private static final int MAX_ROWS = 8;

    /**
     * Colours are packed ARGB, with alpha in the high byte, so C_ROW, C_ROW_HOVER and C_ROW_BANNED
     * are translucent tints over C_BODY.
     */
    private static final int C_SHADOW = 0x90000000;
    private static final int C_BODY = 0xF00B0F16;
    private static final int C_BORDER = 0xFF2A3346;
    private static final int C_ROW = 0x0DFFFFFF;
    private static final int C_ROW_HOVER = 0x22FFFFFF;
    private static final int C_ROW_BANNED = 0x14B01E46;
    private static final int C_ACCENT = 0xFF4FC3D9;
    private static final int C_BANNED = 0xFFB01E46;
    private static final int C_TEXT = 0xFFE8F0F8;
    private static final int C_DIM = 0xFF9AA7B4;
    private static final int C_COUNT = 0xFFBFD4E4;

    /**
     * This is the constructor's own copy of the rows, so the set calls in bulk and toggle change
     * only this list.
     */
    private final List<SoulListPacket.Row> all;
    /**
     * Holds the filtered, sorted view that refreshList rebuilds from all; row buttons and
     * rendering index into it by absolute position.
     */
    private List<SoulListPacket.Row> shown = new ArrayList<>();
    private EditBox search;
    private boolean sortByCount = true;
    /**
     * Set by the search responder and by m_7856_, and consumed by tick.
     */
    private boolean needsRefresh = true;
    /**
     * Zero-based page index, pulled back into range by refreshList.
     */
    private int page = 0;
    /**
     * Recomputed from f_96544_ in m_7856_; always between 3 and MAX_ROWS.
     */
    private int perPage = MAX_ROWS;

    public SoulPanelScreen(List<SoulListPacket.Row> rows) {
        super(Component.m_237115_("cytavel.panel.title"));
        this.all = new ArrayList<>(rows);
    }

    /**
     * Uses ceiling division with a floor of 1, so an empty list still reports one page. For
     * example, 17 rows at 8 per page gives (17 + 7) / 8 = 3.
     */
    private int pages() {
        return Math.max(1, (shown.size() + perPage - 1) / perPage);
    }

    private int panelHeight() {
        return TITLE_H + TOOL_H + SUB_H + perPage * ROW_H + FOOTER_H;
    }

    /**
     * Centres the panel within f_96543_; the result goes negative when f_96543_ is under 400.
     */
    private int left() {
        return (this.f_96543_ - PANEL_W) / 2;
    }

    /**
     * Centres vertically but never closer than 6 px to the top.
     */
    private int top() {
        return Math.max(6, (this.f_96544_ - panelHeight()) / 2);
    }

    /**
     * Sets the pixel budget for a row's name: 400 - 24 - 72 - 40 - 26 = 238.
     */
    private int nameWidth() {
        return PANEL_W - PAD * 2 - 72 - COUNT_W - 26;
    }

    @Override
    protected void m_7856_() {
        // Fits the rows into f_96544_ minus 150 px of chrome, clamped to 3..8. A height of 240
        // gives 90 / 20 = 4 rows; a height of 400 gives 12, capped to 8.
        perPage = Math.max(3, Math.min(MAX_ROWS, (this.f_96544_ - 150) / ROW_H));
        // The box is created once and reused, so typed text survives every re-layout; rebuild only
        // moves it and re-adds it.
        if (this.search == null) {
            this.search = new EditBox(this.f_96547_, 0, 0, 176, 18,
                    Component.m_237115_("cytavel.panel.search"));
            this.search.setHint(Component.m_237115_("cytavel.panel.search"));
            // The responder only sets the flag, so the list is rebuilt at most once per tick
            // however many edits arrive.
            this.search.m_94151_(s -> this.needsRefresh = true);
        }
        // The direct call lays out widgets now, and the flag makes tick run one more rebuild.
        this.needsRefresh = true;
        rebuild();
    }

    @Override
    public void tick() {
        if (this.needsRefresh) {
            this.needsRefresh = false;
            this.rebuild();
        }
    }

    // ---- data --------------------------------------------------------------

    private void refreshList() {
        // The query is trimmed and lowercased with Locale.ROOT; an empty query keeps every row.
        String q = search == null ? "" : search.getValue().trim().toLowerCase(Locale.ROOT);
        List<SoulListPacket.Row> filtered = new ArrayList<>();
        for (SoulListPacket.Row r : all) {
            if (!q.isEmpty()) {
                // A row matches when the query occurs in either its display name or its id string.
                boolean hit = displayName(r.type()).toLowerCase(Locale.ROOT).contains(q)
                        || r.type().toString().toLowerCase(Locale.ROOT).contains(q);
                if (!hit)
                    continue;
            }
            filtered.add(r);
        }
        if (sortByCount) {
            // Rows sort by count, highest first, with ties ordered by display name. Counts Zombie
            // 5, Cow 5, Pig 2 come out as Cow, Zombie, Pig.
            filtered.sort(Comparator.comparingInt(SoulListPacket.Row::count).reversed()
                    .thenComparing(r -> displayName(r.type())));
        } else {
            filtered.sort(Comparator.comparing(r -> displayName(r.type())));
        }
        shown = filtered;
        // Pulls the page back when a narrower filter shrinks the list. If the view is on page
        // index 2 and 5 rows remain at 8 per page, pages() is 1, so page becomes 0.
        if (page >= pages())
            page = Math.max(0, pages() - 1);
    }

    // ---- widgets -----------------------------------------------------------

    private void rebuild() {
        // This removes every widget, the search box included, which is why it is re-added below.
        this.clearWidgets();
        refreshList();
        int left = left();
        int top = top();

        // Toolbar x offsets from left + PAD: search at 0 (176 wide), sort at 182 (56 wide),
        // ban-all at 242 and allow-all at 274 (28 wide each).
        int toolY = top + TITLE_H + 2;
        search.setX(left + PAD);
        search.setY(toolY);
        this.m_142416_(search);
        this.m_142416_(Button.m_253074_(sortLabel(), b -> toggleSort())
                .m_252987_(left + PAD + 182, toolY, 56, BTN_H).m_253136_());
        this.m_142416_(
                Button.m_253074_(Component.m_237115_("cytavel.panel.ban_all").m_130940_(ChatFormatting.RED),
                        b -> bulk(true)).m_252987_(left + PAD + 242, toolY, 28, BTN_H).m_253136_());
        this.m_142416_(
                Button.m_253074_(Component.m_237115_("cytavel.panel.allow_all").m_130940_(ChatFormatting.AQUA),
                        b -> bulk(false)).m_252987_(left + PAD + 274, toolY, 28, BTN_H).m_253136_());

        // Page arrows sit in the title bar and are added only when a previous or next page exists.
        int pageY = top + 6;
        if (page > 0) {
            this.m_142416_(Button.m_253074_(Component.m_237113_("<"), b -> {
                page--;
                rebuild();
            }).m_252987_(left + PANEL_W - PAD - 44, pageY, 20, BTN_H).m_253136_());
        }
        if (page < pages() - 1) {
            this.m_142416_(Button.m_253074_(Component.m_237113_(">"), b -> {
                page++;
                rebuild();
            }).m_252987_(left + PANEL_W - PAD - 20, pageY, 20, BTN_H).m_253136_());
        }

        int rowY0 = top + TITLE_H + TOOL_H + SUB_H;
        for (int i = 0; i < perPage; i++) {
            // idx is the absolute index into shown; the loop stops early on a partial last page.
            int idx = page * perPage + i;
            if (idx >= shown.size())
                break;
            SoulListPacket.Row row = shown.get(idx);
            int y = rowY0 + i * ROW_H;
            // allow/ban button flush right: name · count · [ALLOWED|BANNED]
            int togX = left + PANEL_W - PAD - BTN_W;
            // Each button captures its own idx, and every toggle rebuilds all buttons, so the
            // index always refers to the current shown list.
            this.m_142416_(
                    Button.m_253074_(toggleLabel(row), b -> toggle(idx)).m_252987_(togX, y + 1, BTN_W, BTN_H).m_253136_());
        }

        // The done button is centred on the screen width, 18 px below the top of the footer, and
        // calls m_7379_.
        int footY = top + panelHeight() - FOOTER_H;
        this.m_142416_(
                Button.m_253074_(Component.m_237115_("cytavel.panel.done"), b -> this.m_7379_())
                        .m_252987_(this.f_96543_ / 2 - 50, footY + 18, 100, BTN_H).m_253136_());

        // Focus returns to the search box after each rebuild, so typing keeps going there.
        this.setFocused(search);
    }

    private Component sortLabel() {
        return Component.m_237115_(sortByCount ? "cytavel.panel.sort.count" : "cytavel.panel.sort.name");
    }

    private void toggleSort() {
        // Switching the sort order restarts at the first page.
        sortByCount = !sortByCount;
        page = 0;
        rebuild();
    }

    private void bulk(boolean banned) {
        // Every row keeps its type and count but takes the new flag; Row values are replaced, not
        // changed in place.
        for (int i = 0; i < all.size(); i++) {
            SoulListPacket.Row r = all.get(i);
            all.set(i, new SoulListPacket.Row(r.type(), r.count(), banned));
        }
        refreshList();
        // The packet carries only the flag, not the list of types.
        ModNetwork.CHANNEL.sendToServer(new BulkSoulBanPacket(banned));
        rebuild();
    }

    private Component toggleLabel(SoulListPacket.Row r) {
        return Component.m_237115_(r.banned() ? "cytavel.panel.banned" : "cytavel.panel.allowed")
                .m_130940_(r.banned() ? ChatFormatting.RED : ChatFormatting.AQUA);
    }

    private void toggle(int shownIndex) {
        // Every entry in all with the same type id is updated, duplicates included, and then the
        // new state is sent with that type.
        SoulListPacket.Row row = shown.get(shownIndex);
        boolean nowBanned = !row.banned();
        for (int i = 0; i < all.size(); i++) {
            SoulListPacket.Row r = all.get(i);
            if (r.type().equals(row.type()))
                all.set(i, new SoulListPacket.Row(r.type(), r.count(), nowBanned));
        }
        shown.set(shownIndex, new SoulListPacket.Row(row.type(), row.count(), nowBanned));
        ModNetwork.CHANNEL.sendToServer(new ToggleSoulBanPacket(row.type(), nowBanned));
        rebuild();
    }

    private String displayName(ResourceLocation id) {
        // Falls back to the id string when the registry lookup returns null.
        EntityType<?> t = ForgeRegistries.ENTITY_TYPES.getValue(id);
        return t == null ? id.toString() : t.getDescription().getString();
    }

    private int totalCount() {
        // Sums counts over all rows, not just the filtered view.
        int sum = 0;
        for (SoulListPacket.Row r : all)
            sum += r.count();
        return sum;
    }

    // ---- render ------------------------------------------------------------

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // m_280273_ is called first, so everything drawn after it paints over it.
        this.m_280273_(g);
        Font font = this.f_96547_;
        int left = left();
        int top = top();
        int right = left + PANEL_W;
        int bottom = top + panelHeight();

        // soft drop shadow + body + double border
        g.m_280509_(left + 4, top + 5, right + 4, bottom + 5, 0x77000000);
        g.m_280509_(left, top, right, bottom, C_BODY);
        // Adds a faint light wash inset 3 px inside the body.
        g.m_280509_(left + 3, top + 3, right - 3, bottom - 3, 0x10FFFFFF);
        // These four one-pixel strips form the outer border.
        g.m_280509_(left, top, right, top + 1, C_BORDER);
        g.m_280509_(left, bottom - 1, right, bottom, C_BORDER);
        g.m_280509_(left, top, left + 1, bottom, C_BORDER);
        g.m_280509_(right - 1, top, right, bottom, C_BORDER);
        // Masking with 0x55FFFFFF keeps the RGB and drops alpha from FF to 55, giving 0x554FC3D9.
        g.m_280509_(left + 4, top + 4, right - 4, top + 5, C_ACCENT & 0x55FFFFFF);
        g.m_280509_(left + 4, bottom - 5, right - 4, bottom - 4, C_ACCENT & 0x55FFFFFF);

        // corner accents (on frame)
        g.m_280509_(left + 2, top + 2, left + 9, top + 3, C_ACCENT);
        // Each corner gets a 7 px horizontal and a 7 px vertical stroke forming an L, inset 2 px
        // from the edge.
        g.m_280509_(left + 2, top + 2, left + 3, top + 9, C_ACCENT);
        g.m_280509_(right - 9, top + 2, right - 2, top + 3, C_ACCENT);
        g.m_280509_(right - 3, top + 2, right - 2, top + 9, C_ACCENT);
        g.m_280509_(left + 2, bottom - 3, left + 9, bottom - 2, C_ACCENT);
        g.m_280509_(left + 2, bottom - 9, left + 3, bottom - 2, C_ACCENT);
        g.m_280509_(right - 9, bottom - 3, right - 2, bottom - 2, C_ACCENT);
        g.m_280509_(right - 3, bottom - 9, right - 2, bottom - 2, C_ACCENT);

        // title bar + accent line
        g.m_280509_(left + 1, top + TITLE_H - 1, right - 1, top + TITLE_H, C_ACCENT);
        g.m_280509_(left + PAD, top + 6, left + PAD + 4, top + 16, C_ACCENT);
        g.m_280430_(font, this.f_96539_, left + PAD + 10, top + 8, C_TEXT);
        // Shows the total soul count and the number of types, right-aligned by measuring the text
        // width.
        Component totals = Component
                .m_237110_("cytavel.panel.summary", String.valueOf(totalCount()), String.valueOf(all.size()));
        g.m_280430_(font, totals, right - PAD - font.m_92852_(totals), top + 18, C_DIM);
        Component pageText = Component.m_237110_("cytavel.panel.page", page + 1, pages());
        // The page text ends 48 px in from the right padding, leaving room for the 20 px arrows at
        // offsets 44 and 20.
        g.m_280430_(font, pageText, left + PANEL_W - PAD - 48 - font.m_92852_(pageText), top + 11, C_DIM);

        // sub-header
        String q = search == null ? "" : search.getValue().trim();
        // Only whether the query is empty matters here, so it is not lowercased; a non-empty query
        // shows the match count.
        Component sub = q.isEmpty()
                ? Component.m_237110_("cytavel.panel.count", all.size(), totalCount())
                : Component.m_237110_("cytavel.panel.matched", shown.size(), all.size());
        g.m_280430_(font, sub, left + PAD, top + TITLE_H + TOOL_H + 4, C_DIM);

        int rowY0 = top + TITLE_H + TOOL_H + SUB_H;
        if (shown.isEmpty())
            g.m_280430_(font, Component.m_237115_("cytavel.panel.empty"), left + PAD, rowY0 + 6, C_DIM);

        SoulListPacket.Row hovered = null;
        // Uses the same index and y arithmetic as rebuild, so the drawn rows line up with their
        // toggle buttons.
        for (int i = 0; i < perPage; i++) {
            int idx = page * perPage + i;
            if (idx >= shown.size())
                break;
            SoulListPacket.Row row = shown.get(idx);
            int y = rowY0 + i * ROW_H;
            int rl = left + PAD - 4;
            int rr = right - PAD + 4;
            // Hover bounds are inclusive and cover the 18 px row background, not the 2 px gap
            // below it.
            boolean hover = mouseX >= rl && mouseX <= rr && mouseY >= y && mouseY <= y + ROW_H - 2;

            // The banned tint goes down first, and the hover tint layers over either base tint.
            g.m_280509_(rl, y, rr, y + ROW_H - 2, row.banned() ? C_ROW_BANNED : C_ROW);
            if (hover)
                g.m_280509_(rl, y, rr, y + ROW_H - 2, C_ROW_HOVER);
            // vertical status bar
            g.m_280509_(rl + 1, y + 4, rl + 4, y + 14, row.banned() ? C_BANNED : C_ACCENT);

            String name = displayName(row.type());
            // A name wider than 238 px is cut to 232 px and given a trailing ellipsis.
            String shownName = font.m_92895_(name) <= nameWidth() ? name
                    : font.m_92834_(name, nameWidth() - 6) + "\u2026";
            int textColor = row.banned() ? C_DIM : C_TEXT;
            g.m_280488_(font, shownName, rl + 10, y + 6, textColor);

            // count sits just left of the ban button
            String countStr = "\u00D7" + row.count();
            int countWidth = font.m_92895_(countStr);
            // The count is right-aligned to end 10 px left of the toggle button's x.
            int countX = right - PAD - BTN_W - 10 - countWidth;
            g.m_280488_(font, countStr, countX, y + 6, C_COUNT);

            // Rows never overlap, so at most one row can match here.
            if (hover)
                hovered = row;
        }

        // footer hint
        g.m_280430_(font, Component.m_237115_("cytavel.panel.hint"), left + PAD, bottom - FOOTER_H + 3, C_DIM);

        // Widgets are drawn after the custom row backgrounds so the buttons sit on top, and the
        // tooltip is drawn last so it covers everything.
        super.m_88315_(g, mouseX, mouseY, partialTick);
        if (hovered != null) {
            // The tooltip has two lines: the display name and the raw id in gray.
            g.renderComponentTooltip(font,
                    List.of(Component.m_237113_(displayName(hovered.type())),
                            Component.m_237113_(ChatFormatting.GRAY + hovered.type().toString())),
                    mouseX, mouseY);
        }
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
