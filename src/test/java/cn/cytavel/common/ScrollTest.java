/*
 * Uses a Host to put scrolls in slot 0 and use them, then checks the console messages, the
 * capability state, and whether the scroll was consumed. The tests cover learning from a named
 * scroll and from the generic scroll's ability tag, refusing an already learned ability, and a
 * rule scroll that unlocks and wears a rule until the slots are full. They also cover a complete
 * scroll that inscribes an ability up to its second tier once.
 */
package cn.cytavel.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.cytavel.cap.ModCapabilities;
import cn.cytavel.cap.RuleAbility;
import net.minecraft.network.chat.Component;
import org.junit.jupiter.api.Test;
import standin.Host;

/** J2 读残卷习得能力 / 规则，J3 完全密约铭刻到第二档。 */
class ScrollTest {

    /**
     * Renders a message key with its args to plain text through Component, so the assertions match
     * what the mod prints instead of a fixed wording.
     */
    private static String tr(String key, Object... args) {
        return Component.m_237110_(key, args).getString();
    }

    /** 放进 0 号格再右键；返回控制台输出。 */
    private static String giveAndUse(Host h, String item) {
        h.run("give " + item);
        return h.run("use 0");
    }

    /**
     * An empty slot 0 after use means the scroll was consumed.
     */
    private static boolean slot0Empty(Host h) {
        return h.dev.m_150109_().items.get(0).m_41619_();
    }

    @Test
    void j2_scrollTeachesOnceThenSaysAlreadyAndKeepsIt() {
        Host h = new Host();
        assertTrue(giveAndUse(h, "scroll_po").contains(tr("canjuanzhi.msg.learned", "破")));
        assertTrue(ModCapabilities.po(h.dev).isUnlocked());
        assertFalse(ModCapabilities.guan(h.dev).isUnlocked());  // 各能力各有一份状态
        assertTrue(slot0Empty(h));
        // 通用密约读 NBT ability
        assertTrue(giveAndUse(h, "ability_scroll ability=tishen").contains(tr("canjuanzhi.msg.learned", "替死")));
        assertTrue(ModCapabilities.substitute(h.dev).isUnlocked());
        // 已会：提示且不消耗
        assertTrue(giveAndUse(h, "ability_scroll ability=po").contains(tr("canjuanzhi.msg.already", "破")));
        // The already-learned path leaves the scroll in slot 0.
        assertFalse(slot0Empty(h));
    }

    @Test
    void j2_ruleScrollUnlocksAndWearsUntilSlotsAreFull() {
        Host h = new Host();
        // The "2" argument is the slot count. With two slots, 潮 and 滞 are worn and the third rule
        // is only unlocked.
        assertTrue(giveAndUse(h, "scroll_rule_chao").contains(tr("canjuanzhi.msg.rule_on", "潮", "2")));
        giveAndUse(h, "scroll_rule_zhi");
        // 槽位满：第三条只解锁不装上
        assertTrue(giveAndUse(h, "scroll_rule_yan").contains(tr("canjuanzhi.msg.rule_full", "焰", "2")));
        RuleAbility r = ModCapabilities.rules(h.dev);
        assertTrue(r.isActive("rule_chao") && r.isActive("rule_zhi"));
        assertTrue(r.isUnlocked("rule_yan"));
        assertFalse(r.isActive("rule_yan"));
    }

    @Test
    void j3_completeScrollLearnsAndInscribesOnceThenKeepsIt() {
        Host h = new Host();
        String out = giveAndUse(h, "complete_scroll ability=shihun");
        assertTrue(out.contains(tr("canjuanzhi.msg.learned", "噬魂")));
        assertTrue(out.contains(tr("canjuanzhi.msg.inscribed", "噬魂")));
        assertEquals(20, ModCapabilities.shihun(h.dev).getUses()); // SHIHUN_TIERS 第二档
        assertTrue(slot0Empty(h));
        // A second complete scroll for the same ability reports that it is fully inscribed and
        // stays in slot 0.
        assertTrue(giveAndUse(h, "complete_scroll ability=shihun").contains(tr("canjuanzhi.msg.inscribed_full", "噬魂")));
        assertFalse(slot0Empty(h));
    }

    @Test
    void j3_countAbilityIsRaisedToSecondStepOfTierTable() {
        Host h = new Host();
        giveAndUse(h, "scroll_keen");
        String out = giveAndUse(h, "complete_scroll ability=keen");
        // keen was already learned from scroll_keen, so the complete scroll prints only the
        // inscribed message.
        assertFalse(out.contains(tr("canjuanzhi.msg.learned", "锋")));
        assertTrue(out.contains(tr("canjuanzhi.msg.inscribed", "锋")));
        assertEquals(60, ModCapabilities.keen(h.dev).getCount()); // ABILITY_TIER_TABLES 中 keen 的第二档
    }
}
