/*
 * Builds, at class load, a fixed catalogue of scroll abilities and rule entries keyed by id, and
 * serves it to the per-player skill panel. Each entry bundles a grant callback, a status-text
 * producer that reads the player's capability data, a loot source text and default weight, an
 * optional on/off Toggle and an optional detail action. Separate maps hold the inscription hooks
 * that raise use counts, and the extra chest loot tables for each id. Rule entries drive a fusion
 * chain: unlocking single rules can fuse composites, enough composites fuse 律, and all composites
 * fuse 终律, with forgeCheck running these steps in that order. Panel requests go through rows,
 * toggle and openDetail. send reruns the fusion, tag and recall steps before packing the rows into
 * an AbilityListPacket.
 */
package cn.cytavel.server;

import cn.cytavel.ModConfig;
import cn.cytavel.cap.ChujueAbility;
import cn.cytavel.cap.CombatAbility;
import cn.cytavel.cap.DomainAbility;
import cn.cytavel.cap.DuocuiAbility;
import cn.cytavel.cap.ImmortalAbility;
import cn.cytavel.cap.ModCapabilities;
import cn.cytavel.cap.RuleAbility;
import cn.cytavel.cap.ShadowAbility;
import cn.cytavel.cap.ShihunAbility;
import cn.cytavel.cap.SubstituteAbility;
import cn.cytavel.cap.TideAbility;
import cn.cytavel.cap.XuezhaiAbility;
import cn.cytavel.cap.ZheguangAbility;
import cn.cytavel.common.ScrollRarity;
import cn.cytavel.network.AbilityListPacket;
import cn.cytavel.network.ModNetwork;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.IntSupplier;
import java.util.function.ObjIntConsumer;
import java.util.function.ToIntFunction;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.PacketDistributor;

/**
 * 卷轴技能注册中心：每个条目（Ability）对应一张卷子的能力，供技能面板列出、开关与查看详情。
 */
public final class AbilityRegistry {

    /**
     * These ids are reused by the registrations, by the switches in tierMax and isLearned, and as
     * loot table keys. Some places spell the same ids as literals, such as "cytavel" or "tishen"
     * in the inscribe calls, so renaming an id means changing both the constant and those
     * literals.
     */
    public static final String CYTAVEL_ID = "cytavel";
    public static final String SUBSTITUTE_ID = "tishen";
    public static final String SHIHUN_ID = "shihun";
    public static final String XUEZHAI_ID = "xuezhai";
    public static final String SHADOW_ID = "yingdun";
    public static final String TIDE_ID = "kuangchao";
    public static final String BUXIU_ID = "buxiu";
    public static final String ZHEGUANG_ID = "zheguang";
    /**
     * Fallback entry returned by byId when the id is null or not registered.
     */
    public static final String DEFAULT_ID = CYTAVEL_ID;
    /**
     * Fixed panel colours that override the rarity colour in rows: COMPOSITE_RGB for composite
     * rules, FINAL_RGB for 终律.
     */
    private static final int COMPOSITE_RGB = 0x66E0FF;
    private static final int FINAL_RGB = 0xFFD24A;
    /**
     * Number of fused composites checkLaw requires before it unlocks rule_lu; lawForgeNeed exposes
     * it, and allStatus shows it as the target.
     */
    private static final int LAW_FORGE_NEED = 3;
    /**
     * Entity tag that ensureLawTag adds once 终律 is unlocked; it is public so other code can test
     * for it by name.
     */
    public static final String FINAL_LAW_TAG = "canjuanzhi_final_law";

    /** 本面板单条目来源：显示名 + 据玩家现有能力数据产出的状态文本（未学起时返回空串） */
    public record Ability(String id, String displayName,
                          BiFunction<ServerPlayer, DomainAbility, Boolean> grant,
                          Function<ServerPlayer, String> status,
                          String source,
                          int lootWeight,
                          Toggle toggle,
                          Consumer<ServerPlayer> detail) {
    }

    /** 可独立开关的技能绑定；state 返回 null 表示未学（无开关可显示） */
    public record Toggle(Function<ServerPlayer, Boolean> state, Consumer<ServerPlayer> action) {
    }

    /**
     * Both maps are LinkedHashMaps, so iteration follows first registration order, and rows relies
     * on that order as the final tie-break. They must be declared above the static block, because
     * static initialisers run in textual order and register would otherwise write into a null map.
     */
    private static final Map<String, Ability> ABILITIES = new LinkedHashMap<>();
    /**
     * Inscription hooks by entry id. An id without an entry here reports 0 uses, and neither
     * inscribe nor setTier can raise it.
     */
    private static final Map<String, Inscribe> INSCRIBES = new LinkedHashMap<>();

    static {
        // 冥泽
        register(new Ability(CYTAVEL_ID, "冥泽",
            (sp, ability) -> {
                // This grant uses the DomainAbility passed in by the caller instead of fetching
                // its own. Null data or an already set unlocked flag returns false without
                // changing anything, so true means a fresh unlock.
                if (ability == null || ability.isUnlocked()) {
                    return false;
                }
                ability.setUnlocked(true);
                return true;
            },
        sp -> {
                // The status reads the capability again from the player. An empty string is the
                // "not learned" signal used by every status producer in this registry.
                DomainAbility data = ModCapabilities.get(sp);
                if (data == null || !data.isUnlocked()) {
                    return "";
                }
                // Mastery.of maps the use count to a tier. A maxed tier shows only its level with
                // the no-cooldown note; otherwise the text is level over tierCount, so level 2 of
                // 4 reads "2/4 阶".
                Mastery.Bonus b = Mastery.of(data.getMasteryUses());
                String tier = b.maxed()
                    ? b.level() + " 阶 · 圆满（无冷却）"
                    : b.level() + "/" + b.tierCount() + " 阶";
                // The soul figure is the current size of the soul collection, so it shows the
                // present pool rather than a running total.
                return "熟练度 " + data.getMasteryUses()
                    + " 次 · " + tier
                    + " · 灵魂 " + data.getSouls().size() + " 条";
            }, "合成：6 纸 + 2 墨囊 + 1 灵魂沙", 3, null, DomainManager::sendSoulList));
        // 替死：最稀有的一张宝箱卷轴
            register(new Ability(SUBSTITUTE_ID, "替死",
                (sp, ability) -> {
                // The same pattern repeats in every scroll grant below: fetch the entry's own
                // capability, refuse when it is absent or already unlocked, otherwise set unlocked
                // and return true.
                SubstituteAbility sub = ModCapabilities.substitute(sp);
                if (sub == null || sub.isUnlocked()) {
                    return false;
                }
                sub.setUnlocked(true);
                return true;
        },
            sp -> {
            SubstituteAbility sub = ModCapabilities.substitute(sp);
            if (sub == null || !sub.isUnlocked()) return "";
            long now = sp.m_284548_().m_46467_();
            // The remaining difference is clamped at 0 and divided by 20 into the seconds shown,
            // then split into minutes and two-digit seconds. Example: 2450 left gives 122, printed
            // as 2:02.
            long cdLeft = Math.max(0, sub.getCooldownUntil() - now) / 20;
            // Whether it shows cooling or ready is decided from the raw values, not from cdLeft. A
            // remainder under 20 therefore still prints as cooling 0:00.
            String cd = sub.getCooldownUntil() > now
                ? "冷却中 " + cdLeft / 60 + ":" + String.format("%02d", cdLeft % 60) : "就绪";
            // The tier comes from the lifetime use count and supplies the invulnerability seconds
            // in the text.
            Substitute.Tier t = Substitute.tierOf(sub.getUses());
            int cost = ModConfig.SUBSTITUTE_SOUL_COST.get();
            DomainAbility dom = ModCapabilities.get(sp);
            // The soul cost is described as payable only when the configured cost is positive and
            // 冥泽 is unlocked; otherwise the text says the price is the cooldown. dom is
            // null-checked here before getSouls is read on the true branch.
            boolean payReal = cost > 0 && dom != null && dom.isUnlocked();
            String costTxt = !payReal ? "代价 冷却（未习得冥泽 ⇒ 无魂可烧）"
            : "献祭 " + cost + " 条魂（池中 " + dom.getSouls().size() + " 条）";
            // A disabled substitute keeps all of its figures in the text but gets the 【已关闭】
            // prefix.
            return (sub.isEnabled() ? "" : "【已关闭】")
                + "替你死过 " + sub.getUses() + " 次 · " + cd
                + " · 无敌 " + t.invulnSeconds() + " 秒 · " + costTxt;
        }, "宝箱（最稀有的一张）", 1,
            new Toggle(sp -> {
                // The toggle state is null, which hides the switch, for players who have not
                // unlocked the substitute; otherwise it is the current enabled flag.
                SubstituteAbility s = ModCapabilities.substitute(sp);
                return (s == null || !s.isUnlocked()) ? null : s.isEnabled();
            }, sp -> {
                // Flipping is ignored while locked, so the switch can never enable an unlearned
                // substitute. The new state picks the on or off translation key for the player
                // notice.
                SubstituteAbility s = ModCapabilities.substitute(sp);
                if (s == null || !s.isUnlocked()) return;
                boolean on = !s.isEnabled();
                s.setEnabled(on);
                sp.m_5661_(net.minecraft.network.chat.Component.m_237115_(on
                    ? "canjuanzhi.msg.substitute_on"
                    : "canjuanzhi.msg.substitute_off"), false);
            }), null));
        // 噬魂：击杀回血
            register(new Ability(SHIHUN_ID, "噬魂",
                (sp, ability) -> {
                ShihunAbility s = ModCapabilities.shihun(sp);
                if (s == null || s.isUnlocked()) {
                    return false;
                }
                s.setUnlocked(true);
                return true;
        },
            sp -> {
            ShihunAbility s = ModCapabilities.shihun(sp);
            if (s == null || !s.isUnlocked()) {
                return "";
            }
                // The tier is chosen by kill count. percent is a fraction shown times 100, so 0.05
                // prints as 5%; cap prints with no decimals and the healed total with one.
                Shihun.Tier t = Shihun.tierOf(s.getUses());
            return "击杀 " + s.getUses() + " 次 · 每次回复 "
                + String.format("%.0f%%", t.percent() * 100) + "（上限 "
                    + String.format("%.0f", t.cap()) + "）"
                + " · 累计吸回 " + String.format("%.1f", s.getHealed());
            }, "宝箱：远古城市 / 要塞图书馆 / 林地府邸 / 堡垒宝藏", 2, null, null));
            // 血债：缺血越多加成越高
            register(new Ability(XUEZHAI_ID, "血债",
                (sp, ability) -> {
                XuezhaiAbility s = ModCapabilities.xuezhai(sp);
                if (s == null || s.isUnlocked()) {
                    return false;
                }
                s.setUnlocked(true);
                return true;
        },
            sp -> {
            XuezhaiAbility s = ModCapabilities.xuezhai(sp);
            if (s == null || !s.isUnlocked()) return "";
            BloodDebt.Tier t = BloodDebt.tierOf(s.getUses());
            // Missing health as a whole percent. With max 20 and current 8, 1 − 8/20 = 0.6 gives
            // 60. A non-positive max yields 0 so the division is skipped, and health above max
            // clamps to 0.
            float mhp = sp.m_21233_();
            int missPct = mhp <= 0 ? 0 : (int) (Math.max(0, 1 - sp.m_21223_() / mhp) * 100);
            // The active or inactive wording depends only on isActive from the capability. missPct
            // is displayed, but it does not decide that state.
            return (s.isActive() ? "生效中（缺血 " + missPct + "%）" : "未生效（血量高于 60%）")
                + " · 每缺血 10% 就 +" + String.format("%.0f%%", t.per() * 100)
                + "（上限 " + String.format("%.0f%%", t.cap() * 100) + "）"
                + " · 欠债 " + s.getUses() + " 次";
            }, "合成（无序）：纸 + 墨囊 + 红石 + 骨粉", 2, null, null));
            // 影遁 —— 出处：远古城市 / 要塞图书馆 / 林地府邸
            register(new Ability(SHADOW_ID, "影遁",
                (sp, ability) -> {
                ShadowAbility s = ModCapabilities.shadow(sp);
                if (s == null || s.isUnlocked()) {
                    return false;
                }
                s.setUnlocked(true);
                return true;
        },
            sp -> {
            ShadowAbility s = ModCapabilities.shadow(sp);
            if (s == null || !s.isUnlocked()) return "";
            Yingdun.Tier t = Yingdun.tierOf(s.getUses());
            long now = sp.m_284548_().m_46467_();
            long left = Math.max(0, s.getCooldownUntil() - now) / 20;
            // Being in shadow takes priority over the cooldown text. The cooldown text appears
            // only while getCooldownUntil is still ahead of now; otherwise the hint to sneak is
            // shown.
            String state = s.isShadowing() ? "影遁中（隐身 + 疾行）" : s.getCooldownUntil() > now
                ? "破影冷却 " + left + " 秒" : "潜行即可入影";
            return state
                + " · 疾行 +" + String.format("%.0f%%", t.move() * 100)
                + " · 破影一击 +" + String.format("%.0f%%", t.breakBonus() * 100)
                + " · 影袭 " + s.getUses() + " 次";
            }, "宝箱：远古城市 / 要塞图书馆 / 林地府邸", 2, null, null));
            // 狂潮：连杀叠层
            register(new Ability(TIDE_ID, "狂潮",
                (sp, ability) -> {
                TideAbility s = ModCapabilities.tide(sp);
                if (s == null || s.isUnlocked()) {
                    return false;
                }
                s.setUnlocked(true);
                return true;
        },
            sp -> {
            TideAbility s = ModCapabilities.tide(sp);
            if (s == null || !s.isUnlocked()) return "";
            Kuangchao.Tier t = Kuangchao.tierOf(s.getUses());
            long now = sp.m_284548_().m_46467_();
            // The chain window is taken from the tier in seconds and converted with × 20. Time
            // left is the window minus the time since the last kill, clamped at 0, then divided by
            // 20. Example: a 5-second window is 100; 30 after a kill leaves 70, shown as 3
            // seconds.
            long win = t.windowSeconds() * 20L;
            long lastKill = s.getLastKillTick();
            long left = Math.max(0, win - (now - lastKill)) / 20;
            int stacks = s.getStacks();
            // The full-tide marker needs a positive cap, so a tier with cap 0 never shows it, even
            // though 0 stacks would meet stacks >= cap.
            String full = (stacks >= t.cap() && t.cap() > 0) ? "【满潮】" : "";
            // With no stacks the window text is dropped entirely in favour of the receded wording.
            String streak = stacks <= 0 ? "潮已退"
                : "连杀 " + stacks + "/" + t.cap() + " 层（断链 " + left + " 秒）";
            return full + streak
                + " · 每层 +" + String.format("%.0f%%", t.atk() * 100) + " 攻击"
                + " / +" + String.format("%.0f%%", t.move() * 100) + " 移速"
                + " · 累计击杀 " + s.getUses();
            }, "合成（无序）：纸 + 墨囊 + 红石 + 海带", 1, null, null));
            // 不朽 —— 出处：远古城市 / 堡垒宝藏
            register(new Ability(BUXIU_ID, "不朽",
                (sp, ability) -> {
                ImmortalAbility s = ModCapabilities.immortal(sp);
                if (s == null || s.isUnlocked()) {
                    return false;
                }
                s.setUnlocked(true);
                return true;
        },
            sp -> {
            ImmortalAbility im = ModCapabilities.immortal(sp);
            if (im == null || !im.isUnlocked()) return "";
            // The tier is chosen by how many lethal hits have been stopped. exp, cap and floor
            // come from that tier; cap and floor are fractions printed as percents.
            Buxiu.Tier b = Buxiu.tierOf(im.getSaves());
            long now = sp.m_284548_().m_46467_();
            long left = Math.max(0, im.getCooldownUntil() - now) / 20;
            // The interception part of the text switches between the remaining cooldown seconds
            // and the ready wording, which carries the tier's window length.
            return "减伤指数 " + String.format("%.1f", b.exp()) + "（越低血越硬）"
                + " · 每刻上限 " + String.format("%.0f%%", b.cap() * 100)
                + " · 濒死保底 " + String.format("%.0f%%", b.floor() * 100)
                + " · 拦下致命 " + im.getSaves() + " 次"
                + " · 死亡拦截 "
                + (im.getCooldownUntil() > now ? "冷却 " + left + " 秒"
                : "就绪（无敌窗口 " + b.windowSeconds() + " 秒）");
            }, "宝箱：只在最稀有的两张表里出（远古城市 / 堡垒宝藏），概率极低", 1, null, null));
            // 折光 —— 出处：远古城市 / 要塞图书馆 / 林地府邸
            register(new Ability(ZHEGUANG_ID, "折光",
                (sp, ability) -> {
                ZheguangAbility s = ModCapabilities.zheguang(sp);
                if (s == null || s.isUnlocked()) {
                    return false;
                }
                s.setUnlocked(true);
                return true;
        },
            sp -> {
            ZheguangAbility zg = ModCapabilities.zheguang(sp);
            if (zg == null || !zg.isUnlocked()) return "";
            // The tier comes from the backstab count. The angle is printed in degrees with no
            // decimals and the bonus as a percent.
            Zheguang.Tier z = Zheguang.tierOf(zg.getBackstabs());
            return "没看你的一击落空（角度 " + String.format("%.0f°", z.angle()) + " 以上）"
                + " · 绕背 +" + String.format("%.0f%%", z.bonus() * 100)
                + " · 绕背命中 " + zg.getBackstabs() + " 次（远程不吃这套：箭矢照常命中）";
            }, "宝箱：远古城市 / 要塞图书馆 / 林地府邸", 2, null, null));
            // 处决 —— 出处：远古城市 / 要塞图书馆 / 林地府邸（稀有卷）
            register(new Ability("chujue", "处决",
                (sp, ability) -> {
                // Entries from here on use a compact grant with the same refuse-or-unlock logic,
                // and delegate their status text to a static method on another class.
                ChujueAbility c = ModCapabilities.chujue(sp);
                if (c == null || c.isUnlocked()) return false;
                c.setUnlocked(true);
                return true;
                }, Chujue::status, "宝箱（远古城市 / 要塞图书馆 / 林地府邸）· 稀有",
            2, null, null));
        // 普通档
            register(new Ability("tough", "韧",
                (sp, ability) -> { CombatAbility c = ModCapabilities.tough(sp); if (c == null || c.isUnlocked()) return false; c.setUnlocked(true); return true; },
                CommonNine::statusTough, "宝箱（随机一张，普通档）· 普通", 3, null, null));
            register(new Ability("swift", "捷",
                (sp, ability) -> { CombatAbility c = ModCapabilities.swift(sp); if (c == null || c.isUnlocked()) return false; c.setUnlocked(true); return true; },
                CommonNine::statusSwift, "宝箱（随机一张，普通档）· 普通", 3, null, null));
            register(new Ability("resist", "抗",
                (sp, ability) -> { CombatAbility c = ModCapabilities.resist(sp); if (c == null || c.isUnlocked()) return false; c.setUnlocked(true); return true; },
                CommonNine::statusResist, "宝箱（随机一张，普通档）· 普通", 3, null, null));
            register(new Ability("breathe", "息",
                (sp, ability) -> { CombatAbility c = ModCapabilities.breathe(sp); if (c == null || c.isUnlocked()) return false; c.setUnlocked(true); return true; },
                CommonNine::statusBreathe, "宝箱（随机一张，普通档）· 普通", 3, null, null));
            register(new Ability("sense", "寻",
                (sp, ability) -> { CombatAbility c = ModCapabilities.sense(sp); if (c == null || c.isUnlocked()) return false; c.setUnlocked(true); return true; },
                CommonNine::statusSense, "宝箱（随机一张，普通档）· 普通", 3, null, null));
            register(new Ability("sate", "饱",
                (sp, ability) -> { CombatAbility c = ModCapabilities.sate(sp); if (c == null || c.isUnlocked()) return false; c.setUnlocked(true); return true; },
                CommonNine::statusSate, "宝箱（随机一张，普通档）· 普通", 3, null, null));
            register(new Ability("scavenge", "拾",
                (sp, ability) -> { CombatAbility c = ModCapabilities.scavenge(sp); if (c == null || c.isUnlocked()) return false; c.setUnlocked(true); return true; },
                CommonNine::statusScavenge, "宝箱（随机一张，普通档）· 普通", 3, null, null));
            register(new Ability("ward", "护",
                (sp, ability) -> { CombatAbility c = ModCapabilities.ward(sp); if (c == null || c.isUnlocked()) return false; c.setUnlocked(true); return true; },
                CommonNine::statusWard, "宝箱（随机一张，普通档）· 普通", 3, null, null));
            register(new Ability("vigor", "力",
                (sp, ability) -> { CombatAbility c = ModCapabilities.vigor(sp); if (c == null || c.isUnlocked()) return false; c.setUnlocked(true); return true; },
                CommonNine::statusVigor, "宝箱（随机一张，普通档）· 普通", 3, null, null));
        // 稀有档
            register(new Ability("gather", "聚",
                (sp, ability) -> { CombatAbility c = ModCapabilities.gather(sp); if (c == null || c.isUnlocked()) return false; c.setUnlocked(true); return true; },
                CommonSix::statusGather, "宝箱（随机一张，稀有档）· 稀有", 2, null, null));
            register(new Ability("siphon", "汲",
                (sp, ability) -> { CombatAbility c = ModCapabilities.siphon(sp); if (c == null || c.isUnlocked()) return false; c.setUnlocked(true); return true; },
                CommonSix::statusSiphon, "宝箱（随机一张，稀有档）· 稀有", 2, null, null));
            register(new Ability("endure", "忍",
                (sp, ability) -> { CombatAbility c = ModCapabilities.endure(sp); if (c == null || c.isUnlocked()) return false; c.setUnlocked(true); return true; },
                CommonSix::statusEndure, "宝箱（随机一张，稀有档）· 稀有", 2, null, null));
            register(new Ability("leap", "跃",
                (sp, ability) -> { CombatAbility c = ModCapabilities.leap(sp); if (c == null || c.isUnlocked()) return false; c.setUnlocked(true); return true; },
                CommonSix::statusLeap, "宝箱（随机一张，稀有档）· 稀有", 2, null, null));
            register(new Ability("hurl", "掷",
                (sp, ability) -> { CombatAbility c = ModCapabilities.hurl(sp); if (c == null || c.isUnlocked()) return false; c.setUnlocked(true); return true; },
                CommonSix::statusHurl, "宝箱（随机一张，稀有档）· 稀有", 2, null, null));
            register(new Ability("nocturne", "夜",
                (sp, ability) -> { CombatAbility c = ModCapabilities.nocturne(sp); if (c == null || c.isUnlocked()) return false; c.setUnlocked(true); return true; },
                CommonSix::statusNocturne, "宝箱（随机一张，稀有档）· 稀有", 2, null, null));
        // 史诗档
            register(new Ability("keen", "锋",
                (sp, ability) -> { CombatAbility c = ModCapabilities.keen(sp); if (c == null || c.isUnlocked()) return false; c.setUnlocked(true); return true; },
                EpicSix::statusKeen, "宝箱（史诗卷只从稀有表出）· 史诗", 1, null, null));
            register(new Ability("momentum", "势",
                (sp, ability) -> { CombatAbility c = ModCapabilities.momentum(sp); if (c == null || c.isUnlocked()) return false; c.setUnlocked(true); return true; },
                EpicSix::statusMomentum, "宝箱（史诗卷只从稀有表出）· 史诗", 1, null, null));
            register(new Ability("rend", "裂",
                (sp, ability) -> { CombatAbility c = ModCapabilities.rend(sp); if (c == null || c.isUnlocked()) return false; c.setUnlocked(true); return true; },
                EpicSix::statusRend, "宝箱（史诗卷只从稀有表出）· 史诗", 1, null, null));
            register(new Ability("corrode", "蚀",
                (sp, ability) -> { CombatAbility c = ModCapabilities.corrode(sp); if (c == null || c.isUnlocked()) return false; c.setUnlocked(true); return true; },
                EpicSix::statusCorrode, "宝箱（史诗卷只从稀有表出）· 史诗", 1, null, null));
            register(new Ability("evade", "避",
                (sp, ability) -> { CombatAbility c = ModCapabilities.evade(sp); if (c == null || c.isUnlocked()) return false; c.setUnlocked(true); return true; },
                EpicSix::statusEvade, "宝箱（史诗卷只从稀有表出）· 史诗", 1, null, null));
            register(new Ability("combo", "连",
                (sp, ability) -> { CombatAbility c = ModCapabilities.combo(sp); if (c == null || c.isUnlocked()) return false; c.setUnlocked(true); return true; },
                EpicSix::statusCombo, "宝箱（史诗卷只从稀有表出）· 史诗", 1, null, null));
        // 传奇档
            register(new Ability("encore", "回响",
                (sp, ability) -> { CombatAbility c = ModCapabilities.encore(sp); if (c == null || c.isUnlocked()) return false; c.setUnlocked(true); return true; },
                Grimoire::statusEncore, "宝箱（最稀有的几张表）· 传奇", 1, null, null));
            register(new Ability("immovable", "不动",
                (sp, ability) -> { CombatAbility c = ModCapabilities.immovable(sp); if (c == null || c.isUnlocked()) return false; c.setUnlocked(true); return true; },
                Grimoire::statusImmovable, "宝箱（最稀有的几张表）· 传奇", 1, null, null));
            register(new Ability("pact", "契约",
                (sp, ability) -> { CombatAbility c = ModCapabilities.pact(sp); if (c == null || c.isUnlocked()) return false; c.setUnlocked(true); return true; },
                Grimoire::statusPact, "宝箱（最稀有的几张表）· 传奇", 1, null, null));
            register(new Ability("sunder", "碎甲",
                (sp, ability) -> { CombatAbility c = ModCapabilities.sunder(sp); if (c == null || c.isUnlocked()) return false; c.setUnlocked(true); return true; },
                Grimoire::statusSunder, "宝箱（最稀有的几张表）· 传奇", 1, null, null));
            register(new Ability("resonance", "共鸣",
                (sp, ability) -> { CombatAbility c = ModCapabilities.resonance(sp); if (c == null || c.isUnlocked()) return false; c.setUnlocked(true); return true; },
                Legendary::statusResonance, "宝箱（最稀有的几张表）· 传奇", 1, null, null));
            register(new Ability("duel", "决斗",
                (sp, ability) -> { CombatAbility c = ModCapabilities.duel(sp); if (c == null || c.isUnlocked()) return false; c.setUnlocked(true); return true; },
                Legendary::statusDuel, "宝箱（最稀有的几张表）· 传奇", 1, null, null));
        // 神话档：不可合成
            register(new Ability("ironlaw", "铁律",
                (sp, ability) -> { CombatAbility c = ModCapabilities.ironlaw(sp); if (c == null || c.isUnlocked()) return false; c.setUnlocked(true); return true; },
                Mythic::statusIronlaw, "神话宝箱（远古城市 / 堡垒宝藏）· 不可合成", 0, null, null));
            // Mythic entries register a loot weight of 0. lootWeightOf returns that 0 unless the
            // config override list names the id.
            register(new Ability("devour", "吞天",
                (sp, ability) -> { CombatAbility c = ModCapabilities.devour(sp); if (c == null || c.isUnlocked()) return false; c.setUnlocked(true); return true; },
                Mythic::statusDevour, "神话宝箱（远古城市 / 堡垒宝藏）· 不可合成", 0, null, null));
            register(new Ability("rewind", "回溯",
                (sp, ability) -> { CombatAbility c = ModCapabilities.rewind(sp); if (c == null || c.isUnlocked()) return false; c.setUnlocked(true); return true; },
                Mythic::statusRewind, "神话宝箱（远古城市 / 堡垒宝藏）· 不可合成", 0, null, null));
            register(new Ability("samsara", "轮回",
                (sp, ability) -> { CombatAbility c = ModCapabilities.samsara(sp); if (c == null || c.isUnlocked()) return false; c.setUnlocked(true); return true; },
                Mythic::statusSamsara, "神话宝箱（远古城市 / 堡垒宝藏）· 不可合成", 0, null, null));
            register(new Ability("po", "破",
                (sp, ability) -> { CombatAbility c = ModCapabilities.po(sp); if (c == null || c.isUnlocked()) return false; c.setUnlocked(true); return true; },
                Po::status, "宝箱（远古城市 / 要塞图书馆 / 林地府邸）· 稀有", 2, null, null));
            register(new Ability("guan", "贯",
                (sp, ability) -> { CombatAbility c = ModCapabilities.guan(sp); if (c == null || c.isUnlocked()) return false; c.setUnlocked(true); return true; },
                Guan::status, "宝箱（远古城市 / 要塞图书馆 / 林地府邸）· 稀有", 2, null, null));
            register(new Ability("ji", "棘",
                (sp, ability) -> { CombatAbility c = ModCapabilities.ji(sp); if (c == null || c.isUnlocked()) return false; c.setUnlocked(true); return true; },
                Ji::status, "宝箱（远古城市 / 要塞图书馆 / 林地府邸）· 普通", 3, null, null));
            register(new Ability("shi", "弑",
                (sp, ability) -> { CombatAbility c = ModCapabilities.shi(sp); if (c == null || c.isUnlocked()) return false; c.setUnlocked(true); return true; },
                Shi::status, "宝箱（远古城市 / 要塞图书馆 / 林地府邸）· 史诗", 1, null, null));
            register(new Ability("duocui", "夺萃",
                (sp, ability) -> { DuocuiAbility c = ModCapabilities.duocui(sp); if (c == null || c.isUnlocked()) return false; c.setUnlocked(true); return true; },
                Duocui::status, "宝箱（远古城市 / 要塞图书馆 / 林地府邸）· 普通", 3, null, null));

        // ===== 规则系统 =====
        // 12 条单规则
        rule("rule_chao",  "潮");
        // Each single rule becomes a panel entry through rule(). The entries share one grant,
        // status and toggle shape, and differ only by id and display name.
        rule("rule_zhi",   "滞");
        rule("rule_yan",   "焰");
        rule("rule_mo",    "默");
        rule("rule_zhong", "重");
        rule("rule_yun",   "云");
        rule("rule_ding",  "钉");
        rule("rule_sheng", "生");
        rule("rule_ting",  "停");
        rule("rule_luck",  "运");
        rule("rule_xi",    "隙");
        rule("rule_su",    "速");
        // 6 条复合规则：成员规则读全后自动熔成，装上占 1 个规则槽位
        composite("rule_c_fengyu");
        // composite() skips an id that RuleRegistry does not define, so an undefined composite
        // simply has no panel row.
        composite("rule_c_shuangtian");
        composite("rule_c_wuhen");
        composite("rule_c_zhanzui");
        composite("rule_c_shanyue");
        composite("rule_c_youyu");
        // 律：任意 3 条复合熔成后自动熔出
        register(new Ability("rule_lu", "律",
                (sp, ability) -> {
                    // rule_lu has no scroll. Its grant only activates it when the player already
                    // has it unlocked, and it returns false in every case, so reading it never
                    // counts as a fresh unlock. Unlocking happens in checkLaw.
                    RuleAbility r = ModCapabilities.rules(sp);
                    if (r == null || !r.isUnlocked("rule_lu")) return false;
                    r.activate("rule_lu");
                    return false;
                }, AbilityRegistry::allStatus,
                "**终极**：任意 3 条复合规则熔成之后自动熔出（熔律不消耗那几条复合）—— 不需要额外的卷子",
                0, new Toggle(sp -> {
                    // While locked the toggle state is null; the switch action goes through
                    // ruleEquip, which handles both removing and equipping.
                    RuleAbility r = ModCapabilities.rules(sp);
                    return (r == null || !r.isUnlocked("rule_lu")) ? null : r.isActive("rule_lu");
                }, sp -> ruleEquip(sp, "rule_lu", "律")), null));
        // 终律：全部复合熔成后自动熔出
        register(new Ability("rule_zhonglv", "终律",
                (sp, ability) -> {
                    // Like 律, 终律 is unlocked only by checkFinal. This grant just equips an already
                    // unlocked one and returns false.
                    RuleAbility r = ModCapabilities.rules(sp);
                    if (r == null || !r.isUnlocked("rule_zhonglv")) return false;
                    r.equip("rule_zhonglv");
                    return false;
                }, AbilityRegistry::finalStatus,
                "**终局**：六条复合规则全部熔成之后自动熔出 —— 不需要额外的卷子",
                0, new Toggle(sp -> {
                    RuleAbility r = ModCapabilities.rules(sp);
                    return (r == null || !r.isUnlocked("rule_zhonglv")) ? null : r.isActive("rule_zhonglv");
                }, sp -> ruleEquip(sp, "rule_zhonglv", "终律")), null));
        // ===== 铭刻：把能力次数直接推到第二档 =====
        inscribe("cytavel", new Inscribe(
                () -> secondStep(ModConfig.MASTERY_TIERS.get()),
                sp -> { DomainAbility data = ModCapabilities.get(sp); return data == null ? 0 : data.getMasteryUses(); },
                (sp, n) -> { DomainAbility data = ModCapabilities.get(sp); if (data != null) data.setMasteryUses(Math.max(data.getMasteryUses(), n)); }));
        // Each inscription pairs a target read from config on every call, a reader for the current
        // count, and a writer that keeps the larger of current and target. Inscribing therefore
        // never lowers a count, and a missing capability reads as 0 and is left alone.
        inscribe("tishen", new Inscribe(
                () -> secondStep(ModConfig.SUBSTITUTE_TIERS.get()),
                sp -> { SubstituteAbility s = ModCapabilities.substitute(sp); return s == null ? 0 : s.getUses(); },
                (sp, n) -> { SubstituteAbility s = ModCapabilities.substitute(sp); if (s != null) s.setUses(Math.max(s.getUses(), n)); }));
        inscribe("shihun", new Inscribe(
                () -> secondStep(ModConfig.SHIHUN_TIERS.get()),
                sp -> { ShihunAbility s = ModCapabilities.shihun(sp); return s == null ? 0 : s.getUses(); },
                (sp, n) -> { ShihunAbility s = ModCapabilities.shihun(sp); if (s != null) s.setUses(Math.max(s.getUses(), n)); }));
        inscribe("xuezhai", new Inscribe(
                () -> secondStep(ModConfig.XUEZHAI_TIERS.get()),
                sp -> { XuezhaiAbility s = ModCapabilities.xuezhai(sp); return s == null ? 0 : s.getUses(); },
                (sp, n) -> { XuezhaiAbility s = ModCapabilities.xuezhai(sp); if (s != null) s.setUses(Math.max(s.getUses(), n)); }));
        inscribe("yingdun", new Inscribe(
                () -> secondStep(ModConfig.YINGDUN_TIERS.get()),
                sp -> { ShadowAbility s = ModCapabilities.shadow(sp); return s == null ? 0 : s.getUses(); },
                (sp, n) -> { ShadowAbility s = ModCapabilities.shadow(sp); if (s != null) s.setUses(Math.max(s.getUses(), n)); }));
        inscribe("kuangchao", new Inscribe(
                () -> secondStep(ModConfig.KUANGCHAO_TIERS.get()),
                sp -> { TideAbility s = ModCapabilities.tide(sp); return s == null ? 0 : s.getUses(); },
                (sp, n) -> { TideAbility s = ModCapabilities.tide(sp); if (s != null) s.setUses(Math.max(s.getUses(), n)); }));
        // zheguang, chujue and duocui keep different counters (backstabs, executions, steals), but
        // they feed the same inscription flow.
        inscribe("zheguang", new Inscribe(
                () -> secondStep(ModConfig.ZHEGUANG_TIERS.get()),
                sp -> { ZheguangAbility s = ModCapabilities.zheguang(sp); return s == null ? 0 : s.getBackstabs(); },
                (sp, n) -> { ZheguangAbility s = ModCapabilities.zheguang(sp); if (s != null) s.setBackstabs(Math.max(s.getBackstabs(), n)); }));
        inscribe("chujue", new Inscribe(
                () -> secondStep(ModConfig.CHUJUE_TIERS.get()),
                sp -> { ChujueAbility s = ModCapabilities.chujue(sp); return s == null ? 0 : s.getExecutions(); },
                (sp, n) -> { ChujueAbility s = ModCapabilities.chujue(sp); if (s != null) s.setExecutions(Math.max(s.getExecutions(), n)); }));
        inscribe("duocui", new Inscribe(
                () -> secondStep(ModConfig.DUOCUI_TIERS.get()),
                sp -> { DuocuiAbility s = ModCapabilities.duocui(sp); return s == null ? 0 : s.getSteals(); },
                (sp, n) -> { DuocuiAbility s = ModCapabilities.duocui(sp); if (s != null) s.setSteals(Math.max(s.getSteals(), n)); }));
        // po keeps a plain count like the combat entries, but it takes its target from its own
        // config tier list rather than from AbilityTiers, unlike the entries registered through
        // inscribeCount.
        inscribe("po", new Inscribe(
                () -> secondStep(ModConfig.PO_TIERS.get()),
                sp -> { CombatAbility s = ModCapabilities.po(sp); return s == null ? 0 : s.getCount(); },
                (sp, n) -> { CombatAbility s = ModCapabilities.po(sp); if (s != null) s.setCount(Math.max(s.getCount(), n)); }));
        // 计数类技能：逐次 addCount 直到目标次数
        inscribeCount("rewind", ModCapabilities::rewind);
        // These entries take their target from AbilityTiers.secondStep by id, and raise the
        // counter one addCount at a time instead of setting it.
        inscribeCount("samsara", ModCapabilities::samsara);
        inscribeCount("ironlaw", ModCapabilities::ironlaw);
        inscribeCount("devour", ModCapabilities::devour);
        inscribeCount("resonance", ModCapabilities::resonance);
        inscribeCount("duel", ModCapabilities::duel);
        inscribeCount("encore", ModCapabilities::encore);
        inscribeCount("immovable", ModCapabilities::immovable);
        inscribeCount("pact", ModCapabilities::pact);
        inscribeCount("sunder", ModCapabilities::sunder);
        inscribeCount("keen", ModCapabilities::keen);
        inscribeCount("momentum", ModCapabilities::momentum);
        inscribeCount("rend", ModCapabilities::rend);
        inscribeCount("corrode", ModCapabilities::corrode);
        inscribeCount("evade", ModCapabilities::evade);
        inscribeCount("combo", ModCapabilities::combo);
        inscribeCount("gather", ModCapabilities::gather);
        inscribeCount("siphon", ModCapabilities::siphon);
        inscribeCount("endure", ModCapabilities::endure);
        inscribeCount("leap", ModCapabilities::leap);
        inscribeCount("hurl", ModCapabilities::hurl);
        inscribeCount("nocturne", ModCapabilities::nocturne);
        inscribeCount("tough", ModCapabilities::tough);
        inscribeCount("swift", ModCapabilities::swift);
        inscribeCount("resist", ModCapabilities::resist);
        inscribeCount("breathe", ModCapabilities::breathe);
        inscribeCount("sense", ModCapabilities::sense);
        inscribeCount("sate", ModCapabilities::sate);
        inscribeCount("scavenge", ModCapabilities::scavenge);
        inscribeCount("ward", ModCapabilities::ward);
        inscribeCount("vigor", ModCapabilities::vigor);
    }

    /** 注册一条单规则卷子：读到即解锁并尝试激活，开关走规则装卸 */
    private static void rule(String id, String displayName) {
        // The grant unlocks the rule and tries to activate it straight away. The message key says
        // whether it went in or the slots are full, with maxActive as the slot count. forgeCheck
        // runs right after, so reading the last missing member fuses composites, 律 and 终律 in the
        // same call.
        register(new Ability(id, displayName,
                (sp, ability) -> {
                    RuleAbility r = ModCapabilities.rules(sp);
                    if (r != null && r.unlock(id)) {
                        boolean on = r.activate(id);
                        sp.m_5661_(net.minecraft.network.chat.Component.m_237110_(
                                on ? "canjuanzhi.msg.rule_on" : "canjuanzhi.msg.rule_full",
                                displayName, String.valueOf(r.maxActive())), false);
                        forgeCheck(sp, r);
                        return true;
                    }
                    // A missing capability, or an unlock call that returns false, leaves
                    // everything untouched and reports no fresh unlock.
                    return false;
                }, sp -> ruleStatus(sp, id),
                "宝箱（远古城市 / 要塞图书馆 / 林地府邸）· 史诗 · **规则卷**",
                2, new Toggle(sp -> {
                    // Same toggle shape as the other rule entries: null while locked, then the
                    // active flag.
                    RuleAbility r = ModCapabilities.rules(sp);
                    return (r == null || !r.isUnlocked(id)) ? null : r.isActive(id);
                }, sp -> ruleEquip(sp, id, displayName)), null));
    }

    /** 注册一条复合规则：只能自动熔成，没有卷子 */
    private static void composite(String id) {
        // The composite definition comes from RuleRegistry, and its name becomes the display name
        // used in the panel and in ruleEquip messages.
        RuleRegistry.Composite c = RuleRegistry.composite(id);
        if (c == null) return;
        String displayName = c.name();
        register(new Ability(id, displayName,
            (sp, ability) -> {
                // Composites have no scroll. The grant only re-equips an already fused composite,
                // then checks whether every composite is now fused for 终律, and it returns false in
                // every case.
                RuleAbility r = ModCapabilities.rules(sp);
                if (r != null && r.isUnlocked(id)) { r.equip(id); checkFinal(sp, r); }
                return false;
            }, sp -> compositeStatus(sp, id), compositeSource(c), 0,
            new Toggle(sp -> {
                RuleAbility r = ModCapabilities.rules(sp);
                return (r == null || !r.isUnlocked(id)) ? null : r.isActive(id);
            }, sp -> ruleEquip(sp, id, displayName)), null));
    }

    /** 复合规则的出处说明（由成员规则名拼成） */
    private static String compositeSource(RuleRegistry.Composite c) {
        // Joins the member rule names with " + ", falling back to the raw member id when
        // RuleRegistry has no rule for it. Example: members named 甲 and 乙 give 甲 + 乙.
        StringBuilder sb = new StringBuilder();
        for (String m : c.members()) {
            RuleRegistry.Rule r = RuleRegistry.rule(m);
            if (sb.length() > 0) sb.append(" + ");
            sb.append(r == null ? m : r.name());
        }
        return "**复合**：" + sb
                + " 四条规则读全 ⇒ 自动熔成（不需要卷子）；占 1 个规则槽位，全局只能装 1 条复合";
    }

    private static String compositeStatus(ServerPlayer sp, String id) {
        // Returns nothing while the composite is not fused, or when either lookup comes back null.
        RuleAbility r = ModCapabilities.rules(sp);
        RuleRegistry.Composite c = RuleRegistry.composite(id);
        if (r == null || c == null || !r.isUnlocked(id)) return "";
        int n = c.members().size();
        // The number of member pairs, n choose 2: four members give 4 × 3 / 2 = 6 fusions.
        int fusions = n * (n - 1) / 2;
        StringBuilder sb = new StringBuilder()
            .append(r.isActive(id) ? "【已装 · 生效中】" : "【已熔成 · 未装上】")
            .append(n).append(" 条规则 + ").append(fusions).append(" 个融合常驻 + 顶点效果：")
            .append(c.desc());
        // Slot usage is appended only while the composite is fused but not active.
        if (!r.isActive(id)) {
            sb.append("（装上才生效，当前 ").append(r.getActive().size())
              .append("/").append(r.maxActive()).append("）");
        }
        return sb.toString();
    }

    /** 扫一遍复合规则：成员规则全部解锁 ⇒ 熔成并尝试装上 */
    private static void checkComposites(ServerPlayer sp, RuleAbility r) {
        // Composites that are already fused are skipped, so repeated calls from send only act on
        // newly completed sets.
        for (RuleRegistry.Composite c : RuleRegistry.composites()) {
            if (r.isUnlocked(c.id())) continue;
            boolean all = true;
            // A composite fuses only when every member id is unlocked. The first locked member
            // ends the scan for that composite.
            for (String m : c.members()) {
                if (!r.isUnlocked(m)) { all = false; break; }
            }
            if (!all) continue;
            // The order is unlock, then two sounds, then the fused notice, then an attempt to
            // equip. The equip result decides which follow-up notice, if any, appears.
            r.unlock(c.id());
            sp.m_284548_().m_5594_(null, sp.m_20183_(),
                net.minecraft.sounds.SoundEvents.f_12275_,
                net.minecraft.sounds.SoundSource.PLAYERS, 1.0f, 0.6f);
            sp.m_284548_().m_5594_(null, sp.m_20183_(),
                net.minecraft.sounds.SoundEvents.f_11860_,
                net.minecraft.sounds.SoundSource.PLAYERS, 0.4f, 1.4f);
            sp.m_5661_(net.minecraft.network.chat.Component.m_237110_(
                    "canjuanzhi.msg.rule_composite_made", c.name()), true);
            // COMPOSITE reports the one-composite limit, any other non-OK result is reported as
            // slots full, and OK needs no extra notice.
            RuleAbility.Equip eq = r.equip(c.id());
            if (eq == RuleAbility.Equip.COMPOSITE) {
                sp.m_5661_(net.minecraft.network.chat.Component.m_237110_(
                    "canjuanzhi.msg.rule_composite_full", c.name()), true);
            } else if (eq != RuleAbility.Equip.OK) {
                sp.m_5661_(net.minecraft.network.chat.Component.m_237110_(
                    "canjuanzhi.msg.rule_full", c.name(), String.valueOf(r.maxActive())), true);
            }
        }
    }

    // ===== 律铸造 =====

    /** 依次检查：复合熔成 → 律 → 终律 */
    private static void forgeCheck(ServerPlayer sp, RuleAbility r) {
        // Order matters. checkLaw and checkFinal both count fused composites, so checkComposites
        // must run first, or a forge completed by this call would only be noticed on a later
        // check.
        checkComposites(sp, r);
        checkLaw(sp, r);
        checkFinal(sp, r);
    }

    /** 终律铸造：全部复合都已熔成 ⇒ 熔出 */
    private static void checkFinal(ServerPlayer sp, RuleAbility r) {
        // Returns early once 终律 is unlocked, so its sounds and notices play only once per player.
        if (r.isUnlocked("rule_zhonglv")) return;
        int total = RuleRegistry.composites().size();
        // With no composites defined, 终律 can never be forged; without this guard, have < total
        // would fail at 0 of 0 and unlock it.
        if (total <= 0) return;
        int have = 0;
        for (RuleRegistry.Composite c : RuleRegistry.composites()) {
            if (r.isUnlocked(c.id())) have++;
        }
        if (have < total) return;
        r.unlock("rule_zhonglv");
        // The tag is added right after unlocking, before the equip attempt. send calls
        // ensureLawTag as well on every list refresh.
        ensureLawTag(sp);
        sp.m_284548_().m_5594_(null, sp.m_20183_(),
            net.minecraft.sounds.SoundEvents.f_12275_,
            net.minecraft.sounds.SoundSource.PLAYERS, 1.0f, 0.6f);
        sp.m_284548_().m_5594_(null, sp.m_20183_(),
            net.minecraft.sounds.SoundEvents.f_11860_,
            net.minecraft.sounds.SoundSource.PLAYERS, 0.4f, 1.4f);
        sp.m_5661_(net.minecraft.network.chat.Component.m_237115_(
            "canjuanzhi.msg.final_law_made"), true);
        // FINAL gets its own notice; any other non-OK result is reported as full, with maxActive
        // as the slot count.
        RuleAbility.Equip eq = r.equip("rule_zhonglv");
        if (eq == RuleAbility.Equip.FINAL) {
            sp.m_5661_(net.minecraft.network.chat.Component.m_237115_(
                "canjuanzhi.msg.final_law_first"), true);
        } else if (eq != RuleAbility.Equip.OK) {
            sp.m_5661_(net.minecraft.network.chat.Component.m_237110_(
                "canjuanzhi.msg.final_law_full", String.valueOf(r.maxActive())), true);
        }
    }

    /** 已熔成终律的玩家打上实体标签 */
    public static void ensureLawTag(ServerPlayer sp) {
        // Only a player with 终律 unlocked gets the tag, and the contains check keeps it from being
        // added twice.
        RuleAbility r = ModCapabilities.rules(sp);
        if (r == null || !r.isUnlocked("rule_zhonglv")) return;
        if (sp.m_19880_().contains(FINAL_LAW_TAG)) return;
        sp.m_20049_(FINAL_LAW_TAG);
    }

    private static String finalStatus(ServerPlayer sp) {
        RuleAbility r = ModCapabilities.rules(sp);
        if (r == null || !r.isUnlocked("rule_zhonglv")) return "";
        // 终律生效后规则槽 2 → 4（它自己占 1 个）
        int slots = 4;
        StringBuilder sb = new StringBuilder()
                .append(r.isActive("rule_zhonglv") ? "【终律·生效中】" : "【已熔成·未装上】")
                .append("「规则律」体系的顶点（律，是你熔出来的规则，不是别人的世界法则）—— 内含「律」（")
                .append(RuleRegistry.requiredIds().size()).append(" 条规则 + ")
                .append(RuleRegistry.allFusions().size()).append(" 个融合）与全部 ")
                .append(RuleRegistry.composites().size())
                .append(" 条复合规则 —— 连它们的顶点效果一起，")
                .append("全部常驻生效；**禁律之地也照旧生效**");
        sb.append(" · 规则槽位 ").append(RuleAbility.MAX_ACTIVE).append(" → ").append(slots)
          .append("（它自己占 1 个，所以还能再装 ").append(slots - 1).append(" 条普通规则）");
        sb.append(" · 已内含「律」与复合 ⇒ 不能再单独装它们");
        // Slot usage appears only while 终律 is unlocked but not equipped.
        if (!r.isActive("rule_zhonglv")) {
            sb.append("（装上才生效，当前 ").append(r.getActive().size())
              .append("/").append(r.maxActive()).append("）");
        }
        return sb.toString();
    }

    /** 熔成的复合达到门槛数 ⇒ 熔律 */
    private static void checkLaw(ServerPlayer sp, RuleAbility r) {
        // Runs its body once per player; after rule_lu is unlocked it returns immediately.
        if (r.isUnlocked("rule_lu")) return;
        // Compares the fused composites against lawForgeNeed. With the need of 3, fusing a third
        // composite triggers the forge in the same forgeCheck pass.
        if (forgedComposites(r).size() < lawForgeNeed()) return;
        r.unlock("rule_lu");
        sp.m_284548_().m_5594_(null, sp.m_20183_(),
            net.minecraft.sounds.SoundEvents.f_12275_,
            net.minecraft.sounds.SoundSource.PLAYERS, 1.0f, 0.6f);
        sp.m_284548_().m_5594_(null, sp.m_20183_(),
            net.minecraft.sounds.SoundEvents.f_11860_,
            net.minecraft.sounds.SoundSource.PLAYERS, 0.4f, 1.4f);
        // 授予 all_rules 成就
        net.minecraft.advancements.Advancement adv = sp.f_8924_.m_129889_()
                .m_136041_(new net.minecraft.resources.ResourceLocation("canjuanzhi", "all_rules"));
        // The advancement is looked up by the id canjuanzhi:all_rules. When it exists, its
        // criterion named impossible is awarded to this player.
        if (adv != null) sp.m_8960_().m_135988_(adv, "impossible");
        // Activation may fail, and the player is then told the slots are full. The unlock stays in
        // place either way.
        boolean on = r.activate("rule_lu");
        if (!on) {
            sp.m_5661_(net.minecraft.network.chat.Component.m_237115_(
                "canjuanzhi.msg.all_rules_full"), true);
        }
    }

    private static String allStatus(ServerPlayer sp) {
        RuleAbility r = ModCapabilities.rules(sp);
        if (r == null || !r.isUnlocked("rule_lu")) return "";
        // The figures for the text are the count of required rules, the names of the fused
        // composites, and the forge need.
        int n = RuleRegistry.requiredIds().size();
        List<String> forged = forgedComposites(r);
        int need = lawForgeNeed();
        StringBuilder sb = new StringBuilder()
                .append(r.isActive("rule_lu") ? "【律成·生效中】" : "【已熔成·未装上】")
                .append(" ").append(n).append(" 条规则与 ")
                .append(RuleRegistry.allFusions().size()).append(" 个融合全部常驻生效（数值满阶）")
                .append(" · 伤害 +").append(String.format("%.0f%%", ModConfig.ALL_RULES_BONUS.get() * 100))
                .append(" · 半径 ×").append(String.format("%.2f", ModConfig.ALL_RULES_RADIUS_SCALE.get()))
                .append("（半血以下再 ×").append(String.format("%.2f", ModConfig.ALL_RULES_LOW_HP_SCALE.get())).append("）");
        // 已熔成的复合进度
        String names = compositeList(forged, need);
        // When no composite is fused, the all_none key gets the need as its third argument;
        // otherwise it gets the joined names. Example: 4 fused with need 3 passes "4", "3" and "A
        // · B · C 等". getString resolves the component into the plain status text.
        sb.append(" · ")
                .append(net.minecraft.network.chat.Component.m_237110_(
                        names.isEmpty() ? "canjuanzhi.panel.rules.all_none" : "canjuanzhi.panel.rules.all_forged",
                        String.valueOf(forged.size()), String.valueOf(need),
                        names.isEmpty() ? String.valueOf(need) : names).getString());
        return sb.toString();
    }

    /** 已熔成的复合规则名列表 */
    public static List<String> forgedComposites(RuleAbility r) {
        // Names follow the order of RuleRegistry.composites. A null RuleAbility yields an empty
        // list.
        List<String> names = new ArrayList<>();
        if (r == null) return names;
        for (RuleRegistry.Composite c : RuleRegistry.composites()) {
            if (r.isUnlocked(c.id())) names.add(c.name());
        }
        return names;
    }

    /** 熔律所需的复合规则数 */
    public static int lawForgeNeed() {
        return LAW_FORGE_NEED;
    }

    /** 「X · Y」名称列表，超过 max 条补「等」 */
    public static String compositeList(List<String> names, int max) {
        if (names == null || names.isEmpty()) return "";
        StringBuilder sb = new StringBuilder();
        // Shows at most max names, but never fewer than one from a non-empty list, so max 0 still
        // shows the first name. Names beyond the cut add 等; for example, [A, B, C, D] with max 3
        // gives A · B · C 等.
        int show = Math.min(Math.max(max, 1), names.size());
        for (int i = 0; i < show; i++) {
            if (sb.length() > 0) sb.append(" · ");
            sb.append(names.get(i));
        }
        if (names.size() > show) sb.append(" 等");
        return sb.toString();
    }

    /** 规则的装卸：已装则卸下，否则尝试装上并报告结果 */
    private static void ruleEquip(ServerPlayer sp, String ruleId, String name) {
        // A missing capability does nothing and sends no notice.
        RuleAbility r = ModCapabilities.rules(sp);
        if (r == null) return;
        // A locked rule chooses its notice by kind, in this order: 律, 终律, composite, then ordinary
        // rule.
        if (!r.isUnlocked(ruleId)) {
            sp.m_5661_(net.minecraft.network.chat.Component.m_237110_(
                    "rule_lu".equals(ruleId) ? "canjuanzhi.msg.all_rules_locked"
                    : "rule_zhonglv".equals(ruleId) ? "canjuanzhi.msg.final_law_locked"
                    : RuleRegistry.isComposite(ruleId) ? "canjuanzhi.msg.rule_composite_locked"
                    : "canjuanzhi.msg.rule_locked", name), true);
            return;
        }
        // An active rule is removed. Any recalled rules that RuleAbility has queued are then
        // reported through recallNotice.
        if (r.isActive(ruleId)) {
            r.deactivate(ruleId);
            sp.m_5661_(net.minecraft.network.chat.Component.m_237110_(
                    "canjuanzhi.msg.rule_off", name), true);
            recallNotice(sp, r);
            return;
        }
        // Otherwise equip is tried, and each result gets its own key: OK, the composite limit,
        // contained by 终律, the 终律-first notice, and any other result as slots full.
        RuleAbility.Equip eq = r.equip(ruleId);
        switch (eq) {
            case OK:
                sp.m_5661_(net.minecraft.network.chat.Component.m_237110_(
                        "canjuanzhi.msg.rule_on", name, String.valueOf(r.maxActive())), true);
                break;
            case COMPOSITE:
                sp.m_5661_(net.minecraft.network.chat.Component.m_237110_(
                        "canjuanzhi.msg.rule_composite_full", name), true);
                break;
            case CONTAINED:
                sp.m_5661_(net.minecraft.network.chat.Component.m_237110_(
                        "canjuanzhi.msg.final_law_contained", name), true);
                break;
            case FINAL:
                sp.m_5661_(net.minecraft.network.chat.Component.m_237115_(
                        "canjuanzhi.msg.final_law_first"), true);
                break;
            default:
                sp.m_5661_(net.minecraft.network.chat.Component.m_237110_(
                        "canjuanzhi.msg.rule_full", name, String.valueOf(r.maxActive())), true);
                break;
        }
    }

    /** 取出被撤下的规则并告知玩家 */
    private static void recallNotice(ServerPlayer sp, RuleAbility r) {
        // takeRecalled hands over the pending recalled ids. Names are joined with 、, falling back
        // to the id for rules RuleRegistry does not know, and nothing is sent when the list is
        // empty.
        java.util.List<String> recalled = r.takeRecalled();
        if (recalled.isEmpty()) return;
        StringBuilder names = new StringBuilder();
        for (String id : recalled) {
            RuleRegistry.Rule rr = RuleRegistry.rule(id);
            if (names.length() > 0) names.append("、");
            names.append(rr == null ? id : rr.name());
        }
        sp.m_5661_(net.minecraft.network.chat.Component.m_237110_(
                "canjuanzhi.msg.final_law_recalled", names.toString()), true);
    }

    private static String ruleStatus(ServerPlayer sp, String ruleId) {
        RuleAbility r = ModCapabilities.rules(sp);
        RuleRegistry.Rule m = RuleRegistry.rule(ruleId);
        // Empty for a missing capability, an unknown rule id, or a rule that is still locked.
        if (r == null || m == null || !r.isUnlocked(ruleId)) return "";
        StringBuilder sb = new StringBuilder();
        if (r.isActive(ruleId)) {
            sb.append("【已激活 · ").append(m.system()).append("】").append(m.desc());
        } else {
            sb.append("【未激活 · ").append(m.system()).append("】已解锁，装上才生效")
              .append("（当前 ").append(r.getActive().size()).append("/").append(r.maxActive())
              .append("）—— ").append(m.desc());
        }
        // For every currently active rule, a known fusion with this rule adds a partner and
        // fusion-name note, so the text changes as other rules are equipped.
        for (String activeId : r.getActive()) {
            RuleRegistry.Fusion f = RuleRegistry.fusionOf(ruleId, activeId);
            if (f != null) {
                sb.append(" 【融合】与「").append(RuleRegistry.partnerOf(f, ruleId))
                  .append("」⇒「").append(f.name()).append("」");
            }
        }
        return sb.toString();
    }

    /**
     * Static-only holder; the private constructor stops instances being made.
     */
    private AbilityRegistry() {
    }

    public static void register(Ability ability) {
        // A repeated id replaces the earlier entry but keeps its original place in iteration
        // order.
        ABILITIES.put(ability.id(), ability);
    }

    public static Ability byId(String id) {
        // Null or unregistered ids fall back to the 冥泽 entry, so callers get null only if that
        // entry itself is not registered.
        Ability ability = (id == null) ? null : ABILITIES.get(id);
        return ability != null ? ability : ABILITIES.get(DEFAULT_ID);
    }

    public static Collection<Ability> all() {
        // Returns a live view of the map values in registration order, not the sorted order that
        // rows uses.
        return ABILITIES.values();
    }

    public static Ability of(ServerPlayer sp, String abilityId) {
        // Looks up by id only; the player argument does not affect the result.
        return byId(abilityId);
    }

    /** 冥泽的能力数据 */
    public static DomainAbility data(ServerPlayer sp) {
        return ModCapabilities.get(sp);
    }

    /**
     * 卷子的宝箱权重：config 的 SCROLL_LOOT_WEIGHTS 中逐条覆盖（id=权重）优先，
     * 否则用注册时的默认值。
     */
    public static int lootWeightOf(String abilityId) {
        // Config overrides are entries of the form id=weight, and the first matching entry with a
        // parseable number wins. Example: tishen=2.7 gives 2 after the cast, tishen=-1 is clamped
        // to 0, and tishen=abc is skipped so that a later entry or the default applies.
        List<? extends String> ov = ModConfig.SCROLL_LOOT_WEIGHTS.get();
        if (ov != null) {
            for (String e : ov) {
                if (e == null) continue;
                // The split limit of 2 keeps any further = inside the value, and an entry without
                // = is ignored.
                String[] kv = e.split("=", 2);
                if (kv.length < 2 || !kv[0].trim().equals(abilityId)) continue;
                try { return Math.max(0, (int) Double.parseDouble(kv[1].trim())); } catch (NumberFormatException ignored) { }
            }
        }
        Ability ability = ABILITIES.get(abilityId);
        // Ids that are not registered weigh 0.
        return ability == null ? 0 : ability.lootWeight();
    }

    /** 生成当前玩家的技能行；可独立开关者带开关状态 */
    public static List<AbilityListPacket.Row> rows(ServerPlayer sp) {
        List<AbilityListPacket.Row> rows = new ArrayList<>();
        for (Ability ability : ABILITIES.values()) {
            // Status is computed only for learned entries; unlearned rows carry an empty status.
            boolean learned = isLearned(ability, sp);
            String status = learned ? ability.status().apply(sp) : "";
            // A Toggle whose state returns null produces no switch: the switch-present flag is on
            // != null, and the on flag is false whenever on is null.
            Boolean on = ability.toggle() == null ? null : ability.toggle().state().apply(sp);
            // The category is rule for any id RuleRegistry.rule knows and ability otherwise; the
            // sort below puts abilities first.
            boolean isRule = RuleRegistry.rule(ability.id()) != null;
            String cat = isRule ? "rule" : "ability";
            // 终律、复合规则用固定颜色，其余按卷子稀有度
            ScrollRarity rar = ScrollRarity.ofAbility(ability.id());
            boolean isCompositeRule = RuleRegistry.isComposite(ability.id());
            boolean isFinalLaw = "rule_zhonglv".equals(ability.id());
            // Row fields in order: id, name, learned, status, source, switch present, switch on,
            // detail available, category, colour, rarity key, current uses, top threshold, tier
            // index for those uses, and the step list.
            rows.add(new AbilityListPacket.Row(ability.id(), ability.displayName(), learned, status, ability.source(),
                    on != null, on != null && on, ability.detail() != null, cat,
                    isFinalLaw ? FINAL_RGB : isCompositeRule ? COMPOSITE_RGB : rar.rgb(),
                    isFinalLaw ? "final" : isCompositeRule ? "composite" : rar.key(),
                    usesOf(sp, ability.id()), tierMax(ability.id()),
                    AbilityTiers.indexOf(ability.id(), usesOf(sp, ability.id())),
                    AbilityTiers.stepsOf(ability.id())));
        }
        // 技能在前、规则在后；同组内稀有度高的在前
        rows.sort(Comparator.<AbilityListPacket.Row>comparingInt(r -> r.isRule() ? 1 : 0)
                .thenComparingInt(r -> -ScrollRarity.ofAbility(r.id()).ordinal()));
        // List.sort is stable, so rows with the same category and rarity ordinal keep their
        // registration order.
        return rows;
    }

    /** 切换该技能开关并回执最新列表（无可开关目标时安全忽略） */
    public static void toggle(ServerPlayer sp, String abilityId) {
        // Unregistered ids and entries without a Toggle are ignored, and no list is sent back.
        Ability ability = (abilityId == null) ? null : ABILITIES.get(abilityId);
        if (ability == null || ability.toggle() == null) {
            return;
        }
        // After the action the whole list is resent. send also reruns the forge and recall checks,
        // so one toggle can change several rows.
        ability.toggle().action().accept(sp);
        send(sp);
    }

    /** 详情：已学且有详情时执行该技能自己的详情动作 */
    public static void openDetail(ServerPlayer sp, String abilityId) {
        Ability ability = (abilityId == null) ? null : ABILITIES.get(abilityId);
        // Detail opens only for learned entries that define a detail action. Of the entries
        // registered here, only 冥泽 has one.
        if (ability == null || !isLearned(ability, sp) || ability.detail() == null) {
            return;
        }
        ability.detail().accept(sp);
    }

    /**
     * 铭刻：target 给出目标次数，read 读取当前次数，apply 把次数推到目标值。
     */
    public record Inscribe(IntSupplier target, ToIntFunction<ServerPlayer> read,
                           ObjIntConsumer<ServerPlayer> apply) {
    }

    /** 卷子可额外出现的宝箱 LootTable */
    private static final Map<String, List<String>> LOOT_TABLES = new LinkedHashMap<>();

    static {
        // Extra chest tables per entry: 不朽 gets two, the four ids using TOP share three, the six
        // using RARE share five, and the nine using ALL share ten. Ids not listed here get null
        // from lootTablesOf.
        lootTables(BUXIU_ID,
                "minecraft:chests/ancient_city",
                "minecraft:chests/bastion_treasure");
        String[] TOP = new String[]{"minecraft:chests/ancient_city", "minecraft:chests/bastion_treasure", "minecraft:chests/end_city_treasure"};
        lootTables("rewind", TOP);
        lootTables("samsara", TOP);
        lootTables("ironlaw", TOP);
        lootTables("devour", TOP);
        String[] RARE = new String[]{"minecraft:chests/ancient_city", "minecraft:chests/bastion_treasure", "minecraft:chests/end_city_treasure",
                "minecraft:chests/woodland_mansion", "minecraft:chests/stronghold_library"};
        lootTables("resonance", RARE);
        lootTables("duel", RARE);
        lootTables("encore", RARE);
        lootTables("immovable", RARE);
        lootTables("pact", RARE);
        lootTables("sunder", RARE);
        String[] ALL = new String[]{"minecraft:chests/ancient_city", "minecraft:chests/bastion_treasure", "minecraft:chests/end_city_treasure",
                "minecraft:chests/woodland_mansion", "minecraft:chests/stronghold_library",
                "minecraft:chests/jungle_temple", "minecraft:chests/igloo_chest", "minecraft:chests/shipwreck_treasure",
                "minecraft:chests/underwater_ruin_big", "minecraft:chests/pillager_outpost"};
        lootTables("keen", ALL);
        lootTables("momentum", ALL);
        lootTables("rend", ALL);
        lootTables("corrode", ALL);
        lootTables("combo", ALL);
        lootTables("evade", ALL);
        lootTables("cytavel", ALL);
        lootTables("zheguang", ALL);
        lootTables("shi", ALL);
    }

    /** 登记一个卷子条目的宝箱表 */
    private static void lootTables(String id, String... tables) {
        // List.of makes an unmodifiable list, and registering the same id again replaces its
        // tables.
        LOOT_TABLES.put(id, List.of(tables));
    }

    /** 该条目登记的宝箱表（未登记返回 null） */
    public static List<String> lootTablesOf(String id) {
        // Returns null for a null id or an id with no tables, not an empty list, so callers must
        // check for null.
        return id == null ? null : LOOT_TABLES.get(id);
    }

    private static void inscribe(String id, Inscribe i) {
        // A later inscribe call for the same id replaces the earlier hooks.
        INSCRIBES.put(id, i);
    }

    /** 计数类铭刻：目标为第二档，逐次 addCount 直到达到目标 */
    private static void inscribeCount(String id, java.util.function.Function<ServerPlayer, CombatAbility> getter) {
        // The target is AbilityTiers.secondStep for the id, read on every use. apply calls
        // addCount until getCount reaches n; for example, count 3 and target 10 means seven calls.
        // A missing capability reads as 0 and is left unchanged.
        inscribe(id, new Inscribe(
                () -> AbilityTiers.secondStep(id),
                sp -> { CombatAbility data = getter.apply(sp); return data == null ? 0 : data.getCount(); },
                (sp, n) -> { CombatAbility data = getter.apply(sp); if (data != null) while (data.getCount() < n) data.addCount(); }));
    }

    /** 把该条目的能力次数推到铭刻目标；已达到则跳过 */
    public static boolean inscribe(ServerPlayer sp, String abilityId) {
        // Returns false when nothing changes: no hooks, a non-positive target, or a current count
        // already at or above it. Example: with target 10, 12 uses returns false, while 4 uses is
        // raised to 10 and returns true.
        Inscribe i = (abilityId == null) ? null : INSCRIBES.get(abilityId);
        if (i == null) return false;
        int target = i.target().getAsInt();
        if (target <= 0) return false;
        if (i.read().applyAsInt(sp) >= target) return false;
        i.apply().accept(sp, target);
        return true;
    }

    /** 该条目是否注册 */
    public static boolean known(String id) {
        // Null-safe membership test against the registered entries, with no fallback to the
        // default entry.
        return id != null && ABILITIES.containsKey(id);
    }

    /** 全部条目 id 的不可变快照 */
    public static List<String> allIds() {
        // A copy of the ids in registration order; later registrations do not change it.
        return List.copyOf(ABILITIES.keySet());
    }

    /** 把该条目能力次数推到指定值（只升不降）；已达到则跳过 */
    public static boolean setTier(ServerPlayer sp, String abilityId, int count) {
        Inscribe i = (abilityId == null) ? null : INSCRIBES.get(abilityId);
        // Like inscribe, but with an explicit count. Non-positive counts, and counts at or below
        // the current value, are refused, so this never lowers a count.
        if (i == null || count <= 0) return false;
        if (i.read().applyAsInt(sp) >= count) return false;
        i.apply().accept(sp, count);
        return true;
    }

    /** 该条目当前能力次数（无铭刻登记 → 0） */
    public static int usesOf(ServerPlayer sp, String abilityId) {
        Inscribe i = (abilityId == null) ? null : INSCRIBES.get(abilityId);
        // Entries without inscription hooks, such as guan, ji, shi and every rule entry, report 0.
        return i == null ? 0 : i.read().applyAsInt(sp);
    }

    /** 该条目最高档位阈值 */
    public static int tierMax(String abilityId) {
        if (abilityId == null) return 0;
        // Ids with their own config tier lists use the last step of that list. Every other id,
        // including the inscribeCount entries and all rules, asks AbilityTiers.maxStep.
        return switch (abilityId) {
            case CYTAVEL_ID -> AbilityTiers.lastStep(ModConfig.MASTERY_TIERS.get());
            case SUBSTITUTE_ID -> AbilityTiers.lastStep(ModConfig.SUBSTITUTE_TIERS.get());
            case SHIHUN_ID -> AbilityTiers.lastStep(ModConfig.SHIHUN_TIERS.get());
            case XUEZHAI_ID -> AbilityTiers.lastStep(ModConfig.XUEZHAI_TIERS.get());
            case SHADOW_ID -> AbilityTiers.lastStep(ModConfig.YINGDUN_TIERS.get());
            case TIDE_ID -> AbilityTiers.lastStep(ModConfig.KUANGCHAO_TIERS.get());
            case ZHEGUANG_ID -> AbilityTiers.lastStep(ModConfig.ZHEGUANG_TIERS.get());
            case "chujue" -> AbilityTiers.lastStep(ModConfig.CHUJUE_TIERS.get());
            case "duocui" -> AbilityTiers.lastStep(ModConfig.DUOCUI_TIERS.get());
            case "po" -> AbilityTiers.lastStep(ModConfig.PO_TIERS.get());
            default -> AbilityTiers.maxStep(abilityId);
        };
    }

    /** 玩家是否学会该条目能力 */
    public static boolean learned(ServerPlayer sp, String abilityId) {
        Ability ability = (abilityId == null) ? null : ABILITIES.get(abilityId);
        // Null or unregistered ids count as not learned; there is no fallback to the default entry
        // here.
        return ability != null && isLearned(ability, sp);
    }

    /** 取配置档位中第二小的次数（只有一档时取它；无有效档位 → 0） */
    private static int secondStep(List<? extends String> entries) {
        // Each config entry must look like number:rest. The number before the first colon is
        // collected; blank, colon-less or non-numeric entries are skipped.
        List<Integer> steps = new ArrayList<>();
        if (entries != null) for (String e : entries) {
            if (e == null || e.isBlank()) continue;
            String[] head = e.split(":", 2);
            if (head.length < 2) continue;
            try { steps.add(Integer.parseInt(head[0].trim())); } catch (NumberFormatException ignored) { }
        }
        if (steps.isEmpty()) return 0;
        // Sorted ascending, the second value is the target: entries 10:…, 3:… and 25:… give [3,
        // 10, 25] and return 10. A single valid step returns that step, and none returns 0, which
        // inscribe treats as nothing to do.
        steps.sort(Integer::compareTo);
        return steps.size() >= 2 ? steps.get(1) : steps.get(0);
    }

    private static boolean isLearned(Ability ability, ServerPlayer sp) {
        // Each entry with its own capability type is checked by id first; a null capability means
        // not learned.
        if (CYTAVEL_ID.equals(ability.id())) {
            DomainAbility d = ModCapabilities.get(sp);
            return d != null && d.isUnlocked();
        }
        if (SUBSTITUTE_ID.equals(ability.id())) {
            SubstituteAbility s = ModCapabilities.substitute(sp);
            return s != null && s.isUnlocked();
        }
        if (SHIHUN_ID.equals(ability.id())) {
            ShihunAbility s = ModCapabilities.shihun(sp);
            return s != null && s.isUnlocked();
        }
        if (XUEZHAI_ID.equals(ability.id())) {
            XuezhaiAbility s = ModCapabilities.xuezhai(sp);
            return s != null && s.isUnlocked();
        }
        if (SHADOW_ID.equals(ability.id())) {
            ShadowAbility s = ModCapabilities.shadow(sp);
            return s != null && s.isUnlocked();
        }
        if (TIDE_ID.equals(ability.id())) {
            TideAbility s = ModCapabilities.tide(sp);
            return s != null && s.isUnlocked();
        }
        if (BUXIU_ID.equals(ability.id())) {
            ImmortalAbility i = ModCapabilities.immortal(sp);
            return i != null && i.isUnlocked();
        }
        if (ZHEGUANG_ID.equals(ability.id())) {
            ZheguangAbility zg = ModCapabilities.zheguang(sp);
            return zg != null && zg.isUnlocked();
        }
        if ("chujue".equals(ability.id())) {
            ChujueAbility cj = ModCapabilities.chujue(sp);
            return cj != null && cj.isUnlocked();
        }
        if ("duocui".equals(ability.id())) {
            DuocuiAbility dc = ModCapabilities.duocui(sp);
            return dc != null && dc.isUnlocked();
        }
        // Grouped switches: a matching id with a present capability returns its unlocked flag. An
        // id that matches no case, or whose capability is null, falls through to the next group.
        CombatAbility common;
        if ((common = switch (ability.id()) {
            case "tough" -> ModCapabilities.tough(sp);
            case "swift" -> ModCapabilities.swift(sp);
            case "resist" -> ModCapabilities.resist(sp);
            case "breathe" -> ModCapabilities.breathe(sp);
            case "sense" -> ModCapabilities.sense(sp);
            case "sate" -> ModCapabilities.sate(sp);
            case "scavenge" -> ModCapabilities.scavenge(sp);
            case "ward" -> ModCapabilities.ward(sp);
            case "vigor" -> ModCapabilities.vigor(sp);
            default -> null;
        }) != null) return common.isUnlocked();
        // 稀有档
        CombatAbility rare;
        if ((rare = switch (ability.id()) {
            case "gather" -> ModCapabilities.gather(sp);
            case "siphon" -> ModCapabilities.siphon(sp);
            case "endure" -> ModCapabilities.endure(sp);
            case "leap" -> ModCapabilities.leap(sp);
            case "hurl" -> ModCapabilities.hurl(sp);
            case "nocturne" -> ModCapabilities.nocturne(sp);
            default -> null;
        }) != null) return rare.isUnlocked();
        // 史诗档
        CombatAbility epic;
        if ((epic = switch (ability.id()) {
            case "keen" -> ModCapabilities.keen(sp);
            case "momentum" -> ModCapabilities.momentum(sp);
            case "rend" -> ModCapabilities.rend(sp);
            case "corrode" -> ModCapabilities.corrode(sp);
            case "evade" -> ModCapabilities.evade(sp);
            case "combo" -> ModCapabilities.combo(sp);
            default -> null;
        }) != null) return epic.isUnlocked();
        // 传奇档：回响 / 不动 / 契约 / 碎甲
        CombatAbility legendary;
        if ((legendary = switch (ability.id()) {
            case "encore" -> ModCapabilities.encore(sp);
            case "immovable" -> ModCapabilities.immovable(sp);
            case "pact" -> ModCapabilities.pact(sp);
            case "sunder" -> ModCapabilities.sunder(sp);
            default -> null;
        }) != null) return legendary.isUnlocked();
        if ("resonance".equals(ability.id())) {
            CombatAbility r = ModCapabilities.resonance(sp);
            return r != null && r.isUnlocked();
        }
        if ("duel".equals(ability.id())) {
            CombatAbility d = ModCapabilities.duel(sp);
            return d != null && d.isUnlocked();
        }
        if ("ironlaw".equals(ability.id())) {
            CombatAbility c = ModCapabilities.ironlaw(sp);
            return c != null && c.isUnlocked();
        }
        if ("devour".equals(ability.id())) {
            CombatAbility c = ModCapabilities.devour(sp);
            return c != null && c.isUnlocked();
        }
        if ("rewind".equals(ability.id())) {
            CombatAbility c = ModCapabilities.rewind(sp);
            return c != null && c.isUnlocked();
        }
        if ("samsara".equals(ability.id())) {
            CombatAbility c = ModCapabilities.samsara(sp);
            return c != null && c.isUnlocked();
        }
        CombatAbility c;
        if ((c = switch (ability.id()) {
            case "po" -> ModCapabilities.po(sp);
            case "guan" -> ModCapabilities.guan(sp);
            case "ji" -> ModCapabilities.ji(sp);
            case "shi" -> ModCapabilities.shi(sp);
            case "rewind" -> ModCapabilities.rewind(sp);
            case "ironlaw" -> ModCapabilities.ironlaw(sp);
            case "resonance" -> ModCapabilities.resonance(sp);
            case "duel" -> ModCapabilities.duel(sp);
            case "devour" -> ModCapabilities.devour(sp);
            case "samsara" -> ModCapabilities.samsara(sp);
            default -> null;
        }) != null) return c.isUnlocked();
        // Rule ids known to RuleRegistry defer to RuleAbility.isUnlocked; any id that no branch
        // recognises ends as not learned.
        if (RuleRegistry.rule(ability.id()) != null) {
            RuleAbility r = ModCapabilities.rules(sp);
            return r != null && r.isUnlocked(ability.id());
        }
        RuleAbility r = ModCapabilities.rules(sp);
        if (r != null && RuleRegistry.rule(ability.id()) != null) {
            return r.isUnlocked(ability.id());
        }
        return false;
    }

    /** 把技能列表打包下发给玩家 */
    public static void send(ServerPlayer sp) {
        // 下发前先补做熔成检查、终律标签与超额规则撤回
        RuleAbility r = ModCapabilities.rules(sp);
        // Before the rows are built, the fusion chain, the law tag and the recall of excess rules
        // all run. The panel then reflects any forge or slot change even when no scroll was just
        // read, and recalled rules are announced here too.
        if (r != null) {
            forgeCheck(sp, r);
            ensureLawTag(sp);
            r.recallExcess();
            recallNotice(sp, r);
        }
        // Rows are built after those checks and sent only to this player.
        ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp),
                new AbilityListPacket(AbilityRegistry.rows(sp)));
    }
}
