/*
 * Grants the Shihun kill-heal on the server when a non-player dies. SoulRecorder.creditKiller
 * finds the player to credit, and the killer's ShihunAbility use count then picks a tier from the
 * parsed config table. The tier's percent of the victim's max health, limited by its cap, heals
 * the killer up to their missing health. Any remainder of at least one point becomes a short
 * regeneration effect, and a tier with a positive doubleSoul may store an extra soul through
 * SoulRecorder.recordSoul. The tier table is parsed lazily and kept in static fields keyed by the
 * config list's hash.
 */
package cn.cytavel.server;

import cn.cytavel.ModConfig;
import cn.cytavel.cap.ModCapabilities;
import cn.cytavel.cap.ShihunAbility;

import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import org.slf4j.Logger;

/**
 * 「噬魂」术式 —— 击杀回血。玩家（或其召唤物）击杀非玩家生物时，
 * 按当前档位回复该生物最大生命值的 percent（不超过 cap）。
 * 回复量超出玩家所缺生命的部分转为短暂的生命恢复效果；档位带 doubleSoul 时按概率额外收魂一次。
 *
 * 档位由 ModConfig.SHIHUN_TIERS 给出，每行形如 "击杀数:percent=比例,cap=上限,doubleSoul=概率"，
 * 解析后按击杀数升序排列。
 */
public final class Shihun {

    private static final Logger LOGGER = LogUtils.getLogger();

    /** 缓存解析后的档位表与其配置哈希，配置变化时重算。 */
    private static List<Tier> cache = null;
    /**
     * Holds the hashCode of the spec list that produced cache; a null spec is recorded as 0.
     */
    private static int cacheHash = 0;

    /**
     * kills is the use-count threshold, percent is a fraction of the victim's max health, cap is
     * an absolute heal limit, and doubleSoul is a probability compared against a random double.
     */
    public record Tier(int kills, double percent, double cap, double doubleSoul) {}

    private Shihun() {}

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        LivingEntity dead = event.getEntity();
        if (dead instanceof Player) return;
        // Returns when the level reports client side, so healing, soul recording and logging
        // happen only on the server.
        if (dead.m_9236_().m_5776_()) return;

        ServerPlayer killer = SoulRecorder.creditKiller(dead, event.getSource());
        if (killer == null) return;

        ShihunAbility sh = ModCapabilities.shihun(killer);
        if (sh == null || !sh.isUnlocked()) return;

        // The value returned by addUse picks the tier, so proficiency grows on every kill that
        // reaches this point, even when nothing ends up healed.
        Tier tier = tierOf(sh.addUse());     // 档位随累计次数提升
        // 回复量 = 目标最大生命值 × percent，再以 cap 封顶
        double healthAmount = dead.m_21233_() * tier.percent();
        // Example: a victim with 20 max health at percent 0.1 gives 2.0, under a cap of 4; a
        // victim with 100 max health gives 10, cut to 4.
        double want = Math.min(healthAmount, tier.cap());

        float lack = killer.m_21233_() - killer.m_21223_();     // 缺血量
        // Heal is clamped to the killer's missing health and never goes below zero. Example: want
        // 4 while missing 1.5 gives heal 1.5 and overflow 2.5.
        float heal = (float) Math.min(want, Math.max(0f, lack));
        if (heal > 0) {
            killer.m_5634_(heal);
            sh.addHealed(heal);
        }
        // 缺血补满后仍有溢出：按溢出量给予生命恢复（1~8 秒，等级最高 IV）
        float overflow = (float) (want - heal);
        if (overflow >= 1.0f) {
            // Overflow under 1 is discarded. Example: overflow 2.5 gives 2 seconds at amplifier 0,
            // and overflow 12 gives 8 seconds at amplifier 3.
            int seconds = Math.min(8, Math.max(1, (int) overflow));
            int amplifier = Math.min(3, (int) (overflow / 4.0f));
            killer.m_7292_(new MobEffectInstance(MobEffects.f_19605_, seconds * 20, amplifier, true, false));
        }

        // 噬魂·圆满：击杀时按概率额外收魂一次
        if (tier.doubleSoul() > 0.0
                && killer.m_217043_().m_188500_() < tier.doubleSoul()
                && SoulRecorder.recordSoul(killer, dead)) {
            // Because of short-circuiting, the random roll happens only for a positive doubleSoul,
            // recording happens only after a successful roll, and this line logs only when
            // recordSoul reports a stored soul.
            LOGGER.info("cytavel: 噬魂·圆满 额外收魂 type={}", dead.m_6095_());
        }

        LOGGER.info("cytavel: 噬魂 owner={} 击杀={} 回复={} 溢出={} 累计={} 熟练度={}",
                killer.m_6302_(), dead.m_7755_().getString(),
                String.format("%.2f", heal), String.format("%.2f", overflow),
                String.format("%.2f", sh.getHealed()), sh.getUses());
    }

    /** 按累计次数取当前档位：各字段取已达档位中最后一个大于 0 的值。 */
    public static Tier tierOf(int uses) {
        List<Tier> table = table();
        // With an empty table the defaults are 0.05 and 4.0 at kills 0. With entries, every field
        // starts at 0, so a use count below the first threshold yields percent 0 and cap 0 while
        // kills still reports the first tier.
        Tier base = table.isEmpty() ? new Tier(0, 0.05, 4.0, 0.0) : table.get(0);
        double pct = table.isEmpty() ? 0.05 : 0.0;
        double cap = table.isEmpty() ? 4.0 : 0.0;
        double doubleSoul = 0.0;
        for (Tier t : table) {
            // The loop relies on the ascending sort from table() and stops at the first unreached
            // tier. Example: tiers 0:percent=0.05,cap=4 and 50:cap=8 give percent 0.05 and cap 8
            // at 60 uses.
            if (uses >= t.kills()) {
                if (t.percent() > 0) pct = t.percent();
                if (t.cap() > 0) cap = t.cap();
                if (t.doubleSoul() > 0) doubleSoul = t.doubleSoul();
                base = t;
            } else break;
        }
        return new Tier(base.kills(), pct, cap, doubleSoul);
    }

    /** 档位表：解析 SHIHUN_TIERS 配置为升序列表。 */
    private static List<Tier> table() {
        List<? extends String> spec = ModConfig.SHIHUN_TIERS.get();
        int hash = (spec == null) ? 0 : spec.hashCode();
        // The cache is reparsed only when the list's hash differs from the one recorded at the
        // last parse.
        if (cache != null && hash == cacheHash) return cache;

        List<Tier> parsed = new ArrayList<>();
        if (spec != null) {
            for (String s : spec) {
                if (s == null || s.isBlank()) continue;
                // Each entry has the form count:key=value,... and is split at the first colon;
                // entries with no colon or a non-integer count are skipped.
                String[] kv = s.split(":", 2);
                if (kv.length < 2) continue;
                int kills;
                try { kills = Integer.parseInt(kv[0].trim()); }
                catch (NumberFormatException e) { continue; }
                double pct = 0, cap = 0, doubleSoul = 0;
                for (String t : kv[1].split(",")) {
                    String[] p = t.split("=", 2);
                    if (p.length < 2) continue;
                    try {
                        // Keys are matched case-insensitively, unknown keys and unparsable values
                        // are ignored, and negatives are clamped to 0. A key left at 0 lets tierOf
                        // keep the value from an earlier tier.
                        double v = Double.parseDouble(p[1].trim());
                        switch (p[0].trim().toLowerCase()) {
                            case "percent" -> pct = Math.max(0, v);
                            case "cap" -> cap = Math.max(0, v);
                            case "doublesoul" -> doubleSoul = Math.max(0, v);
                            default -> {}
                        }
                    } catch (NumberFormatException ignore) {}
                }
                parsed.add(new Tier(kills, pct, cap, doubleSoul));
            }
            // List.sort is stable, so tiers with equal counts keep their config order, and in
            // tierOf the later one overrides the positive fields.
            parsed.sort((a, b) -> Integer.compare(a.kills(), b.kills()));
        }
        cache = parsed;
        cacheHash = hash;
        return cache;
    }
}
