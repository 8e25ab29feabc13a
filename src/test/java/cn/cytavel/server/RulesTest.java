/*
 * Exercises the rules in play through a Host, driven only by text commands and asserting on the
 * text they print. Rules are added with the learn helper and removed or switched on with /cytavel
 * rule off and on. The tests read attributes from status, break speed from mine and landing
 * results from fall, and move the player with dim, tp and relog. Between changing rules and
 * checking, each test runs tick, and the asserts look at what is present after those ticks.
 */
package cn.cytavel.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.cytavel.cap.ModCapabilities;
import cn.cytavel.cap.RuleAbility;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

import standin.Host;

/** J13 规则在游戏里：单规则效果、融合、复合 → 律 → 终律的熔成、禁律之地。 */
class RulesTest {

    /**
     * Runs the learn command and then use once per id, in the given order, and joins the use
     * outputs so a caller can search for a forge message caused by any of them.
     */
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
        // While rule_sheng is worn, status shows max_health at 24.00; after removal the next
        // assertion expects no max_health entry at all, not the base value.
        assertTrue(h.run("status").contains("max_health=24.00"));
        h.run("/cytavel rule off rule_sheng");  // 卸下最后一条规则：生命上限也跟着回去
        h.run("tick 10");
        assertFalse(h.run("status").contains("max_health"));
        // 1.0 is the unmodified break speed; with rule_su worn it reads 1.3.
        assertEquals("break speed 1.0", h.run("mine").trim());
        learn(h, "rule_su");
        assertEquals("break speed 1.3", h.run("mine").trim());
        h.dev.m_7292_(new MobEffectInstance(MobEffects.f_19614_, 400, 0, false, true));
        h.run("tick 100");
        // The effect started at 400 ticks, so after 100 ticks a normal countdown leaves 300;
        // anything below that shows it ran down faster.
        assertTrue(h.dev.m_21124_(MobEffects.f_19614_).m_19557_() < 300);  // 速：负面效果流逝更快
        // In the_end, ticking prints the message quoted below and break speed falls back to 1.0;
        // returning to the overworld restores 1.3 without learning the rule again.
        h.run("dim minecraft:the_end");
        assertTrue(h.run("tick 10").contains("禁律之地 —— 规则在这里失效了"));
        assertEquals("break speed 1.0", h.run("mine").trim());
        h.run("dim minecraft:overworld");
        assertEquals("break speed 1.3", h.run("mine").trim());
        // 焰·重、重·定的落地在禁律之地也失效
        h.run("/cytavel rule off rule_su");
        learn(h, "rule_yan", "rule_zhong");
        // With rule_yan and rule_zhong worn together, a 10-block fall is harmless; the same fall
        // in the_end reports damage.
        assertEquals("landed unhurt", h.run("fall 10").trim());
        h.run("dim minecraft:the_end");
        h.run("tick 10");
        assertTrue(h.run("fall 10").startsWith("landed: "));
        h.run("/cytavel rule off rule_yan");
        // rule_zhong stays worn, so rule_ding now pairs with it; the player is still in the_end,
        // so this fall must still land hurt.
        learn(h, "rule_ding");
        h.run("tick 20");
        assertTrue(h.run("fall 10").startsWith("landed: "));
    }

    @Test
    void j13_fusionQianSpeedsSneaking() {
        Host h = new Host();
        learn(h, "rule_su", "rule_mo");
        h.run("tick 10");
        // 0.11 is roughly the 0.10 base plus 10%; sneaking lifts it to 0.15 only because rule_su
        // and rule_mo are both worn.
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
        // The three rules read so far do not forge rule_c_fengyu; reading rule_su next does, and
        // that call's output carries the forge message.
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
        // After these four, all twelve single ids used in this test have been read, and the
        // final-law message must appear in their combined output.
        assertTrue(learn(h, "rule_yan", "rule_ding", "rule_zhong", "rule_xi").contains("「终律」熔出来了"));
        assertTrue(r.isUnlocked("rule_zhonglv"));
    }

    @Test
    void j13_whatRulesLeaveOnOthersIsTakenBack() {
        Host h = new Host();
        Level world = h.dev.m_9236_();
        learn(h, "rule_mo", "rule_ting");
        String z = CombatAbilitiesTest.spawn(h, "zombie 12 64 0");
        ((Mob) h.living(z)).m_6710_(h.dev);                                   // 盯上 Dev、朝它走来
        h.run("tick 10");
        assertTrue(h.dev.m_20067_() && h.living(z).m_20067_());               // 默·停：自己与周围都静音
        h.run("/cytavel rule off rule_ting");
        learn(h, "rule_zhi");
        h.run("tick 10");
        assertFalse(h.living(z).m_20067_());                                  // 融合拆了：僵尸又出声
        String near = h.run("status " + z);
        assertTrue(near.contains("movement_speed") && near.contains("glowing"));  // 滞减速、默照出动静
        h.run("tp 100 64 0");
        h.run("tick 40");
        String away = h.run("status " + z);
        assertFalse(away.contains("movement_speed") || away.contains("glowing"));  // 走远了：都不留
        h.run("/cytavel rule off rule_zhi");
        learn(h, "rule_yan");
        h.run("tick 10");
        // The position is captured once so that every later check looks at the same block, even
        // after relog and more ticks.
        BlockPos at = h.dev.m_20183_();
        assertTrue(world.m_8055_(at).m_60713_(Blocks.f_152480_));             // 照（焰·默）：脚下放光源
        h.run("relog");
        assertFalse(world.m_8055_(at).m_60713_(Blocks.f_152480_));            // 下线：撤走
        // Ticking while rule_yan is still worn comes before removing it, so the next absence check
        // covers the fusion ending, not only the relog.
        h.run("tick 10");
        h.run("/cytavel rule off rule_yan");
        h.run("tick 10");
        assertFalse(world.m_8055_(at).m_60713_(Blocks.f_152480_));            // 融合拆了：撤走
        assertTrue(h.dev.m_20067_());                                         // 默还装着：仍静音
        h.run("/cytavel rule off rule_mo");
        h.run("tick 10");
        assertFalse(h.dev.m_20067_());                                        // 卸下默：不再静音
    }

    @Test
    void j13_compositeDebuffsEndWhenFoesLeaveOrTheCompositeIsOff() {
        Host h = new Host();
        String z = CombatAbilitiesTest.spawn(h, "zombie 6 64 0");
        // Reading these eight unlocks the three composites switched on below; the zombie at 6 64 0
        // is close enough for them to reach it.
        learn(h, "rule_zhong", "rule_ding", "rule_sheng", "rule_su", "rule_zhi", "rule_mo", "rule_ting", "rule_xi");
        h.run("/cytavel rule off rule_zhong");
        h.run("/cytavel rule off rule_ding");
        h.run("/cytavel rule on rule_c_shanyue");
        h.run("tick 10");
        assertTrue(h.run("status").contains("knockback_resistance=1.00"));    // 山岳：免疫击退
        h.run("/cytavel rule off rule_c_shanyue");
        h.run("/cytavel rule on rule_c_youyu");
        h.run("tick 10");
        // Swapping rule_c_shanyue for rule_c_youyu must take the knockback resistance away at
        // once.
        assertFalse(h.run("status").contains("knockback_resistance"));
        assertTrue(h.run("status " + z).contains("follow_range"));            // 幽域：敌人追踪范围缩短
        h.run("tp 100 64 0");
        h.run("tick 10");
        assertFalse(h.run("status " + z).contains("follow_range"));           // 离开范围即撤下
        h.run("/cytavel rule off rule_c_youyu");
        h.run("/cytavel rule on rule_c_wuhen");
        // Teleporting back to 0 64 0 brings the zombie within reach again before rule_c_wuhen is
        // tested.
        h.run("tp 0 64 0");
        h.run("tick 10");
        assertTrue(h.run("status " + z).contains("follow_range"));            // 无痕同样缩短
        h.run("/cytavel rule off rule_c_wuhen");
        h.run("tick 10");
        assertFalse(h.run("status " + z).contains("follow_range"));           // 卸下复合即撤下
    }

    @Test
    void j13_cooldownsAndThawsRunOnTheWorldClockAcrossARelog() {
        Host h = new Host();
        // At 60 blocks out, the zombie stays out of reach until the teleport to 58 64 0 puts the
        // player 2 blocks from it.
        String z = CombatAbilitiesTest.spawn(h, "zombie 60 64 0");
        learn(h, "rule_su", "rule_ting");
        h.run("tick 300");
        h.run("hurt 1");                                                      // 停：冻结，冷却 10 秒
        h.run("relog");                                                       // 重登：玩家的 tick 计数归零
        // The freeze started after 300 ticks, and relog restarts the player's counter; 400 more
        // world ticks are well past the 10-second (200-tick) cooldown only when it is measured on
        // the world clock.
        h.run("tick 400");
        h.run("hurt 1");
        h.run("tick 10");
        // 0.14 is the speed from a fresh freeze, showing that the second hurt was not blocked by a
        // cooldown read against the reset counter.
        assertTrue(h.run("status").contains("movement_speed=0.14"));          // 冷却早过：再次冻结（速·停加速）
        learn(h, "rule_chao", "rule_zhi", "rule_yun");
        h.run("/cytavel rule off rule_su");
        h.run("/cytavel rule off rule_ting");
        h.run("/cytavel rule on rule_c_shuangtian");
        h.run("tp 58 64 0");
        h.run("tick 80");                                                     // 约 50 刻时冰封，冻 60 刻
        assertTrue(h.run("status " + z).contains("movement_speed=0.00"));     // 比重登后的玩家“年长”的僵尸：挨了寒气也冻满时长
    }
}
