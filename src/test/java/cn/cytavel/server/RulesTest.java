package cn.cytavel.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.cytavel.cap.ModCapabilities;
import cn.cytavel.cap.RuleAbility;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import org.junit.jupiter.api.Test;

import standin.Host;

/** J13 规则在游戏里：单规则效果、融合、复合 → 律 → 终律的熔成、禁律之地。 */
class RulesTest {

    private static String learn(Host h, String... ids) {
        StringBuilder out = new StringBuilder();
        for (String id : ids) {
            h.run("/cjz learn " + id);
            out.append(h.run("use"));
        }
        return out.toString();
    }

    @Test
    void j13_baseRulesWorkAndLawlessDimensionSwitchesThemOff() {
        Host h = new Host();
        learn(h, "rule_sheng");
        h.run("tick 10");
        assertTrue(h.run("status").contains("max_health=24.00"));
        h.run("/cytavel rule off rule_sheng");  // 卸下最后一条规则：生命上限也跟着回去
        h.run("tick 10");
        assertFalse(h.run("status").contains("max_health"));
        assertEquals("break speed 1.0", h.run("mine").trim());
        learn(h, "rule_su");
        assertEquals("break speed 1.3", h.run("mine").trim());
        h.dev.m_7292_(new MobEffectInstance(MobEffects.f_19614_, 400, 0, false, true));
        h.run("tick 100");
        assertTrue(h.dev.m_21124_(MobEffects.f_19614_).m_19557_() < 300);  // 速：负面效果流逝更快
        h.run("dim minecraft:the_end");
        assertTrue(h.run("tick 10").contains("禁律之地 —— 规则在这里失效了"));
        assertEquals("break speed 1.0", h.run("mine").trim());
        h.run("dim minecraft:overworld");
        assertEquals("break speed 1.3", h.run("mine").trim());
        // 焰·重、重·定的落地在禁律之地也失效
        h.run("/cytavel rule off rule_su");
        learn(h, "rule_yan", "rule_zhong");
        assertEquals("landed unhurt", h.run("fall 10").trim());
        h.run("dim minecraft:the_end");
        h.run("tick 10");
        assertTrue(h.run("fall 10").startsWith("landed: "));
        h.run("/cytavel rule off rule_yan");
        learn(h, "rule_ding");
        h.run("tick 20");
        assertTrue(h.run("fall 10").startsWith("landed: "));
    }

    @Test
    void j13_fusionQianSpeedsSneaking() {
        Host h = new Host();
        learn(h, "rule_su", "rule_mo");
        h.run("tick 10");
        assertTrue(h.run("status").contains("movement_speed=0.11"));  // 速：+10%
        h.run("sneak on");
        h.run("tick 10");
        assertTrue(h.run("status").contains("movement_speed=0.15"));  // 潜（速·默）：潜行再加
    }

    @Test
    void j13_compositesForgeThenLawThenFinalLaw() {
        Host h = new Host();
        RuleAbility r = ModCapabilities.rules(h.dev);
        learn(h, "rule_chao", "rule_yun", "rule_luck");
        assertFalse(r.isUnlocked("rule_c_fengyu"));
        assertTrue(learn(h, "rule_su").contains("复合规则「风雨」熔成了"));
        assertTrue(r.isUnlocked("rule_c_fengyu"));
        // 霜天、幽域熔成 ⇒ 三条复合 ⇒ 律
        learn(h, "rule_zhi", "rule_ting", "rule_mo", "rule_sheng");
        assertTrue(r.isUnlocked("rule_c_shuangtian") && r.isUnlocked("rule_c_youyu") && r.isUnlocked("rule_lu"));
        assertFalse(r.isUnlocked("rule_zhonglv"));
        // 熔出律时已授予 all_rules 成就：再授予一次不算新得
        var adv = h.server.m_129889_().m_136041_(new ResourceLocation("canjuanzhi", "all_rules"));
        assertFalse(h.dev.m_8960_().m_135988_(adv, "impossible"));
        assertTrue(learn(h, "rule_yan", "rule_ding", "rule_zhong", "rule_xi").contains("「终律」熔出来了"));
        assertTrue(r.isUnlocked("rule_zhonglv"));
    }
}
