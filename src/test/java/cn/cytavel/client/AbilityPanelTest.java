/*
 * Drives the client ability panel through Host commands and reads the "screen" text dump to find
 * labels and their coordinates. The tests cover stats-line spacing after scrolling, search, the
 * on/off pill for an ability and for a rule, the panel height following its row count, and which
 * screen a row opens.
 */
package cn.cytavel.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.cytavel.cap.ModCapabilities;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import org.junit.jupiter.api.Test;
import standin.Host;

/** J4 能力面板：' 键开面板；开关药丸切替死 / 装卸规则，列表刷新回来；点行开详情，冥泽的行开灵魂面板。 */
class AbilityPanelTest {

    /** 新服务器，客户端关掉上一个测试留下的界面。 */
    private static Host host() {
        Minecraft.m_91087_().m_91152_(null);
        return new Host();
    }

    private static Screen screen() {
        return Minecraft.m_91087_().f_91080_;
    }

    /** 点屏幕上以 label 开头的那段文字（行名、开关字样、页签都画成文字，按坐标点）。 */
    private static void clickText(Host h, String label) {
        // Screen lines look like text x,y "label…. The label is quoted so any regex characters are
        // taken literally, and the first match wins. The click lands one pixel right of and two
        // below the text origin, inside the glyphs.
        Matcher m = Pattern.compile("text (\\d+),(\\d+) \"" + Pattern.quote(label)).matcher(h.run("screen"));
        assertTrue(m.find(), label);
        h.run("click " + (Integer.parseInt(m.group(1)) + 1) + " " + (Integer.parseInt(m.group(2)) + 2));
    }

    /** 以 label 开头的文字的 y。 */
    private static int textY(String shown, String label) {
        // Uses the same dump format as clickText and returns the y of the first text starting with
        // the label. It fails the test if there is none.
        Matcher m = Pattern.compile("text \\d+,(\\d+) \"" + Pattern.quote(label)).matcher(shown);
        assertTrue(m.find(), label);
        return Integer.parseInt(m.group(1));
    }

    @Test
    void j4_pillTurnsTishenOffAndRowOpensDetail() {
        Host h = host();
        h.run("/canjuanzhi learn tishen");
        h.run("use 0");
        h.run("key ability");
        // 统计行在列表区之下：滚动后行文字不压到它上面
        h.run("scroll -0.5");
        String full = h.run("screen");
        int statsY = textY(full, "已习得");
        Matcher t = Pattern.compile("text \\d+,(\\d+) \"(.*)\"").matcher(full);
        while (t.find()) {
            int y = Integer.parseInt(t.group(1));
            // Any other text whose y lies between 3 above and 8 below the stats line would overlap
            // it. Only the stats text itself may sit in that band.
            assertFalse(y >= statsY - 3 && y < statsY + 9 && !t.group(2).startsWith("已习得"), t.group(2));
        }
        // The trailing space keeps the match on the tab label rather than on other text that
        // merely starts with 能力.
        clickText(h, "能力 ");             // 能力页签
        h.run("type 替死");                // 搜索到只剩一行
        String one = h.run("screen");
        assertTrue(one.contains("\"开\""));
        // 面板随行数缩短：搜索框与完成按钮跟着它
        assertEquals(textY(one, "残卷志") + 28, Integer.parseInt(one.replaceAll("(?s).*edit box \"替死\" at \\d+,(\\d+).*", "$1")));
        // With the search down to one row, the first 开 is that row's pill.
        clickText(h, "开");
        assertFalse(ModCapabilities.substitute(h.dev).isEnabled());
        // After the toggle the panel is rebuilt from the server's reply. The search is typed again
        // before checking that the pill now reads 关.
        assertInstanceOf(AbilityPanelScreen.class, screen());   // 刷新回来的新列表
        h.run("type 替死");
        assertTrue(h.run("screen").contains("\"关\""));
        clickText(h, "替死");
        assertTrue(h.run("screen").startsWith("screen AbilityDetailScreen \"替死\""));
    }

    @Test
    void j4_rulePillUnwearsAndCytavelRowOpensSoulPanelOnlyOnceLearned() {
        Host h = host();
        h.run("/canjuanzhi learn rule_chao");
        h.run("use 0");
        h.run("key ability");
        clickText(h, "规则 ");
        clickText(h, "开");                // 潮是规则页第一行
        assertFalse(ModCapabilities.rules(h.dev).isActive("rule_chao"));
        assertTrue(h.run("screen").contains("\"关\""));
        // 冥泽未习得：本地详情；习得后：向服务端要灵魂面板
        clickText(h, "能力 ");
        h.run("type 冥泽");
        clickText(h, "冥泽");
        // Before 冥泽 is learned, its row opens the local detail screen.
        assertInstanceOf(AbilityDetailScreen.class, screen());
        h.run("/canjuanzhi learn cytavel");
        h.run("use 0");
        h.run("/cytavel mastery set 30");
        // Closing and reopening the panel makes it show the newly learned ability and the mastery
        // count just set.
        h.run("esc");
        h.run("key ability");
        h.run("type 冥泽");
        assertTrue(h.run("screen").contains("熟练度 30 次 · 4/6 阶"));  // 阶数按档数算
        clickText(h, "冥泽");
        assertInstanceOf(SoulPanelScreen.class, screen());
    }
}
