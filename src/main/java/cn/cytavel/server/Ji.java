/*
 * Reflects part of the damage a player takes back onto the living entity that struck directly,
 * optionally applies an effect to it, and counts each reflection. onHurt filters the event, then
 * asks tierFor for the player's current tier. tierFor reads the unlock flag and count from the
 * player's CombatAbility and passes the count to tierOf. tierOf merges rows from table(), which
 * parses the JI_TIERS strings and reuses the parsed list while the config list's hash is
 * unchanged. status builds the same tier for a display line.
 */
package cn.cytavel.server;

import cn.cytavel.ModConfig;
import cn.cytavel.cap.CombatAbility;
import cn.cytavel.cap.ModCapabilities;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * 忌：反制 · 伤害反弹。受击时按比例将本次承伤值反弹给直接攻击者，并附中毒。
 */
public final class Ji {

    /**
     * reflects is the count threshold at which a row starts, reflect the fraction of damage
     * returned, bleedSeconds the effect length; a zero in a config row leaves the inherited value
     * in place.
     */
    public record Tier(int reflects, double reflect, int bleedSeconds) {
    }

    /**
     * Shared parsed table; cacheHash is the hash of the config list it came from, so a changed
     * config list causes a reparse.
     */
    private static List<Tier> cache = null;
    private static int cacheHash = 0;

    private Ji() {
    }

    @SubscribeEvent
    public static void onHurt(LivingHurtEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        Entity direct = event.getSource().m_7640_();
        // 反制针对直接出手的生物；环境伤、投射物等不反弹
        if (!(direct instanceof LivingEntity attacker) || direct instanceof Projectile) {
            return;
        }
        // A self-inflicted hit would bounce straight back onto the player, so it is ignored.
        if (attacker == player) {
            return;
        }
        float dealt = event.getAmount();
        if (dealt <= 0f) {
            return;
        }
        Tier tier = tierFor(player);
        if (tier == null) {
            return;
        }
        // Example: 10 damage at reflect 0.2 returns 2.0 to the attacker.
        float ret = (float) (dealt * tier.reflect());
        if (ret <= 0f) {
            return;
        }
        attacker.m_6469_(player.m_269291_().m_269374_(player), ret);
        if (tier.bleedSeconds() > 0) {
            // Seconds become ticks here: 3 s → 60 ticks, amplifier 0.
            attacker.m_7292_(new MobEffectInstance(MobEffects.f_19614_, tier.bleedSeconds() * 20, 0, false, true, true));
        }
        // Each reflection adds one to the count, and tierOf climbs tiers by that count.
        CombatAbility ability = ModCapabilities.ji(player);
        if (ability != null) {
            ability.addCount();
        }
        // The amount is rounded to a whole number for display, e.g. 2.4 → "2".
        player.m_5661_(
                Component.m_237110_("canjuanzhi.msg.ji", String.format("%.0f", ret)), true);
    }

    /** 当前反弹档位；未解锁返回 null。 */
    public static Tier tierFor(ServerPlayer player) {
        CombatAbility ability = ModCapabilities.ji(player);
        if (ability == null || !ability.isUnlocked()) {
            return null;
        }
        return tierOf(ability.getCount());
    }

    /**
     * Walks the sorted table and stops at the first row whose threshold exceeds count; each row
     * passed overrides reflect or bleed only with a positive value. With an empty table, or count
     * below the first threshold, the defaults 0.2 and 3 s stay. Example: rows 0:reflect=0.25 and
     * 10:bleed=5 at count 12 give reflect 0.25, bleed 5. The result's reflects field holds count
     * itself.
     */
    public static Tier tierOf(int count) {
        double reflect = 0.2;
        int bleed = 3;
        for (Tier t : table()) {
            if (count < t.reflects()) {
                break;
            }
            if (t.reflect() > 0) {
                reflect = t.reflect();
            }
            if (t.bleedSeconds() > 0) {
                bleed = t.bleedSeconds();
            }
        }
        return new Tier(count, reflect, bleed);
    }

    /**
     * Returns "" when locked so callers can drop the line; reflect shows as a percentage, 0.2 →
     * "20%".
     */
    public static String status(ServerPlayer player) {
        CombatAbility ability = ModCapabilities.ji(player);
        if (ability == null || !ability.isUnlocked()) {
            return "";
        }
        Tier tier = tierOf(ability.getCount());
        return Component.m_237110_("canjuanzhi.status.ji",
                String.format("%.0f%%", tier.reflect() * 100.0), String.valueOf(tier.bleedSeconds()),
                String.valueOf(ability.getCount())).getString();
    }

    /**
     * Entries look like threshold:key=value,key=value with keys reflect and bleed in any case;
     * entries with no colon or no integer threshold are dropped, and unknown keys or unparsable
     * numbers are ignored. Negatives clamp to 0 and bleed rounds to the nearest second.
     */
    private static List<Tier> table() {
        List<? extends String> raw = ModConfig.JI_TIERS.get();
        // A null config list hashes to 0; while cache is still null the list is always parsed.
        int hash = raw == null ? 0 : raw.hashCode();
        if (cache != null && hash == cacheHash) {
            return cache;
        }
        List<Tier> parsed = new ArrayList<>();
        if (raw != null) {
            for (String s : raw) {
                if (s == null || s.isBlank()) {
                    continue;
                }
                String[] head = s.split(":", 2);
                if (head.length < 2) {
                    continue;
                }
                int need;
                try {
                    need = Integer.parseInt(head[0].trim());
                } catch (NumberFormatException e) {
                    continue;
                }
                double reflect = 0;
                int bleed = 0;
                for (String kv : head[1].split(",")) {
                    String[] p = kv.split("=", 2);
                    if (p.length < 2) {
                        continue;
                    }
                    try {
                        double v = Double.parseDouble(p[1].trim());
                        switch (p[0].trim().toLowerCase()) {
                            case "reflect" -> reflect = Math.max(0, v);
                            case "bleed" -> bleed = Math.max(0, (int) Math.round(v));
                            default -> {
                            }
                        }
                    } catch (NumberFormatException ignored) {
                    }
                }
                parsed.add(new Tier(need, reflect, bleed));
            }
            // Sorting lets tierOf stop at the first threshold that is too high; the sort is
            // stable, so rows with equal thresholds keep config order and the later one wins.
            parsed.sort((a, b) -> Integer.compare(a.reflects(), b.reflects()));
        }
        cache = parsed;
        cacheHash = hash;
        return parsed;
    }
}
