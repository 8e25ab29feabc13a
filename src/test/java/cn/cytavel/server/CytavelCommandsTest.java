/*
 * Runs the /cytavel rule and mastery commands on a Host and matches their text. It covers the
 * two-slot limit, the wear and unwear replies, the fused effect that follows the worn pair, and
 * the mastery tiers.
 */
package cn.cytavel.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.cytavel.cap.ModCapabilities;

import org.junit.jupiter.api.Test;

import standin.Host;

/** J8 /cytavel rule 报告与装卸；J9 /cytavel mastery 查看与设置。 */
class CytavelCommandsTest {

    @Test
    void j8_ruleReportWearUnwearAndRefusals() {
        Host h = new Host();
        // Learning three rules fills both slots with su and yan and leaves zhi learned but unworn,
        // as the report shows.
        for (String id : new String[] {"rule_su", "rule_yan", "rule_zhi"}) {
            h.run("/cjz learn " + id);
            h.run("use");
        }
        String report = h.run("/cytavel rule");
        assertTrue(report.contains("【熔律进度】已熔成的复合 0/3"), report);
        assertTrue(report.contains("【已装】速（迅疾）") && report.contains("【未装】滞（迟滞）")
                && report.contains("【未解锁】钉（方块）"), report);
        assertTrue(report.contains("【融合生效】「炽」"), report);
        // 两个槽位都满：第三条装不上
        assertTrue(h.run("/cytavel rule on rule_zhi").contains("[fail] 装不上：没解锁，或者槽位满了（当前 2/2）"));
        assertTrue(h.run("/cytavel rule off rule_su").contains("已卸下：「速」（当前 1/2）"));
        assertTrue(h.run("/cytavel rule off rule_su").contains("[fail] 它本来就没装着"));
        assertTrue(h.run("/cytavel rule on rule_zhi").contains("已装上：「滞」（当前 2/2）"));
        // With su swapped for zhi, the fusion changes from 炽 to 烬.
        assertTrue(h.run("/cytavel rule").contains("【融合生效】「烬」"));
        assertTrue(h.run("/cytavel rule on rule_nope").contains("[fail] 没有这条规则：rule_nope"));
    }

    @Test
    void j9_masteryReportSetAndMax() {
        Host h = new Host();
        assertTrue(h.run("/cytavel mastery").contains("熟练度 0/100 次 · 1/6 阶 · 生命+10%"));
        assertTrue(h.run("/cytavel mastery set 5").contains("熟练度设为 5 次 · 2/6 阶 · 生命+20% 伤害+5%"));
        // A cooldown is set first so the max command can be seen to clear it to 0.
        ModCapabilities.get(h.dev).setCooldownUntil(99_999L);
        String max = h.run("/cytavel mastery max");
        assertTrue(max.contains("熟练度拉满 · 6/6 阶 · 生命+100% 伤害+40% 护甲+6 护甲韧性+1 击退抗性+0.1 移速+5% 攻速+10%"), max);
        // max sets the stored use count to 100.
        assertEquals(100, ModCapabilities.get(h.dev).getMasteryUses());
        assertEquals(0L, ModCapabilities.get(h.dev).getCooldownUntil());
    }
}
