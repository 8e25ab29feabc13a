/*
 * Exercises the /canjuanzhi debug commands and their /cjz alias. Replies are compared with the
 * text each translation key resolves to through tr, and inventory and entity dump lines are
 * counted to check which items were handed out.
 */
package cn.cytavel.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.cytavel.cap.ModCapabilities;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import org.junit.jupiter.api.Test;
import standin.Host;

/** J10 /canjuanzhi（/cjz）give / learn / tier / tiers / unlockall 与拒绝的情形。 */
class DebugCommandsTest {

    private static String tr(String key, Object... args) {
        // Resolves a translation key with its arguments into the final string, the same text the
        // command reply carries.
        return Component.m_237110_(key, args).getString();
    }

    private static long lines(String out, String part) {
        return out.lines().filter(l -> l.contains(part)).count();
    }

    @Test
    void j10_giveLearnTierTiersAndUnlockall() {
        Host h = new Host();
        assertTrue(h.run("/canjuanzhi give shihun 2").contains(tr("canjuanzhi.debug.give", "shihun")));
        assertEquals(2, lines(h.run("inv"), "ability_scroll {ability:\"shihun\"}"));
        // 别名 /cjz 走同一棵命令树
        assertTrue(h.run("/cjz learn keen").contains(tr("canjuanzhi.debug.learn", "keen")));
        h.run("use 2");
        // Tier 2 for keen is 60 uses, both in the reply and in the stored count.
        assertTrue(h.run("/canjuanzhi tier keen 2").contains(tr("canjuanzhi.debug.tier_ok", "keen", "2", "60")));
        assertEquals(60, ModCapabilities.keen(h.dev).getCount());
        assertTrue(h.run("/canjuanzhi tiers").contains("锋  60/150  40%"));
        // 背包装不下的掉在脚下
        String out = h.run("/cjz unlockall");
        int all = AbilityRegistry.allIds().size();
        assertTrue(out.contains(tr("canjuanzhi.debug.unlock_all", String.valueOf(all))));
        // unlockall hands out one scroll per registered ability while the two shihun scrolls are
        // still held, so inventory scrolls plus dropped item entities must add up to all + 2.
        assertEquals(all + 2, lines(h.run("inv"), "ability_scroll") + lines(h.run("entities"), "minecraft:item"));
    }

    @Test
    void j10_unknownIdLowerStepAndNonOpAreRefused() {
        Host h = new Host();
        assertTrue(h.run("/cjz give nonsense").contains(tr("canjuanzhi.debug.unknown", "nonsense")));
        // A refused give leaves the inventory empty, so the dump prints nothing.
        assertEquals("", h.run("inv"));
        assertTrue(h.run("/canjuanzhi tier nonsense 2").contains(tr("canjuanzhi.debug.no_tier", "nonsense")));
        h.run("/canjuanzhi tier keen 3");
        // 只升不降
        assertTrue(h.run("/canjuanzhi tier keen 1").contains(tr("canjuanzhi.debug.tier_skip", "keen", "1", "20")));
        // The count stays 150 after the lower tier 1 request.
        assertEquals(150, ModCapabilities.keen(h.dev).getCount());
        // A source at permission level 0 cannot run tiers, so dispatch throws a syntax exception.
        assertThrows(CommandSyntaxException.class,
                () -> h.dispatcher.execute("canjuanzhi tiers", new CommandSourceStack(h.dev, 0)));
    }
}
