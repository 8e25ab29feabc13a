/*
 * Tests the second group of combat abilities by running one event on a fresh Host before learning,
 * then again on a newly spawned mob after learning, so the gap in health or attributes is the
 * ability's effect. It reuses the learn, spawn and join helpers from CombatAbilitiesTest. The tick
 * commands between hits space them past the victim's hurt cooldown. Several tests respawn, relog
 * or add a second player to check that timers do not depend on one player's tick count or
 * dimension.
 */
package cn.cytavel.server;

import static cn.cytavel.server.CombatAbilitiesTest.join;
import static cn.cytavel.server.CombatAbilitiesTest.learn;
import static cn.cytavel.server.CombatAbilitiesTest.spawn;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.cytavel.cap.ModCapabilities;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import org.junit.jupiter.api.Test;
import standin.Host;

/** J12 战斗术式（后半）：贯、棘、弑与五组通用/史诗/魔典/传奇/神话术式 —— 每组挑一两条，与未习得时的同一事件对比。 */
class CombatAbilities2Test {

    @Test
    void j12_guanArrowPiercesWithSpeedDamage() {
        Host h = new Host();
        String a = spawn(h, "pig");
        assertTrue(h.run("shoot " + a + " 2").startsWith("shot"));           // 未习得：照常命中
        assertEquals(8f, h.living(a).m_21223_(), 1e-3);
        learn(h, "guan");
        String b = spawn(h, "pig 0 64 3");
        // c stands in line three blocks past b, so an arrow that goes through b can carry on into
        // it.
        String c = spawn(h, "pig 0 64 6");
        assertTrue(h.run("shoot " + b + " 2").contains("the arrow passes")); // 穿过去
        assertEquals(4f, h.living(b).m_21223_(), 1e-3);                        // 箭速 3 × 2 = 6
        assertEquals(5.2f, h.living(c).m_21223_(), 1e-3);                      // 飞向身后那只再穿：6 × 80%
        assertEquals(1, ModCapabilities.guan(h.dev).getCount());              // 第二只起算贯穿
    }

    @Test
    void j12_jiReflectsAndPoisonsTheAttacker() {
        Host h = new Host();
        String pig = spawn(h, "pig");
        h.run("hurt 5 " + pig);
        assertEquals(10f, h.living(pig).m_21223_(), 1e-3);                    // 未习得：不反弹
        h.run("tick 20");
        learn(h, "ji");
        assertTrue(h.run("hurt 5 " + pig).contains("棘 —— 反弹 1 点伤害"));  // 5 × 20%
        assertEquals(9f, h.living(pig).m_21223_(), 1e-3);
        assertNotNull(h.living(pig).m_21124_(MobEffects.f_19614_));            // 中毒
        assertNull(h.dev.m_21124_(MobEffects.f_19614_));
        // This gap lets the player's hurt cooldown pass, so the magic hit really lands and the
        // unchanged 9 shows that nothing was reflected rather than that no damage was dealt.
        h.run("tick 20");
        h.run("hurt 5 magic");                                               // 无直接攻击者：不反弹
        assertEquals(9f, h.living(pig).m_21223_(), 1e-3);
    }

    @Test
    void j12_shiAddsDamageByMaxHealthAndArmor() {
        Host h = new Host();
        String a = spawn(h, "zombie");
        h.run("attack " + a + " 10");
        assertEquals(10f, h.living(a).m_21223_(), 1e-3);
        learn(h, "shi");
        String b = spawn(h, "zombie 0 64 3");
        h.run("attack " + b + " 10");                                        // 10 × (20/100 × 15%) + 2 护甲 × 0.02
        // 0.3 from max health plus 0.04 from armor adds 0.34 to the 10, leaving the 20-health
        // zombie at 9.66.
        assertEquals(9.66f, h.living(b).m_21223_(), 1e-3);
    }

    @Test
    void j12_commonNineToughRaisesHealthAndWardCutsTheNextHit() {
        Host h = new Host();
        h.run("hurt 4");
        h.run("tick 20");
        h.run("hurt 4");
        assertEquals(12f, h.dev.m_21223_(), 1e-3);                           // 未习得：两击都是 4
        assertEquals(20f, h.dev.m_21233_(), 1e-3);
        learn(h, "tough");
        learn(h, "ward");
        h.run("tick 20");
        assertEquals(24f, h.dev.m_21233_(), 1e-3);                           // 韧：最大生命 +4
        h.run("hurt 4");                                                     // 第一击开启护佑
        h.run("tick 20");
        h.run("hurt 4");                                                     // 护佑期内 -20%
        // 12, minus the first full 4, minus 3.2 for the warded hit, gives 4.8, so the extra max
        // health from tough did not refill current health.
        assertEquals(4.8f, h.dev.m_21223_(), 1e-3);
        h.run("relog");                                                      // 重登：玩家的 tick 计数归零
        h.run("tick 100");
        h.run("hurt 4");                                                     // 护佑早已过期：整击 4
        // 4.8 minus an uncut 4 leaves 0.8; a ward still active would have left 1.6.
        assertEquals(0.8f, h.dev.m_21223_(), 1e-3);
    }

    @Test
    void j12_commonSixSiphonHealsHurlBoostsArrowsAndLeapJumpsHigher() {
        Host h = new Host();
        h.run("jump");
        h.run("tick 6");
        // Baseline height six ticks after a jump with no ability, compared later against the leap
        // jump.
        double plain = h.dev.m_20186_();                                     // 未习得：起跳 0.42
        h.run("tick 20");
        h.run("hurt 10");
        h.run("attack " + spawn(h, "pig") + " 4");
        String a = spawn(h, "pig 0 64 3");
        h.run("shoot " + a + " 5");
        assertEquals(10f, h.dev.m_21223_(), 1e-3);
        // No heal from the 4-damage hit and a plain 5 from the arrow: the player stays at 10 and
        // the pig is at 5.
        assertEquals(5f, h.living(a).m_21223_(), 1e-3);
        learn(h, "siphon");
        learn(h, "hurl");
        h.run("attack " + spawn(h, "pig 0 64 -3") + " 4");                  // 汲：4 × 10%
        assertEquals(10.4f, h.dev.m_21223_(), 1e-3);
        String b = spawn(h, "pig -3 64 0");
        h.run("shoot " + b + " 5");                                          // 掷：远程 +20%
        assertEquals(4f, h.living(b).m_21223_(), 1e-3);
        learn(h, "leap");
        // Ticks pass before jumping, as they did after the baseline jump, and both heights are
        // read 6 ticks after their jump.
        h.run("tick 10");
        h.run("jump");
        h.run("tick 6");
        assertTrue(h.dev.m_20186_() > plain + 0.5);                          // 跃：跳跃提升 I，起跳 0.52
    }

    @Test
    void j12_epicSixRendBleedsThenFadesAndComboStacksSpeed() {
        Host h = new Host();
        String a = spawn(h, "pig");
        h.run("attack " + a + " 2");
        h.run("tick 40");
        assertEquals(8f, h.living(a).m_21223_(), 1e-3);                        // 未习得：没有流血
        learn(h, "rend");
        learn(h, "combo");
        String b = spawn(h, "pig 0 64 3");
        h.run("attack " + b + " 2");
        h.run("tick 20");
        // Pig b had 10, took 2 from the hit and 1 from a single bleed tick.
        assertEquals(7f, h.living(b).m_21223_(), 1e-3);                        // 一层流血：1 点
        h.run("tick 40");
        assertEquals(7f, h.living(b).m_21223_(), 1e-3);                        // 层数耗尽就停（流血本身不再叠层）
        // 4.0 is the attribute after one hit on b; combo raises it only from the second hit on the
        // same target.
        assertEquals(4.0, h.dev.m_21133_(Attributes.f_22283_), 1e-6);
        h.run("attack " + b + " 2");                                         // 同一目标第二击：连 2 层
        h.run("tick 20");
        assertEquals(4.4, h.dev.m_21133_(Attributes.f_22283_), 1e-6);
        ServerPlayer alex = join(h, "Alex");                                 // 又一位玩家上线，人在下界
        // Alex is moved to the nether before the cow is hit, so his side of the bleed logic runs
        // where the cow does not exist.
        alex.m_8999_(h.server.m_129880_(Level.f_46429_), 0, 64, 0, 0f, 0f);
        String c = spawn(h, "cow 0 64 -3");
        h.run("attack " + c + " 1");
        h.run("attack " + c + " 2");                                         // 两层流血
        h.run("tick 40");
        assertEquals(6f, h.living(c).m_21223_(), 1e-3);                        // 他那边找不到这头牛，流血也不删
        alex.m_8999_(h.server.m_129783_(), 0, 64, 0, 0f, 0f);                 // 他回到主世界
        h.run("attack " + c + " 2");
        h.run("attack " + c + " 3");
        h.run("tick 20");
        assertEquals(3f, h.living(c).m_21223_(), 1e-3);                        // 仍每秒一跳，只由下手的 Dev 结算
    }

    @Test
    void j12_grimoireImmovableAndSunder() {
        Host h = new Host();
        h.run("tick 60");
        h.run("hurt 10");
        // Sixty ticks of standing still came first, yet the full 10 lands.
        assertEquals(10f, h.dev.m_21223_(), 1e-3);                           // 未习得：站定也不减伤
        h.run("tick 20");
        learn(h, "immovable");
        h.run("hurt 5");                                                     // 站定 3 秒：-30%
        // 5 × 0.7 = 3.5 taken from the 10 left, leaving 6.5.
        assertEquals(6.5f, h.dev.m_21223_(), 1e-3);
        String a = spawn(h, "zombie");
        h.run("attack " + a + " 1");
        // 2.0 is the zombie's armor after a hit without sunder; with sunder, one hit takes it to
        // 1.0.
        assertEquals(2.0, h.living(a).m_21133_(Attributes.f_22284_), 1e-6);
        learn(h, "sunder");
        String b = spawn(h, "zombie 0 64 3");
        h.run("attack " + b + " 1");                                         // 碎甲：每击 -1
        assertEquals(1.0, h.living(b).m_21133_(Attributes.f_22284_), 1e-6);
    }

    @Test
    void j12_grimoireEncoreEchoesEachHitOnceAsItsPlayer() {
        Host h = new Host();
        learn(h, "encore");
        String a = spawn(h, "cow");
        h.run("attack " + a + " 1");
        h.run("tick 60");
        // The cow at 10 takes 1, then an echo of 0.3 after a second; 8.7 rather than 8.61 shows
        // the echo did not echo again.
        assertEquals(8.7f, h.living(a).m_21223_(), 1e-3);                      // 一秒后回响 30%，回响不再回响
        ServerPlayer alex = join(h, "Alex");                                 // 后上线：他的 tickCount 比 Dev 小 60
        ModCapabilities.encore(alex).setUnlocked(true);
        alex.attack(h.living(a), 1);
        h.run("tick 11");
        // 8.7 minus Alex's 1; his 0.3 echo has not come yet, 11 ticks in.
        assertEquals(7.7f, h.living(a).m_21223_(), 1e-3);                      // 他的回响按游戏时间算，还没到
        h.run("attack " + a + " 1");
        h.run("tick 30");
        // 7.7 minus Dev's 1 is 6.7, then one 0.3 echo from each player brings it to 6.1.
        assertEquals(6.1f, h.living(a).m_21223_(), 1e-3);                      // 两人的回响各响一次
        alex.m_8999_(h.server.m_129880_(Level.f_46429_), 0, 64, 0, 0f, 0f);   // 他去了下界
        h.run("tick 11");
        h.run("attack " + a + " 1");
        h.run("tick 30");
        // 6.1 minus 1 is 5.1, and Dev's echo makes 4.8 even with Alex in another dimension.
        assertEquals(4.8f, h.living(a).m_21223_(), 1e-3);                      // Dev 的回响照样落下
    }

    @Test
    void j12_legendaryDuelMarksThenHitsHarder() {
        Host h = new Host();
        String a = spawn(h, "pig");
        h.run("attack " + a + " 2");
        h.run("tick 20");
        h.run("attack " + a + " 2");
        assertEquals(6f, h.living(a).m_21223_(), 1e-3);
        learn(h, "duel");
        String b = spawn(h, "pig 0 64 3");
        assertTrue(h.run("attack " + b + " 2").contains("决斗 —— 盯上了 Pig")); // 首击只标记
        h.run("tick 20");
        h.run("attack " + b + " 2");                                         // 标记中：+30%
        // 10 minus the plain 2 of the marking hit, minus 2 × 1.3 = 2.6, leaves 5.4.
        assertEquals(5.4f, h.living(b).m_21223_(), 1e-3);
        assertEquals(1, ModCapabilities.duel(h.dev).getCount());
        h.run("respawn");                                                    // 重生：tickCount 从 0 数起
        h.run("tick 300");
        // Respawn restarted tickCount at 0, so only 300 ticks have counted on it, yet the old mark
        // is treated as expired.
        assertTrue(h.run("attack " + b + " 2").contains("盯上了"));           // 15 秒已过：标记到期，重新盯上
    }

    @Test
    void j12_mythicSamsaraCheatsDeathOnceAndIronlawAddsASlot() {
        Host h = new Host();
        assertTrue(h.run("/cytavel rule").contains("同时最多装 2 条"));
        learn(h, "samsara");
        learn(h, "ironlaw");
        h.run("tick 20");
        assertTrue(h.run("/cytavel rule").contains("同时最多装 3 条"));       // 铁律：槽位 +1
        String out = h.run("hurt 100");
        assertTrue(out.contains("轮回") && !out.contains("dead"), out);      // 回到几秒前
        // Cheating death brings the player back at the full 20.
        assertEquals(20f, h.dev.m_21223_(), 1e-3);
        h.run("tick 20");
        // Twenty ticks later samsara is still cooling down, so the second 100 kills.
        assertTrue(h.run("hurt 100").contains("dead"));                      // 冷却中：照常死去
        assertFalse(h.dev.m_6084_());
    }

    @Test
    void j12_mythicRewindOnASneakJumpBackAcrossDimensionsAndAfterRespawn() {
        Host h = new Host();
        learn(h, "rewind");
        // 105 ticks give time for snapshots to be taken while the player is still in the overworld
        // at the origin.
        h.run("tick 105");
        h.run("dim minecraft:the_nether");
        h.run("tp 20 64 0");
        h.run("sneak on");
        h.run("jump");                                                       // 两次采样之间起跳
        // Sneak plus jump triggers rewind; within 5 ticks the player is carried back across
        // dimensions to the overworld snapshot.
        assertTrue(h.run("tick 5").contains("回到了 5 秒前"));
        assertSame(h.server.m_129783_(), h.dev.m_9236_());                   // 回到快照所在的主世界
        assertEquals(0.0, h.dev.m_20185_(), 1e-6);
        // 1300 ticks is 65 seconds, past the 60-second cooldown; respawn then restarts tickCount
        // at 0 to check that rewind still triggers.
        h.run("tick 1300");                                                  // 冷却 60 秒已过
        h.run("respawn");                                                    // 重生：tickCount 从 0 数起
        h.run("sneak on");
        h.run("jump");
        assertTrue(h.run("tick 5").contains("回到了 5 秒前"));
    }
}
