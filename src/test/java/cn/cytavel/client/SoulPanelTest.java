/*
 * Drives kills through a Host and checks the soul pool and the soul panel opened with the panel
 * key. Souls are only collected after 冥泽 is awakened, and the per-type cap comes from config. The
 * panel can ban and free single types or all of them, filter by search, sort by name and page its
 * rows.
 */
package cn.cytavel.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.cytavel.ModConfig;
import cn.cytavel.cap.DomainAbility;
import cn.cytavel.cap.ModCapabilities;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import org.junit.jupiter.api.Test;
import standin.Host;

/** J5 灵魂：击杀入池（需已觉醒冥泽，同种有上限）；M 键开灵魂面板，禁 / 放单种或全部，服务端改禁止名单并回新列表。 */
class SoulPanelTest {

    private static final ResourceLocation ZOMBIE = new ResourceLocation("minecraft", "zombie");
    private static final ResourceLocation COW = new ResourceLocation("minecraft", "cow");

    /**
     * Starts each test with no screen open and a fresh Host whose player has learned 冥泽.
     */
    private static Host awakened() {
        Minecraft.m_91087_().m_91152_(null);
        Host h = new Host();
        h.run("/canjuanzhi learn cytavel");
        h.run("use 0");
        return h;
    }

    private static void kill(Host h, String type) {
        // The spaces around the id keep the match on the spawned entity's id. Attacking for 100
        // must report " dead", so a kill that fails stops the test right there.
        Matcher m = Pattern.compile(" id (\\d+) ").matcher(h.run("spawn " + type));
        assertTrue(m.find());
        assertTrue(h.run("attack " + m.group(1) + " 100").contains(" dead"));
    }

    @Test
    void j5_killsFillPoolAndPanelBansOneThenAll() {
        Host h = awakened();
        kill(h, "zombie");
        kill(h, "zombie");
        kill(h, "cow");
        h.run("key panel");
        String s = h.run("screen");
        assertTrue(s.contains("\"Zombie\"") && s.contains("\"×2\"") && s.contains("\"Cow\""), s);
        DomainAbility d = ModCapabilities.get(h.dev);
        h.run("click 4");                  // 第一行（僵尸，按数量排在前）的禁 / 放按钮
        assertTrue(d.isBanned(ZOMBIE) && !d.isBanned(COW));
        // After the ban, the reply list is drawn again, and button 4 on the first row now shows
        // 禁止召唤.
        assertTrue(h.run("screen").contains("[4] button \"禁止召唤\""));   // 回来的新列表
        h.run("click 2");                  // 全禁
        assertTrue(d.isBanned(COW));
        h.run("click 3");                  // 全放
        assertFalse(d.isBanned(ZOMBIE) || d.isBanned(COW));
        // 搜索与排序只在面板里
        h.run("type co");
        // The screen is read only after a tick has run, once the typed filter "co" has taken
        // effect.
        h.run("tick");
        s = h.run("screen");
        assertTrue(s.contains("\"Cow\"") && !s.contains("\"Zombie\""), s);
    }

    @Test
    void j5_noSoulsBeforeAwakeningAndPerTypeCapFromConfig() {
        Minecraft.m_91087_().m_91152_(null);
        Host h = new Host();
        // This zombie dies before 冥泽 is learned, so the pool stays empty.
        kill(h, "zombie");
        h.run("/canjuanzhi learn cytavel");
        h.run("use 0");
        assertTrue(ModCapabilities.get(h.dev).getSouls().isEmpty());
        int cap = ModConfig.PER_TYPE_SOUL_CAP.get();
        // Runs cap + 1 zombie kills, since i goes from 0 to cap inclusive, so the per-type cap
        // drops one. Adding the pig gives cap + 1 souls: with a cap of 3 that is 3 zombies plus 1
        // pig, 4 in all.
        for (int i = 0; i <= cap; i++) {
            kill(h, "zombie");
        }
        kill(h, "pig");
        assertEquals(cap + 1, ModCapabilities.get(h.dev).getSouls().size());
    }

    @Test
    void j5_panelSortsByNameAndPages() {
        Host h = awakened();
        for (String t : new String[] {"pig", "zombie", "zombie", "skeleton", "cow"}) {
            kill(h, t);
        }
        Minecraft.m_91087_().guiHeight = 200;   // 窗口矮：每页 3 行
        try {
            h.run("key panel");
            h.run("click 1");              // 按名称
            String s = h.run("screen");
            assertTrue(s.indexOf("\"Cow\"") < s.indexOf("\"Pig\"") && s.indexOf("\"Pig\"") < s.indexOf("\"Skeleton\""), s);
            // Five kills of four types give four rows. At three rows per page that makes two
            // pages, and Zombie sorts last by name, onto page 2.
            assertTrue(s.contains("第 1/2 页") && !s.contains("\"Zombie\""), s);
            h.run("click 4");              // ">"
            s = h.run("screen");
            assertTrue(s.contains("第 2/2 页") && s.contains("\"Zombie\""), s);
        } finally {
            // Restored in finally so later tests see a height of 240 even if an assertion above
            // fails.
            Minecraft.m_91087_().guiHeight = 240;
        }
    }
}
