/*
 * Prevents a server player's death when incoming damage in LivingDamageEvent is at least their
 * current health. The checks run in order: lethality, damage type, then the Substitute ability
 * being unlocked and enabled. After that it either burns souls from the DomainAbility pool or,
 * when burning is unavailable, requires that no cooldown is running. The tier chosen from the use
 * count sets the cooldown and the invulnerability length, and its table is parsed lazily from
 * SUBSTITUTE_TIERS and cached in statics keyed by the list hash. burnSouls removes entries
 * directly from the list returned by getSouls.
 */
package cn.cytavel.server;

import cn.cytavel.ModConfig;
import cn.cytavel.cap.DomainAbility;
import cn.cytavel.cap.ModCapabilities;
import cn.cytavel.cap.SubstituteAbility;

import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import org.slf4j.Logger;

/**
 * 「替死」术式 —— 免死。在 LivingDamageEvent 中拦截会致死且可规避的伤害：
 * 配置了魂消耗且魂池足够时烧魂触发（不进冷却），否则不在冷却中才触发并按档位进入冷却。
 * 触发后取消伤害、保留少量生命，并给予短暂无敌、抗性与再生。
 */
public final class Substitute {

    private static final Logger LOGGER = LogUtils.getLogger();

    /** 档位表缓存：配置不变时复用，避免每次解析。 */
    private static List<Tier> cache = null;
    private static int cacheHash = 0;

    private Substitute() {}

    public record Tier(int uses, int cooldownSeconds, int invulnSeconds) {}

    @SubscribeEvent
    public static void onLivingDamage(LivingDamageEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player.m_9236_().m_5776_()) return;

        float amount = event.getAmount();
        // Damage equal to current health counts as lethal. Example: 6 damage at 6 health triggers,
        // while 5.9 damage does not.
        if (amount < player.m_21223_()) return;                       // 不会致死 → 不触发
        if (isUnstoppable(event.getSource())) return;                  // 无法规避的伤害不替死

        SubstituteAbility sub = ModCapabilities.substitute(player);
        if (sub == null || !sub.isUnlocked() || !sub.isEnabled()) return;

        long now = player.m_284548_().m_46467_();
        boolean soulBurn = false;
        // 配置了魂消耗（>0）且魂池足够时，优先烧魂触发，不进冷却
        int soulCost = ModConfig.SUBSTITUTE_SOUL_COST.get();
        DomainAbility cytavel = ModCapabilities.get(player);
        // A soul cost of 0 or less turns burning off entirely; burning also needs an unlocked
        // DomainAbility and at least soulCost stored souls.
        boolean canBurn = soulCost > 0 && cytavel != null && cytavel.isUnlocked()
                && cytavel.getSouls().size() >= soulCost;
        if (canBurn) {
            burnSouls(cytavel, soulCost);
            soulBurn = true;
        } else if (sub.getCooldownUntil() > now) {
            player.m_5661_(
                    Component.m_237115_(cytavel != null && cytavel.isUnlocked()
                            ? "canjuanzhi.msg.substitute_no_soul"
                            : "canjuanzhi.msg.substitute_cooling"), true);
            return;
        }

        // 按累计次数定档；冷却只在未烧魂时生效
        Tier tier = tierOf(sub.addUse());
        // Seconds become ticks at 20 per second, multiplied as a long. Example: 600 seconds gives
        // 12000 ticks.
        long cdTicks = tier.cooldownSeconds() * 20L;
        // A burned trigger, or a tier with cooldown 0, leaves any earlier cooldownUntil untouched.
        if (!soulBurn && cdTicks > 0) {
            sub.setCooldownUntil(now + cdTicks);
        }

        // 取消本次致命伤害，并保留至少配置的生命值
        event.setAmount(0.0f);
        // Health is raised to the configured minimum and never lowered, so the event continues
        // with zero damage and at least that much health.
        player.m_21153_(Math.max(player.m_21223_(), (float) ModConfig.SUBSTITUTE_KEEP_HEALTH.get().doubleValue()));
        // 短暂无敌（至少 1 秒），附带抗性与再生
        int invulnTicks = Math.max(20, tier.invulnSeconds() * 20);
        // Keeps any longer invulnerability timer already running instead of shortening it.
        player.f_19802_ = Math.max(player.f_19802_, invulnTicks);
        // Both effects last as long as the invulnerability, at amplifier 4 (level V), with the
        // ambient flag set and particles hidden.
        player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, invulnTicks, 4, true, false));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19605_, invulnTicks, 4, true, false));

        ServerLevel level = player.m_284548_();
        level.m_8767_(ParticleTypes.f_123746_, player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(),
                60, 0.5, 0.8, 0.5, 0.02);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_12404_,
                SoundSource.PLAYERS, 1.0f, 0.5f);
        player.m_5661_(Component.m_237110_(
                soulBurn ? "canjuanzhi.msg.substitute_soul" : "canjuanzhi.msg.substitute_cooldown",
                tier.invulnSeconds()), true);
        LOGGER.info("cytavel: 替死触发 owner={} 方式={} 致命伤害={} 熟练度={} 剩余魂={} 冷却={}秒",
                player.m_6302_(), soulBurn ? "烧魂" : "冷却", amount, sub.getUses(),
                cytavel == null ? -1 : cytavel.getSouls().size(), soulBurn ? 0 : tier.cooldownSeconds());
    }

    /**
     * 烧魂代价：共烧 count 条灵魂，每次从池中数量最多的生物类型里删去一条；池空即止。
     */
    private static void burnSouls(DomainAbility cap, int count) {
        // The counts are rebuilt on every pass, so each removal looks at the current pool.
        // Example: 3 zombies and 2 cows burned twice removes one zombie and then, at a 2-2 tie,
        // whichever type appears first in the list.
        List<DomainAbility.SoulEntry> souls = cap.getSouls();
        for (int i = 0; i < count; i++) {
            // onLivingDamage only burns when the pool holds at least count souls, so this early
            // return matters only for other callers.
            if (souls.isEmpty()) return;
            // 统计各类型数量，取最多的那一类（并列时取先出现者）
            Map<ResourceLocation, Integer> counts = new LinkedHashMap<>();
            for (DomainAbility.SoulEntry e : souls) counts.merge(e.type(), 1, Integer::sum);
            ResourceLocation mostType = null;
            int mostCount = 0;
            for (var entry : counts.entrySet()) {
                if (entry.getValue() > mostCount) {
                    mostCount = entry.getValue();
                    mostType = entry.getKey();
                }
            }
            for (int j = 0; j < souls.size(); j++) {
                if (souls.get(j).type().equals(mostType)) {
                    // Removes the first entry of that type in list order and then restarts the
                    // outer loop.
                    souls.remove(j);
                    break;
                }
            }
        }
    }

    /** 无法规避的伤害类型 —— 替死无效。 */
    private static boolean isUnstoppable(DamageSource src) {
        return src.m_276093_(DamageTypes.f_286979_) || src.m_276093_(DamageTypes.f_268724_);
    }

    /** 按累计次数取当前档位：冷却与无敌时长取已达档位中最后一个大于 0 的值，无敌至少 1 秒。 */
    public static Tier tierOf(int uses) {
        List<Tier> table = table();
        // An empty table defaults to 600 seconds of cooldown and 2 seconds of invulnerability.
        // With entries, a use count below the first threshold gives cooldown 0, meaning no
        // cooldown, and invulnerability raised to 1.
        Tier base = table.isEmpty() ? new Tier(0, 600, 2) : table.get(0);
        int cd = table.isEmpty() ? 600 : 0;
        int inv = table.isEmpty() ? 2 : 0;
        for (Tier t : table) {
            // Relies on the ascending sort; fields set to 0 in a later tier keep the value from an
            // earlier tier.
            if (uses >= t.uses()) {
                if (t.cooldownSeconds() > 0) cd = t.cooldownSeconds();
                if (t.invulnSeconds() > 0) inv = t.invulnSeconds();
                base = t;
            } else break;
        }
        return new Tier(base.uses(), cd, Math.max(1, inv));
    }

    /** 档位表：解析 SUBSTITUTE_TIERS 配置为升序列表。 */
    private static List<Tier> table() {
        List<? extends String> spec = ModConfig.SUBSTITUTE_TIERS.get();
        int hash = (spec == null) ? 0 : spec.hashCode();
        if (cache != null && hash == cacheHash) return cache;

        List<Tier> parsed = new ArrayList<>();
        if (spec != null) {
            for (String s : spec) {
                if (s == null || s.isBlank()) continue;
                String[] kv = s.split(":", 2);
                if (kv.length < 2) continue;
                int uses;
                try { uses = Integer.parseInt(kv[0].trim()); }
                catch (NumberFormatException e) { continue; }
                int cd = 0, inv = 0;
                for (String t : kv[1].split(",")) {
                    String[] p = t.split("=", 2);
                    if (p.length < 2) continue;
                    try {
                        // Values are parsed as decimals and truncated, so "2.9" gives 2; negatives
                        // are clamped to 0 by the cases below.
                        int v = (int) Double.parseDouble(p[1].trim());
                        switch (p[0].trim().toLowerCase()) {
                            case "cooldown" -> cd = Math.max(0, v);
                            case "invuln" -> inv = Math.max(0, v);
                            default -> {}
                        }
                    } catch (NumberFormatException ignore) {}
                }
                parsed.add(new Tier(uses, cd, inv));
            }
            // The sort is stable, so equal thresholds keep their config order and the later one
            // wins in tierOf.
            parsed.sort((a, b) -> Integer.compare(a.uses(), b.uses()));
        }
        cache = parsed;
        cacheHash = hash;
        return cache;
    }
}
