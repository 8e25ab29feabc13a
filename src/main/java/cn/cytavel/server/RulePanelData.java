/*
 * Builds one player's rule panel state and sends it as a single packet addressed only to that
 * player. send walks every registered rule to build one row each. Then, when at least two rules
 * are active, it looks up the fusion of the first two and formats its name, recipe, description
 * and stats. stats maps a fusion name to a display line and reads its tunable numbers from config
 * at call time. A missing capability is tolerated throughout: rows show as locked and inactive,
 * and the summary counts fall back to defaults.
 */
package cn.cytavel.server;

import cn.cytavel.ModConfig;
import cn.cytavel.cap.ModCapabilities;
import cn.cytavel.cap.RuleAbility;
import cn.cytavel.network.ModNetwork;
import cn.cytavel.network.RuleListPacket;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.PacketDistributor;

/**
 * Assembles and sends the rule panel's data: every registered rule with its unlocked and
 * equipped state and hint key, plus the fusion of the first two equipped rules.
 */
public final class RulePanelData {

    private RulePanelData() {}

    /**
     * Nothing here is cached, so every call reflects the capability and config as they are now.
     */
    public static void send(ServerPlayer player) {
        RuleAbility cap = ModCapabilities.rules(player);
        List<RuleListPacket.Row> rows = new ArrayList<>();
        for (RuleRegistry.Rule rule : RuleRegistry.all()) {
            // The hint key is chosen in priority order: the two special rule ids are checked
            // before the composite test, and any other rule falls back to a key built from its id,
            // so an id "x" gives "item.canjuanzhi.scroll_x".
            String hint = "rule_lu".equals(rule.id()) ? "canjuanzhi.panel.rules.all_hint"
                    : "rule_zhonglv".equals(rule.id()) ? "canjuanzhi.msg.final_law_hint"
                    : RuleRegistry.isComposite(rule.id()) ? "canjuanzhi.msg.rule_composite_hint"
                    : "item.canjuanzhi.scroll_" + rule.id();
            // Each flag repeats the null check, so with no capability both unlocked and active
            // come out false instead of throwing.
            rows.add(new RuleListPacket.Row(rule.id(), rule.name(), rule.system(), rule.desc(),
                    cap != null && cap.isUnlocked(rule.id()), cap != null && cap.isActive(rule.id()),
                    hint));
        }

        // Empty strings are what the packet receives when there is no fusion. They stay empty when
        // fewer than two rules are active or when fusionOf finds nothing for the pair.
        String fusionName = "", fusionRecipe = "", fusionDesc = "", fusionStats = "";
        if (cap != null && cap.getActive().size() >= 2) {
            // Only the first two entries of the active list are used, so any further active rules
            // never change the fusion shown.
            String a = cap.getActive().get(0), b = cap.getActive().get(1);
            RuleRegistry.Fusion f = RuleRegistry.fusionOf(a, b);
            if (f != null) {
                // The recipe follows the fusion's own a/b order rather than the active-list order.
                // If an id has no registered rule, the raw id is shown in place of a name.
                RuleRegistry.Rule ra = RuleRegistry.rule(f.a()), rb = RuleRegistry.rule(f.b());
                fusionName = f.name();
                fusionRecipe = (ra == null ? f.a() : ra.name()) + " + " + (rb == null ? f.b() : rb.name());
                fusionDesc = f.desc();
                // Stats are keyed by the fusion's name, so a name with no matching case yields an
                // empty stats line.
                fusionStats = stats(f.name());
            }
        }

        // The last three values are the active count, the allowed maximum and the unlocked count.
        // With no capability they become 0, RuleAbility.MAX_ACTIVE and 0.
        ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new RuleListPacket(rows, fusionName, fusionRecipe, fusionDesc, fusionStats,
                        cap == null ? 0 : cap.getActive().size(),
                        cap == null ? RuleAbility.MAX_ACTIVE : cap.maxActive(),
                        cap == null ? 0 : cap.getUnlocked().size()));
    }

    /** A fusion's concrete numbers; the tunable ones are read from config. */
    private static String stats(String fusion) {
        // Each case returns a fixed line, and some append numbers read from config on this call,
        // so a changed config value shows the next time the panel is sent.
        return switch (fusion) {
            case "\u6cbc" -> "\u7ad9\u5f97\u4f4f\u6c34\u9762 \u00b7 \u6c34\u91cc\u7684\u654c\u4eba\u88ab\u9ecf\u4f4f\uff08\u51cf\u901f III\uff09";
            case "\u84b8" -> "\u53d7\u6f6e\u65f6\u6f5c\u884c \u21d2 \u84b8\u6c7d\u5f39\u5c04\uff08\u529b\u5ea6\u8d70\u914d\u7f6e ruleZhengPower\uff09";
            case "\u6df1" -> "\u5728\u6c34\u4e0b\u5b8c\u5168\u6d88\u5931\uff08\u9690\u8eab + \u65e0\u58f0\uff09";
            case "\u6d6e" -> "\u5728\u6c34\u91cc\u81ea\u52a8\u6d6e\u5230\u6c34\u9762";
            // pct turns the configured fraction into a whole percent, so 0.25 is shown as "25%".
            case "\u6c5b" -> "\u6e7f\u4e86\u7684\u76ee\u6807 +" + pct(ModConfig.RULE_XUN_BONUS.get());
            case "\u51dd" -> "\u534a\u5f84 10 \u683c \u00b7 \u971c\u51b0\u94fa\u8def + \u6c34\u91cc\u5b9a\u8eab + \u5ca9\u6d46\u8868\u9762\u80fd\u8d70";
            case "\u6cfd" -> "\u6c34\u5411\u5916\u8513\u5ef6\uff08\u6709\u4e0a\u9650\uff09";
            case "\u51bb" -> "\u811a\u4e0b 5\u00d75 \u6c34\u9762\u7ed3\u971c\u51b0";
            // The radius is printed with no decimals, so a configured 4.6 appears as "5".
            case "\u70ec" -> "\u534a\u5f84 " + String.format("%.0f", ModConfig.RULE_JIN_RADIUS.get())
                    + " \u683c \u00b7 \u6301\u7eed\u707c\u70e7 + \u62d6\u6162";
            case "\u66ae" -> "\u534a\u5f84 12 \u683c \u00b7 \u654c\u4eba\u53d1\u5149";
            case "\u60ac" -> "\u534a\u5f84 12 \u683c \u00b7 \u654c\u4eba\u4e0e\u6389\u843d\u7269\u540a\u5728\u534a\u7a7a";
            case "\u972d" -> "\u534a\u5f84 12 \u683c \u00b7 \u8ff7\u96fe\u51cf\u901f";
            case "\u95f8" -> "\u7ad9\u5b9a\u4e0d\u52a8\u65f6\u534a\u5f84 10 \u683c\u538b\u4f4f\u654c\u4eba\uff08\u4e00\u52a8\u5c31\u677e\uff09";
            case "\u7262" -> "\u534a\u5f84 10 \u683c \u00b7 \u6346\u4f4f\u654c\u4eba";
            // The duration is configured in ticks and shown in seconds through sec.
            case "\u6b62" -> "\u534a\u5f84 12 \u683c \u00b7 \u6301\u7eed " + sec(ModConfig.RULE_ZH_TICKS.get())
                    + " \u00b7 \u6253\u88ab\u505c\u4f4f\u7684\u76ee\u6807 +"
                    + pct(ModConfig.RULE_ZH_STOP_BONUS.get());
            // The light level is printed as-is, and the multiplier is shown with one decimal, so
            // 1.5 stays "1.5".
            case "\u7167" -> "\u968f\u8eab\u5149\u6e90\u7b49\u7ea7 " + String.valueOf(ModConfig.RULE_ZHAO_LIGHT.get())
                    + " \u00b7 \u5bf9\u7740\u706b\u76ee\u6807 \u00d7"
                    + String.format("%.1f", ModConfig.RULE_ZHAO_BURN_MULT.get());
            case "\u9668" -> "\u843d\u5730\u7838\u51fa\u534a\u5f84 4 \u683c\u706b\u5708";
            case "\u96f7" -> "\u96e8\u4e2d\u51fa\u624b " + pct(ModConfig.RULE_LEI_CHANCE.get())
                    + " \u51e0\u7387\u5f15\u96f7\uff08\u96f7\u66b4\u7ffb\u500d \u00b7 \u9700\u62c9\u5f00 3 \u683c\uff09";
            case "\u7089" -> "\u534a\u5f84 4 \u683c\u6e05\u706b \u00b7 \u7ad9\u5728\u706b\u91cc\u56de\u8840 1.0";
            case "\u85aa" -> "\u65b0\u751f\u7684\u654c\u4eba\u81ea\u5e26\u706b\u7130";
            case "\u706d" -> "\u534a\u5f84 5 \u683c \u00b7 \u706b\u88ab\u505c\u6389";
            case "\u7fbd" -> "\u843d\u5730\u65e0\u58f0\uff08\u5760\u843d\u8ddd\u79bb\u88ab\u538b\u4f4f\uff09";
            case "\u7a7a" -> "\u96e8\u4e2d\u65e0\u58f0 \u00b7 \u96f7\u4e0d\u4f1a\u5288\u4f60";
            case "\u5bc2" -> "\u7834\u574f\u65b9\u5757\u4e0d\u60ca\u52a8\u4efb\u4f55\u4e1c\u897f";
            case "\u9690" -> "\u534a\u5f84 12 \u683c \u00b7 \u654c\u4eba\u5931\u53bb\u4f60\u7684\u76ee\u6807";
            case "\u9759" -> "\u534a\u5f84 12 \u683c \u00b7 \u4e00\u5207\u58f0\u97f3\u88ab\u62bd\u8d70";
            case "\u96f9" -> "\u534a\u5f84 12 \u683c \u00b7 \u6bcf 10 \u523b "
                    + String.format("%.1f", ModConfig.RULE_BAO_DAMAGE.get()) + " \u70b9\u4f24\u5bb3";
            case "\u5792" -> "\u843d\u5730\u628a\u5468\u56f4\u63a8\u5f00";
            case "\u7530" -> "\u51fb\u6740\u5904\u5728\u539f\u5904\u957f\u51fa\u4e00\u682a\u690d\u7269";
            case "\u5b9a" -> "\u534a\u5f84 10 \u683c \u00b7 \u91cd\u529b\u5931\u6548\uff0c\u6389\u843d\u7269\u60ac\u505c";
            case "\u5c4b" -> "\u534a\u5f84 8 \u683c \u00b7 \u96e8\u96ea\u5bf9\u4f60\u65e0\u6548\u3001\u7740\u706b\u7684\u751f\u7269\u4e0d\u706d";
            case "\u9716" -> "\u534a\u5f84 6 \u683c \u00b7 \u6bcf 60 \u523b\u957f\u8349\u5f00\u82b1";
            case "\u6674" -> "\u9732\u5929\u65f6\u6bcf 200 \u523b\u628a\u96e8\u505c\u6389";
            case "\u57ce" -> "\u534a\u5f84 16 \u683c \u00b7 \u65b9\u5757\u9489\u4f4f + \u4e0d\u5237\u602a";
            case "\u56fa" -> "\u534a\u5f84 5 \u683c \u00b7 \u6bcf 20 \u523b\u6e05\u4e00\u6b21\u706b";
            case "\u54d1" -> "\u62e6\u4e0b\u9644\u8fd1\u7684\u4f5c\u7269\u751f\u957f\uff08\u5e26\u300c\u5f8b\u300d\u65f6\u8c41\u514d\uff09";
            default -> "";
        };
    }

    /**
     * The fraction is scaled by 100 and rounded to a whole number, e.g. 0.125 becomes 12.5 and is
     * shown as "13%".
     */
    private static String pct(double v) { return String.format("%.0f%%", v * 100); }

    /**
     * Converts ticks at 20 per second and prints no decimals before the suffix, so 100 ticks gives
     * "5" and 30 ticks gives 1.5, which rounds to "2".
     */
    private static String sec(int ticks) { return String.format("%.0f 秒", ticks / 20.0); }
}
