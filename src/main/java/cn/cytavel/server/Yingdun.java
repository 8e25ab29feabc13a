/*
 * Every fifth server player tick, the tick handler puts an unlocked player into shadow while the
 * hide conditions hold: it refreshes a short invisibility and applies a speed modifier with a
 * fixed id. When the conditions fail, it sheds both. The shadowing flag on the player's ability
 * data is the shared state: the tick handler sets it, and the hurt handler reads and clears it. On
 * the first qualifying hit, the hurt handler boosts the damage, writes a cooldown end in world
 * time, strips the speed and veil, and counts a use. Both handlers get their numbers from tierOf,
 * which reads a config table that is parsed once and cached.
 */
package cn.cytavel.server;

import cn.cytavel.ModConfig;
import cn.cytavel.cap.ModCapabilities;
import cn.cytavel.cap.ShadowAbility;

import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import org.slf4j.Logger;

/**
 * 影遁：已解锁的玩家蹲伏、着地且不在载具上（且不在冷却中）时进入影遁，
 * 持续续上短时隐身并获得移速加成；影遁中造成伤害即「破影」——按分档增伤，
 * 随即退出影遁并进入冷却。破影次数（熟练度）决定分档的移速/增伤/冷却。
 */
public final class Yingdun {

    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * The id is built from a constant string, so it is the same on every tick and every run, and
     * the modifier can be removed by id without keeping the instance.
     */
    private static final UUID SPEED_ID = UUID.nameUUIDFromBytes("canjuanzhi:yingdun:speed".getBytes());
    /**
     * The handler refreshes every 5 ticks, so a 40-tick effect still has at least 35 ticks left
     * when it is renewed. removeOwnVeil also uses this value as its duration limit.
     */
    private static final int VEIL_TICKS = 40;   // 每 5tick 续 2s 隐身

    private Yingdun() {}

    /** 影遁分档：uses 起 move=移速加成 breakBonus=破影增伤 cooldown=秒 */
    public record Tier(int uses, double move, double breakBonus, int cooldownSeconds) {}

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Only the END phase passes, so the work runs once per tick and not twice.
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer player)) return;
        // Throttles the handler to one tick in five, which is why the veil needs a duration well
        // above 5.
        if (player.f_19797_ % 5 != 0) return;

        ShadowAbility data = ModCapabilities.shadow(player);
        AttributeInstance speed = player.m_21051_(Attributes.f_22279_);
        // A locked or missing ability still goes through shed, so a modifier or veil left from
        // earlier is cleared. shed accepts null data.
        if (data == null || !data.isUnlocked()) {
            shed(player, data, speed);
            return;
        }

        // World game time, the same clock that onHurt uses to write cooldownUntil, so the two
        // values can be compared directly.
        long now = player.m_284548_().m_46467_();
        Tier tier = tierOf(data.getUses());
        boolean canHide = player.m_6144_()
                && player.m_20096_()
                && !player.m_20159_()
                && now >= data.getCooldownUntil();   // CD 中不可影遁

        if (canHide) {
            // 续上隐身
            player.m_7292_(new MobEffectInstance(MobEffects.f_19609_, VEIL_TICKS, 0, true, false, false));
            // 移速加成
            if (speed != null) {
                // Removing before adding keeps a single modifier under this id and lets a tier
                // change replace the old amount.
                speed.m_22120_(SPEED_ID);
                if (tier.move() > 0) {
                    // MULTIPLY_TOTAL scales the final speed, so a move of 0.10 gives 1.10 times
                    // the speed.
                    speed.m_22118_(new AttributeModifier(SPEED_ID,
                            "canjuanzhi.yingdun.speed", tier.move(), AttributeModifier.Operation.MULTIPLY_TOTAL));
                }
            }
            data.setShadowing(true);
        } else {
            shed(player, data, speed);
        }
    }

    /** 影遁中造成伤害 → 破影（增伤 + 冷却） */
    @SubscribeEvent
    public static void onHurt(LivingHurtEvent event) {
        // Only hits whose responsible entity is a server player are handled.
        if (!(event.getSource().m_7639_() instanceof ServerPlayer player)) return;
        ShadowAbility data = ModCapabilities.shadow(player);
        if (data == null || !data.isUnlocked() || !data.isShadowing()) return;

        Tier tier = tierOf(data.getUses());
        double before = event.getAmount();
        // With the default breakBonus of 0.60, a 10-damage hit becomes 16.
        event.setAmount((float) (before * (1.0 + tier.breakBonus())));

        // Clearing the flag first means later hits cannot get the bonus again until the tick
        // handler re-enters shadow, and the cooldown below blocks that.
        data.setShadowing(false);
        long now = player.m_284548_().m_46467_();
        // Seconds become ticks at 20 per second, so a 6 s cooldown sets the end to now + 120, and
        // canHide stays false until then.
        data.setCooldownUntil(now + tier.cooldownSeconds() * 20L);

        AttributeInstance speed = player.m_21051_(Attributes.f_22279_);
        if (speed != null) {
            speed.m_22120_(SPEED_ID);
        }
        removeOwnVeil(player);   // 破影即显形

        // The new count is used only in the log here. The next tierOf call picks it up to move the
        // player up a tier.
        int uses = data.addUse();
        // The bonus is shown as a whole percent, so 0.60 prints as 60%.
        player.m_5661_(Component.m_237110_("canjuanzhi.msg.yingdun_break",
                String.format("%.0f%%", tier.breakBonus() * 100), tier.cooldownSeconds()), true);
        LOGGER.info("cytavel: 影遁·破影 owner={} 伤害 {} -> {} 熟练度={}",
                player.m_6302_(), String.format("%.1f", before),
                String.format("%.1f", event.getAmount()), uses);
    }

    /** 退出影遁：清移速修饰 + 移除自身刷出的隐身 */
    private static void shed(ServerPlayer player, ShadowAbility data, AttributeInstance speed) {
        if (speed != null) {
            speed.m_22120_(SPEED_ID);
        }
        removeOwnVeil(player);
        if (data != null) {
            data.setShadowing(false);
        }
    }

    /** 只移除影遁刷出的隐身（环境效果、0 级、剩余不超过 2s），避免误删其他来源的隐身 */
    private static void removeOwnVeil(ServerPlayer player) {
        MobEffectInstance veil = player.m_21124_(MobEffects.f_19609_);
        // Matches only the flags the tick handler applies: ambient, amplifier 0, and no more than
        // VEIL_TICKS remaining.
        if (veil != null && veil.m_19571_() && veil.m_19564_() == 0
                && veil.m_19557_() <= VEIL_TICKS) {
            player.m_21195_(MobEffects.f_19609_);
        }
    }

    /** 按熟练度取分档：各项取已达到分档中最后一个正值，无配置时用默认值 */
    public static Tier tierOf(int uses) {
        List<Tier> table = table();
        // With an empty table the built-in defaults apply. Otherwise the values start at zero and
        // only reached tiers fill them.
        double move = table.isEmpty() ? 0.10 : 0.0;
        double breakBonus = table.isEmpty() ? 0.60 : 0.0;
        int cooldown = table.isEmpty() ? 6 : 0;
        Tier current = table.isEmpty() ? new Tier(0, 0.10, 0.60, 6) : table.get(0);
        for (Tier t : table) {
            // The table is sorted by threshold in ascending order, so the loop stops at the first
            // tier the player has not reached.
            if (uses < t.uses()) break;
            current = t;
            // A zero field inherits the value from an earlier tier. Example: tiers at 0 (move 0.1,
            // break 0.5, cooldown 6) and 10 (break 0.8) with 12 uses give move 0.1, break 0.8,
            // cooldown 6.
            if (t.move() > 0) move = t.move();
            if (t.breakBonus() > 0) breakBonus = t.breakBonus();
            if (t.cooldownSeconds() > 0) cooldown = t.cooldownSeconds();
        }
        return new Tier(current.uses(), move, breakBonus, cooldown);
    }

    // ---- 分档数值缓存（键 = 配置串列表 hashCode，变更即重解析）----
    private static List<Tier> cache = null;
    private static int cacheHash = 0;

    private static List<Tier> table() {
        List<? extends String> raw = ModConfig.YINGDUN_TIERS.get();
        // A null list hashes to 0. Any change to the entries changes the hash and forces a
        // reparse.
        int hash = raw == null ? 0 : raw.hashCode();
        if (cache != null && hash == cacheHash) {
            return cache;
        }
        List<Tier> parsed = new ArrayList<>();
        if (raw != null) {
            for (String entry : raw) {
                if (entry == null || entry.isBlank()) continue;
                // The limit of 2 means only the first colon separates the threshold from the
                // key=value list.
                String[] head = entry.split(":", 2);
                if (head.length < 2) continue;
                int uses;
                try {
                    uses = Integer.parseInt(head[0].trim());
                } catch (NumberFormatException e) {
                    continue;
                }
                double move = 0.0, breakBonus = 0.0;
                int cooldown = 0;
                for (String item : head[1].split(",")) {
                    String[] kv = item.split("=", 2);
                    if (kv.length < 2) continue;
                    try {
                        double v = Double.parseDouble(kv[1].trim());
                        switch (kv[0].trim().toLowerCase()) {
                            // Negative values are clamped to zero, which tierOf treats as "inherit
                            // from the earlier tier".
                            case "move" -> move = Math.max(0.0, v);
                            case "break" -> breakBonus = Math.max(0.0, v);
                            // The int cast truncates, so a cooldown of 2.9 becomes 2 s.
                            case "cooldown" -> cooldown = Math.max(0, (int) v);
                            default -> { /* 未知键忽略 */ }
                        }
                    } catch (NumberFormatException ignored) { }
                }
                parsed.add(new Tier(uses, move, breakBonus, cooldown));
            }
            // tierOf's early break depends on this order. List.sort is stable, so tiers with the
            // same threshold keep their config order.
            parsed.sort((a, b) -> Integer.compare(a.uses(), b.uses()));
        }
        // An empty result is cached as well, so a config with no valid entries is not reparsed on
        // every call.
        cache = parsed;
        cacheHash = hash;
        return parsed;
    }
}
