/*
 * Tests the first group of combat abilities, each against the same event without it, and holds the
 * helpers that the second group reuses. The helpers drive the Host with text commands and read
 * results back, either by regex from its output or directly from the player's attributes.
 */
package cn.cytavel.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cn.cytavel.cap.ModCapabilities;
import com.mojang.authlib.GameProfile;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import org.junit.jupiter.api.Test;
import standin.Host;

/** J12 战斗术式（前半）：替死、噬魂、血债、影遁、狂潮、不朽、折光、处决、夺萃、破 —— 每条都与未习得时的同一事件对比。 */
class CombatAbilitiesTest {

    /**
     * Fresh Host with one ability learned, for tests whose baseline runs on a separate Host.
     */
    private static Host learned(String id) {
        Host h = new Host();
        learn(h, id);
        return h;
    }

    /**
     * Learning takes the learn command and then use; only use output containing 习得 confirms it,
     * and the id serves as the failure message.
     */
    static void learn(Host h, String id) {
        h.run("/canjuanzhi learn " + id);
        assertTrue(h.run("use").contains("习得"), id);
    }

    /** 生成一只生物，返回其 id。 */
    static String spawn(Host h, String line) {
        // First "id N" in the spawn output; the spawn line is the failure message when none is
        // printed.
        Matcher m = Pattern.compile("id (\\d+)").matcher(h.run("spawn " + line));
        assertTrue(m.find(), line);
        return m.group(1);
    }

    /** 又一位玩家在主世界 0 64 0 上线（与 Dev 同服），返回他。 */
    static ServerPlayer join(Host h, String name) {
        // nameUUIDFromBytes is deterministic, so a given name always gets the same UUID.
        ServerPlayer p = new ServerPlayer(h.server, h.server.m_129783_(), new GameProfile(UUID.nameUUIDFromBytes(name.getBytes()), name));
        p.setPos(0, 64, 0);
        // The player is added to the overworld, then to the server player list, then announced
        // with the login event, so he is in the level, in the list and seen by login handlers.
        h.server.m_129783_().m_7967_(p);
        h.server.m_6846_().add(p);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(p));
        return p;
    }

    /** 控制台输出里第一个血量。 */
    private static float hp(String out) {
        // Reads the number between the first "hp " and the next slash, so "hp 16.0/20.0" gives
        // 16.0.
        Matcher m = Pattern.compile("hp ([0-9.]+)/").matcher(out);
        assertTrue(m.find(), out);
        return Float.parseFloat(m.group(1));
    }

    private static double attack(Host h) {
        // Current value of Dev's attribute, 1.0 in these tests before any ability changes it.
        return h.dev.m_21133_(Attributes.f_22281_);
    }

    @Test
    void j12_tishenCheatsDeathThenCoolsDown() {
        // Baseline on a separate Host: the same 100 generic hit kills.
        assertTrue(new Host().run("hurt 100 generic").contains("dead"));  // 未习得：一击毙命
        Host h = learned("tishen");
        assertTrue(h.run("hurt 100 generic").contains("替你死了一次"));
        assertTrue(h.dev.m_6084_());
        assertNotNull(h.dev.m_21124_(MobEffects.f_19606_));                // 抗性
        assertNotNull(h.dev.m_21124_(MobEffects.f_19605_));                // 再生
        // Three seconds later the cooldown has not run out.
        h.run("tick 60");
        String out = h.run("hurt 100 generic");                            // 冷却中：不再替死
        assertTrue(out.contains("替死冷却中") && out.contains("dead"), out);
    }

    @Test
    void j12_shihunHealsOnKill() {
        Host h = new Host();
        h.run("hurt 10 generic");
        h.run("attack " + spawn(h, "zombie") + " 100");
        assertEquals(10f, h.dev.m_21223_(), 1e-3);
        learn(h, "shihun");
        h.run("attack " + spawn(h, "zombie") + " 100");                    // 20 × 5% = 1
        assertEquals(11f, h.dev.m_21223_(), 1e-3);
    }

    @Test
    void j12_xuezhaiRaisesAttackWhileBleeding() {
        Host h = new Host();
        h.run("hurt 12 generic");
        // A tick after the 12 damage gives any bonus time to apply; without the ability the value
        // stays 1.0.
        h.run("tick 20");
        assertEquals(1.0, attack(h), 1e-6);
        learn(h, "xuezhai");
        h.run("tick 20");                                                  // 缺 60% → 6 档 × 6%
        // 12 missing out of 20 is 60%.
        assertEquals(1.36, attack(h), 1e-6);
        h.dev.m_21153_(20f);
        h.run("tick 20");                                                  // 血回满：加成撤掉
        assertEquals(1.0, attack(h), 1e-6);
    }

    @Test
    void j12_yingdunBreaksFromShadowWithBonus() {
        Host h = new Host();
        h.run("sneak on");
        h.run("tick 5");
        // Sneaking five ticks without the ability: the 4 lands uncut, 20 to 16.
        assertEquals(16f, hp(h.run("attack " + spawn(h, "zombie") + " 4")), 1e-3);
        learn(h, "yingdun");
        // Five sneaking ticks after learning bring invisibility.
        h.run("tick 5");
        assertNotNull(h.dev.m_21124_(MobEffects.f_19609_));                // 隐身
        String out = h.run("attack " + spawn(h, "zombie") + " 4");
        assertTrue(out.contains("破影一击"), out);
        assertEquals(20f - 6.4f, hp(out), 1e-3);                           // 4 × 1.6
        assertNull(h.dev.m_21124_(MobEffects.f_19609_));                   // 破影即显形
    }

    @Test
    void j12_kuangchaoStacksOnKills() {
        Host h = new Host();
        h.run("attack " + spawn(h, "zombie") + " 100");
        assertEquals(1.0, attack(h), 1e-6);
        learn(h, "kuangchao");
        h.run("attack " + spawn(h, "zombie") + " 100");
        h.run("attack " + spawn(h, "pig") + " 100");
        assertTrue(h.run("attack " + spawn(h, "cow") + " 100").contains("满潮"));
        // Only the three kills after learning count; the earlier kill added nothing.
        assertEquals(1.18, attack(h), 1e-6);                               // 3 层 × 6%
        h.run("tick 20");
        assertNotNull(h.dev.m_21124_(MobEffects.f_19606_));                // 满层抗性
    }

    @Test
    void j12_buxiuCapsALethalBlow() {
        assertTrue(new Host().run("hurt 100 generic").contains("dead"));
        Host h = learned("buxiu");
        // A 100 hit capped at 5 leaves 15.
        assertEquals(15f, hp(h.run("hurt 100 generic")), 1e-3);            // 每刻上限 20 × 25%
    }

    @Test
    void j12_zheguangDodgesAndBackstabsTheUnfacing() {
        Host h = new Host();
        String a = spawn(h, "zombie 0 64 3");                              // 面朝 +Z，Dev 在它身后
        assertEquals(16f, hp(h.run("hurt 4 " + a)), 1e-3);
        assertEquals(16f, hp(h.run("attack " + a + " 4")), 1e-3);
        // Lets Dev's hurt cooldown from the baseline hit pass before zombie b hits him.
        h.run("tick 11");
        learn(h, "zheguang");
        String b = spawn(h, "zombie 0 64 3");
        String out = h.run("hurt 4 " + b);
        assertTrue(out.contains("落空") && out.contains("no damage"), out);
        // Dev keeps the 16 left from the baseline hit.
        assertEquals(16f, h.dev.m_21223_(), 1e-3);
        // 4 × 1.15 = 4.6 taken from 20 gives 15.4.
        assertEquals(20f - 4.6f, hp(h.run("attack " + b + " 4")), 1e-3);  // 绕背 +15%
    }

    @Test
    void j12_chujueExecutesTheWoundedAndChains() {
        Host h = new Host();
        String z = spawn(h, "zombie");
        h.run("attack " + z + " 15");
        h.run("tick 11");
        assertEquals(3f, hp(h.run("attack " + z + " 2")), 1e-3);           // 未习得：照常
        learn(h, "chujue");
        String s = spawn(h, "skeleton 4 64 1");
        // The skeleton at 20 drops to 4, so the chained damage shows.
        h.run("attack " + s + " 16");
        h.run("tick 11");
        String out = h.run("attack " + z + " 2");                          // 2 × 1.6 ≥ 3：斩杀
        assertTrue(out.contains("一击斩杀") && out.contains("dead"), out);
        // The chain deals 70% of 3.2, which is 2.24, taking the skeleton from 4 to 1.76.
        assertEquals(4f - 3.2f * 0.7f, h.living(s).m_21223_(), 1e-3);        // 连斩蔓延 70%
    }

    @Test
    void j12_duocuiStealsTheKillsBuff() {
        Host h = new Host();
        String a = spawn(h, "zombie");
        // Speed at level 1 for 400 ticks on the victim.
        h.living(a).m_7292_(new MobEffectInstance(MobEffects.f_19596_, 400, 1, false, true));
        h.run("attack " + a + " 100");
        assertNull(h.dev.m_21124_(MobEffects.f_19596_));
        learn(h, "duocui");
        String b = spawn(h, "zombie");
        h.living(b).m_7292_(new MobEffectInstance(MobEffects.f_19596_, 400, 1, false, true));
        assertTrue(h.run("attack " + b + " 100").contains("夺萃"));
        MobEffectInstance speed = h.dev.m_21124_(MobEffects.f_19596_);
        // 400 halved to 200, with the amplifier kept at 1.
        assertEquals(200, speed.m_19557_());                               // 时长 ×0.5
        assertEquals(1, speed.m_19564_());
    }

    @Test
    void j12_poStacksOnTheSameTarget() {
        Host h = new Host();
        String a = spawn(h, "zombie");
        h.run("attack " + a + " 4");
        h.run("tick 11");
        assertEquals(12f, hp(h.run("attack " + a + " 4")), 1e-3);          // 未习得：不叠
        learn(h, "po");
        String b = spawn(h, "zombie");
        LivingEntity zb = h.living(b);
        float left = 20f;
        for (int i = 1; i <= 5; i++) {
            // Eleven ticks before each hit keep the zombie's hurt cooldown from swallowing it.
            h.run("tick 11");
            String out = h.run("attack " + b + " 4");
            // Hit 1 deals 4, and each later hit i deals 4 × (1 + 0.08i): 4.64, 4.96, 5.28, 5.6, so
            // 20 goes to 16, 11.36, 6.4, 1.12 and then 0, clamped at zero.
            left = Math.max(0f, left - (i == 1 ? 4f : 4f * (1 + 0.08f * i)));   // 每层 +8%
            assertEquals(left, zb.m_21223_(), 1e-3);
            // Only the fifth hit reports full stacks.
            assertEquals(i == 5, out.contains("5 层满了"), out);
        }
        assertEquals(1, ModCapabilities.po(h.dev).getCount());
    }
}
