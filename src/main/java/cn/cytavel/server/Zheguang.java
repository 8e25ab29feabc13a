/*
 * Two lowest-priority hurt handlers give an unlocked player two effects. A hit is zeroed when the
 * victim lies outside the attacker's facing cone, and a hit the player deals is multiplied when
 * the player lies outside the target's cone, which also counts a backstab. Both handlers skip hits
 * whose direct source is a projectile, and both share the isBehind cone test. They take the angle
 * and bonus from tierOf, which reads a cached config table. Action-bar hints are throttled by a
 * last-hint tick stored on the player's ability data.
 */
package cn.cytavel.server;

import cn.cytavel.ModConfig;
import cn.cytavel.cap.ModCapabilities;
import cn.cytavel.cap.ZheguangAbility;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * 折光：已解锁的玩家受到非投掷物攻击时，若攻击者未正对玩家（玩家不在其前方 angle° 锥内）则免伤；
 * 玩家用非投掷物攻击未正对自己的目标时按分档增伤，并累计背刺次数。
 * 背刺次数决定分档的角度与增伤。
 */
public final class Zheguang {

    /** 提示节流（40gt=2s） */
    private static final int HINT_COOLDOWN = 40;

    private Zheguang() {}

    /** 折光分档：backstabs 达到时启用 */
    public record Tier(int backstabs, double angle, double bonus) {}

    /** 受击方为折光玩家：攻击者未正对玩家时免伤 */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onHurt(LivingHurtEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer victim)) return;
        Tier tier = tierFor(victim);
        // A null tier means the ability data is missing or locked.
        if (tier == null) return;

        // 投掷物伤害不参与折光
        if (event.getSource().m_7640_() instanceof Projectile) return;
        Entity source = event.getSource().m_7639_();
        // Hits with no responsible entity, or self-inflicted ones, are never dodged.
        if (source == null || source == victim) return;

        // Here the attacker is the looker: the victim dodges when it is outside the attacker's
        // cone.
        if (!isBehind(source, victim, tier.angle())) {
            return;
        }
        // The amount is set to zero instead of cancelling the event, at the lowest priority, so
        // the zero comes after other handlers have changed it.
        event.setAmount(0.0F);
        hint(victim, Component.m_237115_("canjuanzhi.msg.zheguang_dodge"));
    }

    /** 折光背刺：目标未正对攻击的玩家时增伤并累计背刺；投掷物不算 */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onDeal(LivingHurtEvent event) {
        if (!(event.getSource().m_7639_() instanceof ServerPlayer attacker)) return;
        if (event.getSource().m_7640_() instanceof Projectile) return;
        // Self-damage never counts as a backstab.
        if (event.getEntity() == attacker) return;
        Tier tier = tierFor(attacker);
        if (tier == null) return;

        Entity target = event.getEntity();
        // Here the target is the looker: the bonus applies only when the attacker is outside the
        // target's cone.
        if (!isBehind(target, attacker, tier.angle())) {
            return;
        }
        // With the default bonus of 0.15, an 8-damage hit becomes 9.2.
        event.setAmount((float) (event.getAmount() * (1.0 + tier.bonus())));
        ZheguangAbility data = ModCapabilities.zheguang(attacker);
        if (data != null) {
            // The count rises after this hit's multiplier is fixed, so a tier reached by this
            // backstab applies from the next hit.
            data.addBackstab();
        }
        hint(attacker, Component.m_237110_("canjuanzhi.msg.zheguang_backstab", String.format("%.0f%%", tier.bonus() * 100)));
    }

    /** looker 朝向与指向 target 的方向夹角大于 degrees 时为真（target 不在 looker 前方锥内） */
    private static boolean isBehind(Entity looker, Entity target, double degrees) {
        Vec3 look = looker.m_20252_(1.0F);
        Vec3 toTarget = new Vec3(target.m_20185_() - looker.m_20185_(),
                target.m_20188_() - looker.m_20188_(),
                target.m_20189_() - looker.m_20189_());
        // When the two positions coincide, there is no direction to normalize, and the result is
        // "not behind", so there is no dodge or bonus.
        if (toTarget.m_82556_() < 1.0e-6) return false;
        double dot = look.m_82541_().m_82526_(toTarget.m_82541_());
        // The dot product of unit vectors is the cosine of the angle between them. At 70°, cos ≈
        // 0.342, so a target 90° off (dot 0) counts as behind, while one straight ahead (dot 1)
        // does not.
        return dot < Math.cos(Math.toRadians(degrees));
    }

    /** 动作栏提示，按 HINT_COOLDOWN 节流 */
    private static void hint(ServerPlayer player, Component message) {
        ZheguangAbility data = ModCapabilities.zheguang(player);
        if (data == null) return;
        // 40 ticks between hints allows at most one hint per 2 s for each player, shared by dodge
        // and backstab messages.
        if (player.f_19797_ - data.getLastHint() < HINT_COOLDOWN) return;
        data.setLastHint(player.f_19797_);
        player.m_5661_(message, true);
    }

    private static Tier tierFor(ServerPlayer player) {
        ZheguangAbility data = ModCapabilities.zheguang(player);
        if (data == null || !data.isUnlocked()) return null;
        return tierOf(data.getBackstabs());
    }

    /** 按背刺次数取分档参数：各项取已达到分档中最后一个正值，否则用默认值 */
    public static Tier tierOf(int backstabs) {
        List<Tier> table = table();
        // The defaults of 70° and 0.15 stay unless a reached tier has a positive value.
        double angle = 70.0;
        double bonus = 0.15;
        for (Tier tier : table) {
            // No break: every reached tier is visited, and the sorted order lets the highest
            // reached threshold win each field.
            if (backstabs >= tier.backstabs()) {
                if (tier.angle() > 0) angle = tier.angle();
                if (tier.bonus() > 0) bonus = tier.bonus();
            }
        }
        // The returned backstabs field is the player's own count, not the tier threshold.
        return new Tier(backstabs, angle, bonus);
    }

    // ---- 分档数值缓存（键 = 配置串列表 hashCode，变更即重解析）----
    private static List<Tier> cache = null;
    private static int cacheHash = 0;

    private static List<Tier> table() {
        List<? extends String> raw = ModConfig.ZHEGUANG_TIERS.get();
        int hash = raw == null ? 0 : raw.hashCode();
        if (cache != null && hash == cacheHash) {
            return cache;
        }
        List<Tier> parsed = new ArrayList<>();
        if (raw != null) {
            for (String entry : raw) {
                if (entry == null || entry.isBlank()) continue;
                String[] head = entry.split(":", 2);
                if (head.length < 2) continue;
                int backstabs;
                try {
                    backstabs = Integer.parseInt(head[0].trim());
                } catch (NumberFormatException e) {
                    continue;
                }
                double angle = 0.0, bonus = 0.0;
                for (String item : head[1].split(",")) {
                    String[] kv = item.split("=", 2);
                    if (kv.length < 2) continue;
                    try {
                        double v = Double.parseDouble(kv[1].trim());
                        switch (kv[0].trim().toLowerCase()) {
                            // The angle is clamped to 0–90°. Zero means "inherit from the earlier
                            // tier".
                            case "angle" -> angle = Math.max(0.0, Math.min(90.0, v));
                            case "bonus" -> bonus = Math.max(0.0, v);
                            default -> { /* 未知键忽略 */ }
                        }
                    } catch (NumberFormatException ignored) { }
                }
                parsed.add(new Tier(backstabs, angle, bonus));
            }
            // The sort makes a higher threshold override a lower one in tierOf.
            parsed.sort((a, b) -> Integer.compare(a.backstabs(), b.backstabs()));
        }
        // An empty list is cached too, and tierOf then uses only the defaults.
        cache = parsed;
        cacheHash = hash;
        return parsed;
    }
}
