/*
 * Drives a Host through text commands to build up player state: abilities, a tier, a mastery
 * count, a captured soul, a soul ban and three worn rules. It then relogs and respawns, and checks
 * that all of that state is still on h.dev.
 */
package cn.cytavel.cap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import org.junit.jupiter.api.Test;

import standin.Host;

/** J14 重登与死亡重生（PlayerEvent.Clone）后玩家数据都还在。 */
class PlayerDataTest {

    @Test
    void j14_relogAndRespawnKeepAbilitiesCountsSoulsBansAndRules() {
        Host h = new Host();
        h.run("/cjz learn ironlaw");
        h.run("use");
        h.run("tick 10");  // 熔律：采样刻多给一个规则槽
        // The worn rules are learned in this order, and after relog and respawn getActive() must
        // return them in the same order.
        for (String id : new String[] {"cytavel", "tough", "rule_su", "rule_mo", "rule_zhi"}) {
            h.run("/cjz learn " + id);
            h.run("use");
        }
        h.run("/cjz tier tough 2");
        h.run("/cytavel mastery set 7");
        // Pulls the digits that follow "id " out of the spawn output. (?s) lets .* cross line
        // breaks.
        String id = h.run("spawn zombie 2 64 0").replaceAll("(?s).*id (\\d+).*", "$1");
        h.run("attack " + id + " 30");
        h.run("key panel");
        h.run("click 4");  // 禁掉僵尸
        h.run("esc");
        h.run("relog");
        h.run("respawn");
        DomainAbility d = ModCapabilities.get(h.dev);
        assertTrue(d.isUnlocked());
        assertEquals(7, d.getMasteryUses());
        assertEquals(1, d.getSouls().size());
        assertTrue(d.isBanned(new ResourceLocation("minecraft", "zombie")));
        assertTrue(ModCapabilities.tough(h.dev).isUnlocked());
        assertEquals(30, ModCapabilities.tough(h.dev).getCount());
        assertEquals(List.of("rule_su", "rule_mo", "rule_zhi"), ModCapabilities.rules(h.dev).getActive());
    }
}
