/*
 * Checks RuleRegistry's static catalogue and RuleAbility's equip rules without a game host. The
 * first test covers which composites a single rule belongs to, and that any two distinct singles
 * fuse, in either order, into the same Fusion. It also checks which pairs give null. The second
 * test unlocks every rule on a bare RuleAbility and walks one sequence of equips and removals
 * whose results depend on the order, ending with shrinking slots and the recalled list.
 */
package cn.cytavel.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.cytavel.cap.RuleAbility;
import cn.cytavel.cap.RuleAbility.Equip;

import java.util.List;

import org.junit.jupiter.api.Test;

/** 规则目录与装卸规则（J8、J13 所依）：复合成员、融合配对、槽位 / 复合 / 终律的拒绝与回收。 */
class RuleRegistryTest {

    @Test
    void j13_compositeMembershipAndFusionPairs() {
        // assertEquals on lists compares position by position, so the order of the composites is
        // part of the contract.
        assertEquals(List.of("rule_c_fengyu", "rule_c_wuhen", "rule_c_shanyue"), RuleRegistry.compositesOfMember("rule_su"));
        assertTrue(RuleRegistry.compositesOfMember("rule_lu").isEmpty());
        assertTrue(RuleRegistry.isComposite("rule_c_youyu"));
        assertFalse(RuleRegistry.isComposite("rule_su") || RuleRegistry.isComposite(null));
        // 12 条单规则两两成对，不分先后，共 66 个
        List<String> singles = RuleRegistry.requiredIds();
        // Both orders are tried for every pair: if requiredIds holds 12 ids, that is 132 ordered
        // checks but only 66 distinct fusions, which allFusions must match exactly.
        for (String a : singles) {
            for (String b : singles) {
                if (a.equals(b)) continue;
                assertTrue(RuleRegistry.fusionOf(a, b) != null, a + "+" + b);
                assertEquals(RuleRegistry.fusionOf(a, b), RuleRegistry.fusionOf(b, a));
            }
        }
        assertEquals(66, RuleRegistry.allFusions().size());
        assertEquals("炽", RuleRegistry.fusionOf("rule_yan", "rule_su").name());
        // The same rule twice, a null id, and a pair that includes a composite all give null
        // rather than an exception.
        assertNull(RuleRegistry.fusionOf("rule_su", "rule_su"));
        assertNull(RuleRegistry.fusionOf(null, "rule_su"));
        assertNull(RuleRegistry.fusionOf("rule_su", "rule_c_fengyu"));
    }

    @Test
    void j8_equipRefusalsAndRecall() {
        RuleAbility r = new RuleAbility();
        // Everything is unlocked first so that each refusal below comes from the slot, composite
        // or final-law rules and never from a locked rule.
        RuleRegistry.all().forEach(x -> r.unlock(x.id()));
        assertEquals(Equip.OK, r.equip("rule_c_fengyu"));
        assertEquals(Equip.COMPOSITE, r.equip("rule_c_shuangtian"));   // 全局只一条复合
        assertEquals(Equip.FINAL, r.equip("rule_zhonglv"));            // 复合还装着
        r.deactivate("rule_c_fengyu");
        assertEquals(Equip.OK, r.equip("rule_su"));
        assertEquals(Equip.OK, r.equip("rule_xi"));
        // FULL here shows a new RuleAbility has two base slots: su and xi fill them and mo is
        // refused.
        assertEquals(Equip.FULL, r.equip("rule_mo"));
        r.deactivate("rule_xi");
        assertEquals(Equip.OK, r.equip("rule_zhonglv"));
        // With rule_zhonglv worn the cap reads 4, two more than the FULL refusal above allowed.
        assertEquals(4, r.maxActive());
        assertEquals(Equip.CONTAINED, r.equip("rule_lu"));
        assertEquals(Equip.CONTAINED, r.equip("rule_c_youyu"));
        // 槽位收窄：从最新装的往回收，终律本身不收
        r.setExtraSlots(1);
        // One extra slot raises the cap to 5, so mo, ding and xi all fit after su and zhonglv.
        r.equip("rule_mo");
        r.equip("rule_ding");
        r.equip("rule_xi");
        assertEquals(List.of("rule_su", "rule_zhonglv", "rule_mo", "rule_ding", "rule_xi"), r.getActive());
        r.setExtraSlots(0);
        // Cutting the extra slot removes the newest rule, xi, from the end of the active list, and
        // takeRecalled then hands out the same ids.
        assertEquals(List.of("rule_xi"), r.recallExcess());
        assertEquals(List.of("rule_xi"), r.takeRecalled());
        // Removing rule_zhonglv drops the cap back to 2. su, mo and ding remain, so ding, the
        // newest, is recalled, while zhonglv itself does not appear in the recalled list.
        assertTrue(r.deactivate("rule_zhonglv"));
        assertEquals(List.of("rule_su", "rule_mo"), r.getActive());
        assertEquals(List.of("rule_ding"), r.takeRecalled());
    }
}
