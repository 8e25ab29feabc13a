/*
 * Registers the /cytavel command tree. It has a rule branch, which lists the player's rules,
 * equips or unequips one, and shows the composite-forging progress and the current fusion, and a
 * mastery branch, which shows, maxes or sets the player's mastery uses. The rule commands read
 * RuleAbility through ModCapabilities.rules and look up names in RuleRegistry and AbilityRegistry.
 * The mastery commands read and write DomainAbility and describe the result with Mastery.Bonus.
 * Every handler returns 1 on success and 0 when the player, the capability or the rule is missing.
 */
package cn.cytavel.server;

import cn.cytavel.cap.DomainAbility;
import cn.cytavel.cap.ModCapabilities;
import cn.cytavel.cap.RuleAbility;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * /cytavel 服务端命令：rule（查看 / 装上 / 卸下规则）与 mastery（查看 / 设置熟练度）。
 */
public final class CytavelCommands {

    /**
     * Only static members, so instances are never needed.
     */
    private CytavelCommands() {}

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();
        // The requires check with level 2 guards the root, so no sub-command runs for a source
        // that fails it; bare "rule" and bare "mastery" print reports, and the deeper literals
        // take one word or one integer argument.
        dispatcher.register(Commands.m_82127_("cytavel")
                .requires(s -> s.m_6761_(2))
                .then(Commands.m_82127_("rule")
                        .executes(c -> ruleReport(c.getSource()))
                        .then(Commands.m_82127_("on").then(Commands.m_82129_("rule", StringArgumentType.word())
                                .executes(c -> ruleToggle(c.getSource(), StringArgumentType.getString(c, "rule"), true))))
                        .then(Commands.m_82127_("off").then(Commands.m_82129_("rule", StringArgumentType.word())
                                .executes(c -> ruleToggle(c.getSource(), StringArgumentType.getString(c, "rule"), false)))))
                .then(Commands.m_82127_("mastery")
                        .executes(c -> report(c.getSource(), c.getSource().m_81375_()))
                        .then(Commands.m_82127_("max").executes(c -> {
                            // Unlike ruleReport, the mastery branches fetch the player through a
                            // different accessor and do not null-check it; only the capability
                            // lookup may end the command with 0.
                            ServerPlayer p = c.getSource().m_81375_();
                            DomainAbility d = ModCapabilities.get(p);
                            if (d == null) return 0;
                            d.setMasteryUses(Mastery.maxUses());
                            d.setCooldownUntil(0);  // 把冷却也清了
                            // Bonus is computed from the value read back after the write, so the
                            // message describes exactly what the capability now holds.
                            Mastery.Bonus b = Mastery.of(d.getMasteryUses());
                            c.getSource().m_288197_(() -> Component.m_237110_("cytavel.cmd.mastery.max",
                                    b.level(), b.tierCount(), b.summary()), false);
                            return 1;
                        }))
                        .then(Commands.m_82127_("set").then(Commands.m_82129_("uses", IntegerArgumentType.integer(0, 1_000_000))
                                .executes(c -> {
                                    ServerPlayer p = c.getSource().m_81375_();
                                    DomainAbility d = ModCapabilities.get(p);
                                    if (d == null) return 0;
                                    d.setMasteryUses(IntegerArgumentType.getInteger(c, "uses"));
                                    Mastery.Bonus b = Mastery.of(d.getMasteryUses());
                                    c.getSource().m_288197_(() -> Component.m_237110_("cytavel.cmd.mastery.set",
                                            d.getMasteryUses(), b.level(), b.tierCount(), b.summary()), false);
                                    return 1;
                                })))));
    }

    /**
     * Sends a header with the slot limit, then the forging progress, then one line per rule in
     * RuleRegistry.all() order, then the fusion line.
     */
    private static int ruleReport(CommandSourceStack src) {
        ServerPlayer p = src.m_230896_();
        if (p == null) return 0;
        RuleAbility r = ModCapabilities.rules(p);
        if (r == null) return 0;
        src.m_288197_(() -> Component.m_237113_("残卷志 · 规则（同时最多装 " + r.maxActive() + " 条；两条配成一对会长出融合）"), false);
        // 「律」的进度：任意 N 条复合规则熔成后自动熔出「律」
        int forged = AbilityRegistry.forgedComposites(r).size();
        int need = AbilityRegistry.lawForgeNeed();
        src.m_288197_(() -> Component.m_237113_("【熔律进度】已熔成的复合 " + forged + "/" + need
                + (forged >= need ? " —— 「律」已经熔出来了" : "（任意 " + need + " 条复合规则熔成 ⇒ 自动熔出「律」）")), false);
        for (RuleRegistry.Rule rule : RuleRegistry.all()) {
            boolean unlocked = r.isUnlocked(rule.id());
            boolean active = r.isActive(rule.id());
            // Active is tested first, so an equipped rule is tagged as equipped even though it is
            // also unlocked.
            String tag = active ? "【已装】" : (unlocked ? "【未装】" : "【未解锁】");
            src.m_288197_(() -> Component.m_237113_(tag + rule.name() + "（" + rule.system() + "）"), false);
        }
        // 融合：只看前两条装着的规则，能配成一对就有融合
        String first = r.getActive().size() > 0 ? r.getActive().get(0) : null;
        String second = r.getActive().size() > 1 ? r.getActive().get(1) : null;
        // With zero or one active rule, null is passed for the missing slot; a null result from
        // fusionOf prints the "no fusion" text.
        RuleRegistry.Fusion fusion = RuleRegistry.fusionOf(first, second);
        src.m_288197_(() -> Component.m_237113_(fusion == null ? "当前没有融合 —— 装两条能配成一对的规则就有了"
                : "【融合生效】「" + fusion.name() + "」" + fusion.desc()), false);
        return 1;
    }

    /**
     * Equipping goes through equip and its Equip verdict, while unequipping goes through
     * deactivate's boolean. The player then gets a success line with the slot count, or a failure
     * message chosen by the verdict.
     */
    private static int ruleToggle(CommandSourceStack src, String ruleId, boolean on) {
        ServerPlayer p = src.m_230896_();
        if (p == null) return 0;
        RuleAbility r = ModCapabilities.rules(p);
        RuleRegistry.Rule info = RuleRegistry.rule(ruleId);
        // A missing capability and an unknown id both produce the same "no such rule" message.
        if (r == null || info == null) {
            src.m_81352_(Component.m_237113_("没有这条规则：" + ruleId + "（可用：rule_chao / rule_zhi / rule_yan / rule_mo）"));
            return 0;
        }
        // On the off path why is just LOCKED and is never inspected, because every branch that
        // tests it also requires on.
        RuleAbility.Equip why = on ? r.equip(ruleId) : RuleAbility.Equip.LOCKED;
        boolean ok = on ? (why == RuleAbility.Equip.OK) : r.deactivate(ruleId);
        if (ok) {
            // 这次装/卸回收出去的规则当场念出名字
            String recall = recallText(r);
            src.m_288197_(() -> Component.m_237113_((on ? "已装上：「" : "已卸下：「") + info.name() + "」（当前 "
                    + r.getActive().size() + "/" + r.maxActive() + "）" + recall), false);
        } else {
            // COMPOSITE, CONTAINED and FINAL get their own messages; any other equip verdict falls
            // back to the "not unlocked or slots full" text.
            if (on && why == RuleAbility.Equip.COMPOSITE)
                src.m_81352_(Component.m_237113_("装不上：全局只能装一条复合规则 —— 先把现在那条卸下来"));
            else if (on && why == RuleAbility.Equip.CONTAINED)
                src.m_81352_(Component.m_237113_("装不上：「" + info.name() + "」已经被「终律」内含 —— 装了终律就不必再单独装它"));
            else if (on && why == RuleAbility.Equip.FINAL)
                src.m_81352_(Component.m_237113_("装不上：「终律」要求先空出位置 —— 卸下「律」或正在装的那条复合规则，再装它"));
            else
                src.m_81352_(Component.m_237113_(on ? "装不上：没解锁，或者槽位满了（当前 " + r.getActive().size() + "/" + r.maxActive() + "）"
                        : "它本来就没装着"));
        }
        return ok ? 1 : 0;
    }

    /** 刚才的装/卸回收出去的规则——念出它们的名字（没回收就是空串） */
    private static String recallText(RuleAbility r) {
        // Joins the recalled rule ids into display names. An id that RuleRegistry doesn't know is
        // printed raw, so ["a","b"] with only b known gives "「a、B's name」".
        List<String> gone = r.takeRecalled();
        if (gone.isEmpty()) return "";
        StringBuilder names = new StringBuilder();
        for (String id : gone) {
            RuleRegistry.Rule rule = RuleRegistry.rule(id);
            if (names.length() > 0) names.append("、");
            names.append(rule == null ? id : rule.name());
        }
        return " —— 槽位收回，卸下了：「" + names + "」";
    }

    /**
     * Shows stored uses, the bonus level, tier count and summary, plus the maximum from
     * Mastery.maxUses().
     */
    private static int report(CommandSourceStack src, ServerPlayer p) {
        DomainAbility d = ModCapabilities.get(p);
        if (d == null) return 0;
        Mastery.Bonus b = Mastery.of(d.getMasteryUses());
        src.m_288197_(() -> Component.m_237110_("cytavel.cmd.mastery.get",
                d.getMasteryUses(), b.level(), b.tierCount(), b.summary(), Mastery.maxUses()), false);
        return 1;
    }
}
