/*
 * Checks the server's answer to a rule-list request end to end. Each test builds a new Host and
 * wears rules by running the learn command and then use 0 for each one. It then sends a
 * RequestRuleListPacket over ModNetwork.CHANNEL and reads back the one RuleListPacket that was
 * delivered. The first test matches the rows against RuleRegistry.all() and the fusion fields
 * against RuleRegistry.fusionOf. The second checks that a single worn rule leaves every fusion
 * field empty and that every row's hint key resolves to text.
 */
package cn.cytavel.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.cytavel.network.ModNetwork;
import cn.cytavel.network.RequestRuleListPacket;
import cn.cytavel.network.RuleListPacket;

import java.util.List;

import net.minecraft.network.chat.Component;
import org.junit.jupiter.api.Test;
import standin.Host;

/** J15 规则列表：RequestRuleListPacket → RulePanelData.send 回一个 RuleListPacket（全部规则 + 当前融合）。 */
class RulePanelDataTest {

    /** 像客户端那样发请求，返回客户端收到（解码后）的那一包。 */
    private static RuleListPacket request() {
        // The count taken before sending lets the next assertion demand exactly one new
        // RuleListPacket for this request, whatever the shared channel delivered earlier.
        int before = ModNetwork.CHANNEL.deliveredCount(RuleListPacket.class);
        ModNetwork.CHANNEL.sendToServer(new RequestRuleListPacket());
        assertEquals(before + 1, ModNetwork.CHANNEL.deliveredCount(RuleListPacket.class));
        return ModNetwork.CHANNEL.lastDelivered(RuleListPacket.class);
    }

    private static void wear(Host h, String rule) {
        h.run("/canjuanzhi learn " + rule);
        h.run("use 0");   // 规则卷：读到即解锁并装上
    }

    @Test
    void j15_requestAnswersEveryRuleAndTheWornFusion() {
        Host h = new Host();
        wear(h, "rule_chao");
        wear(h, "rule_zhi");
        RuleListPacket p = request();
        // Row order must equal RuleRegistry.all() order, so reordering the registry reorders the
        // packet's rows as well; the next assertion pins that list at 20 entries.
        assertEquals(RuleRegistry.all().stream().map(RuleRegistry.Rule::id).toList(),
                p.rows().stream().map(RuleListPacket.Row::id).toList());
        assertEquals(20, p.rows().size());
        // Fixed indexes here and below rely on the registry order: row 0 must be rule_chao and row
        // 2 a rule this test never read.
        RuleListPacket.Row chao = p.rows().get(0);
        assertTrue(chao.unlocked() && chao.active());
        assertFalse(p.rows().get(2).unlocked());   // 焰：没读过
        RuleRegistry.Fusion f = RuleRegistry.fusionOf("rule_chao", "rule_zhi");
        assertEquals(f.name(), p.fusionName());
        // The recipe is compared as a literal string, so it pins both display names and the " + "
        // separator for this pair.
        assertEquals("潮 + 滞", p.fusionRecipe());
        assertEquals(f.desc(), p.fusionDesc());
        assertFalse(p.fusionStats().isEmpty());
        // Two worn, two slots and two unlocked: the two reads filled every slot a new Host offers,
        // and only rules actually read count as unlocked.
        assertEquals(List.of(2, 2, 2), List.of(p.activeCount(), p.maxActive(), p.unlockedCount()));
    }

    @Test
    void j15_oneWornRuleHasNoFusionAndEveryHintKeyIsTranslated() {
        Host h = new Host();
        wear(h, "rule_su");
        RuleListPacket p = request();
        // With a single rule worn, every fusion field comes back as the empty string rather than
        // null.
        assertEquals(List.of("", "", "", ""), List.of(p.fusionName(), p.fusionRecipe(), p.fusionDesc(), p.fusionStats()));
        assertEquals(1, p.activeCount());
        // 单规则 → 卷子名，复合 / 律 / 终律 → 各自的说明；每个键都在语言文件里
        for (RuleListPacket.Row r : p.rows()) {
            // Fails for any row whose resolved text equals its own key, and the row's id becomes
            // the failure message.
            assertNotEquals(r.hintKey(), Component.m_237115_(r.hintKey()).getString(), r.id());
        }
        // Row 11 must be rule_su in registry order; its hint key is item.canjuanzhi.scroll_
        // followed by that id.
        assertEquals("item.canjuanzhi.scroll_rule_su", p.rows().get(11).hintKey());
    }
}
