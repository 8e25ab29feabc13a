/*
 * Asks the Host for loot table dumps and counts the scroll entries in the added pool. A configured
 * chest gets one pool of 57 weighted scroll entries, a chest named in per-ability lists gets
 * fewer, and an unlisted table gets none.
 */
package cn.cytavel.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import standin.Host;

/** J11 配置里的宝箱表挂上 ability_scroll 池，按能力加权；单个能力的表清单再收窄。 */
class LootInjectorTest {

    private static long entries(String out) {
        // Entry lines in the dump start with two spaces and the scroll item prefix; pool and
        // header lines do not.
        return out.lines().filter(l -> l.startsWith("  canjuanzhi:scroll_")).count();
    }

    @Test
    void j11_configuredChestGetsOneWeightedScrollPool() {
        Host h = new Host();
        String out = h.run("loot minecraft:chests/ancient_city");
        assertTrue(out.contains("1 added pools"));
        assertTrue(out.contains("pool ability_scroll rolls 1.0 chance 0.15"));
        assertEquals(57, entries(out));
        assertTrue(out.contains("canjuanzhi:scroll_cytavel weight 3"));
        // SCROLL_LOOT_WEIGHTS 覆盖注册时的权重
        assertTrue(out.contains("canjuanzhi:scroll_rewind weight 1"));
    }

    @Test
    void j11_perAbilityTablesNarrowAndUnlistedTablesGetNone() {
        Host h = new Host();
        String igloo = h.run("loot minecraft:chests/igloo_chest");
        assertTrue(igloo.contains("canjuanzhi:scroll_keen weight"));
        assertFalse(igloo.contains("scroll_buxiu"));
        assertFalse(igloo.contains("scroll_rewind"));
        // Eleven abilities leave this table out through their own lists.
        assertEquals(57 - 11, entries(igloo));
        assertTrue(h.run("loot minecraft:chests/village/village_weaponsmith").contains("0 added pools"));
    }
}
