/*
 * Reduces damage to players who have unlocked the ability and are not in creative mode, and
 * intercepts their deaths. onHurt clips the amount to a per-tick budget, scales it by health,
 * holds it above a floor and may heal, then writes it back. onDeath cancels a death inside an
 * active immunity window. Outside the window, it cancels the death only once the cooldown has
 * passed, and then opens a new window and cooldown. Both methods take their numbers from tierOf,
 * keyed by the save count that each intercepted death raises, with rows parsed and cached from
 * ModConfig.BUXIU_TIERS.
 */
package cn.cytavel.server;

import cn.cytavel.ModConfig;
import cn.cytavel.cap.ImmortalAbility;
import cn.cytavel.cap.ModCapabilities;

import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import org.slf4j.Logger;

/**
 * 不朽 —— 防死。
 * <ul>
 *   <li>每 tick 累计伤害预算：超过 maxHP × cap 的部分直接吞掉</li>
 *   <li>剩下的伤害再乘 (当前血量 / maxHP)^exp——血越低挨得越少</li>
 *   <li>地板：不会被一下打到 maxHP × floor 以下</li>
 *   <li>低血回复：血量低于 maxHP × threshold 时，按受击后已损失血量 × heal 回血</li>
 *   <li>拦死亡：窗口期内的致命伤都拦下，窗口外受冷却限制，救下后血量回到 maxHP × save</li>
 * </ul>
 * 效果随档位升级，数值在 config.buxiu_tiers。
 */
public final class Buxiu {
    private static final Logger LOGGER = LogUtils.getLogger();

    /** 救下后的无敌时间（2 秒） */
    private static final int SAVE_INVULNERABLE_TICKS = 40;

    /**
     * Lowest priority lets every earlier handler change the amount before it is clipped here.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onHurt(LivingHurtEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player.m_9236_().m_5776_()) return;
        Tier tier = tierFor(player);
        if (tier == null) return;

        float maxHp = player.m_21233_();
        float health = player.m_21223_();
        float incoming = event.getAmount();
        if (maxHp <= 0 || incoming <= 0) return;
        float before = incoming;

        ImmortalAbility data = ModCapabilities.immortal(player);
        // 新的一 tick：清零本 tick 已承受的伤害
        if (data.getTickStamp() != player.f_19797_) {
            data.setTickStamp(player.f_19797_);
            data.setTickDamage(0);
        }

        // 每 tick 伤害预算，超出的部分吞掉
        float budget = (float) (maxHp * tier.cap());
        float spent = data.getTickDamage();
        // With maxHp 20 and cap 0.25, the budget is 5. If 2 was already taken this tick, an
        // 8-point hit is cut to 3, and once the budget is used up every further hit that tick
        // becomes 0.
        if (spent >= budget) {
            incoming = 0;
        } else if (spent + incoming > budget) {
            incoming = budget - spent;
        }

        // 血越低挨得越少
        double scale = Math.max(0, Math.min(1, health / maxHp));
        // Scaling comes after clipping: at health 10 of 20 with exp 2, those 3 points become 3 ×
        // 0.25 = 0.75.
        incoming *= (float) Math.pow(scale, tier.exp());

        // 地板：不会被一下打到兜底线以下
        float floor = (float) (maxHp * tier.floor());
        // If health is already below the floor, health minus floor is negative and the hit becomes
        // 0.
        if (health - incoming < floor) incoming = Math.max(0, health - floor);

        // 低血时按已损失血量回血
        if (health < maxHp * tier.threshold()) {
            // Uses health from before this hit and counts the hit as already taken. At health 5 of
            // 20 with threshold 0.3 and heal 0.6, a hit reduced to 0.3125 gives missing 15.3125,
            // so the player heals about 9.19 before the event's damage lands.
            float missing = Math.max(0, maxHp - (health - incoming));
            if (missing > 0) player.m_5634_((float) (missing * tier.heal()));
        }

        // The budget is charged with the reduced amount, not the raw one, so scaled-down hits
        // leave room for later hits in the same tick.
        data.setTickDamage(spent + incoming);
        if (incoming < before) {
            LOGGER.debug("cytavel: 不朽 owner={} 伤害 {} -> {}（血 {}/{}）",
                    player.m_6302_(), String.format("%.1f", before), String.format("%.1f", incoming),
                    String.format("%.1f", health), String.format("%.1f", maxHp));
        }

        event.setAmount(incoming);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player.m_9236_().m_5776_()) return;
        Tier tier = tierFor(player);
        if (tier == null) return;

        ImmortalAbility data = ModCapabilities.immortal(player);
        long now = player.m_9236_().m_46467_();
        // Inside the window every lethal hit is cancelled without touching the cooldown. Outside
        // it, a save is allowed only after the cooldown ends, and then both timers restart from
        // now.
        boolean inWindow = now < data.getImmuneUntil();
        if (!inWindow) {
            if (now < data.getCooldownUntil()) return;
            // With a 5 s cooldown and a 3 s window starting at tick 1000, saves hold through tick
            // 1059. A death at 1080 goes through, and from 1100 a new save can start.
            data.setCooldownUntil(now + tier.cooldownSeconds() * 20L);
            data.setImmuneUntil(now + tier.windowSeconds() * 20L);
        }

        event.setCanceled(true);
        // At least 1 health, so a save value of 0 still leaves the player alive.
        player.m_21153_(Math.max(1, (float) (player.m_21233_() * tier.save())));
        player.m_20095_();
        player.f_19802_ = SAVE_INVULNERABLE_TICKS;
        player.f_20916_ = 0;
        // Every intercepted death, inside the window or not, raises the save count that tierOf
        // uses to pick the tier.
        int saves = data.addSave();
        player.m_5661_(Component.m_237110_("canjuanzhi.msg.buxiu_save",
                tier.windowSeconds()), true);
        LOGGER.info("cytavel: 不朽·死亡拦截 owner={} 死因={} 回复到={} 熟练度={}",
                player.m_6302_(), event.getSource().m_19385_(),
                String.format("%.1f", player.m_21223_()), saves);
    }

    private static Tier tierFor(ServerPlayer player) {
        ImmortalAbility data = ModCapabilities.immortal(player);
        // Null means no effect, for a missing or locked capability as well as creative mode.
        if (data == null || !data.isUnlocked()) return null;
        if (player.m_7500_()) return null;  // 创造模式不生效
        return tierOf(data.getSaves());
    }

    /**
     * One config row: saves is the save count from which it applies. windowSeconds and
     * cooldownSeconds are whole seconds; the other fields are used as the factors and exponent
     * seen in onHurt and onDeath.
     */
    public record Tier(int saves, double exp, double cap, double floor, double heal, double threshold,
                       double save, int windowSeconds, int cooldownSeconds) {}

    public static Tier tierOf(int saves) {
        List<Tier> all = table();
        // An empty table uses the built-in defaults here. With rows, every field starts at 0 and
        // only reached rows set it. Positive row values overwrite and 0 means inherit, so a field
        // that no reached row sets stays 0.
        Tier cur = all.isEmpty() ? new Tier(0, 2.0, 0.25, 0.20, 0.60, 0.30, 0.30, 3, 5) : all.get(0);
        double exp = all.isEmpty() ? 2.0 : 0;
        double cap = all.isEmpty() ? 0.25 : 0;
        double floor = all.isEmpty() ? 0.20 : 0;
        double heal = all.isEmpty() ? 0.60 : 0;
        double threshold = all.isEmpty() ? 0.30 : 0;
        double save = all.isEmpty() ? 0.30 : 0;
        int window = all.isEmpty() ? 3 : 0;
        int cooldown = all.isEmpty() ? 5 : 0;
        // 分段累积——各字段独立生效，未配置的继承前一档
        for (Tier t : all) {
            // Rows are sorted by saves, so the first unreached row ends the scan. The reported
            // saves is the last reached row's, or the first row's if none is reached.
            if (saves < t.saves()) break;
            if (t.exp() > 0)       exp       = t.exp();
            if (t.cap() > 0)       cap       = t.cap();
            if (t.floor() > 0)     floor     = t.floor();
            if (t.heal() > 0)      heal      = t.heal();
            if (t.threshold() > 0) threshold = t.threshold();
            if (t.save() > 0)      save      = t.save();
            if (t.windowSeconds() > 0)   window    = t.windowSeconds();
            if (t.cooldownSeconds() > 0) cooldown  = t.cooldownSeconds();
            cur = t;
        }
        return new Tier(cur.saves(), exp, cap, floor, heal, threshold, save, window, cooldown);
    }

    // ---- 配置缓存 —— 配置内容变化时重新解析 ----

    private static List<Tier> cache = null;
    private static int cacheHash = 0;

    private static List<Tier> table() {
        List<? extends String> lines = ModConfig.BUXIU_TIERS.get();
        // Rebuilt only when the config list's hashCode changes.
        int hash = lines == null ? 0 : lines.hashCode();
        if (cache != null && hash == cacheHash) return cache;

        List<Tier> out = new ArrayList<>();
        if (lines != null) {
            for (String s : lines) {
                if (s == null || s.isBlank()) continue;
                // Row format is "saves: key=value, ...", with keys exp, cap, floor, heal,
                // threshold, save, window and cd, matched case-insensitively. Unknown keys and bad
                // values are skipped, and rows without an integer prefix are dropped.
                String[] colon = s.split(":", 2);
                if (colon.length < 2) continue;
                int saves;
                try { saves = Integer.parseInt(colon[0].trim()); }
                catch (NumberFormatException e) { continue; }

                double exp = 0, cap = 0, floor = 0, heal = 0, threshold = 0, save = 0;
                int window = 0, cooldown = 0;
                for (String pair : colon[1].split(",")) {
                    String[] kv = pair.split("=", 2);
                    if (kv.length < 2) continue;
                    try {
                        double v = Double.parseDouble(kv[1].trim());
                        switch (kv[0].trim().toLowerCase()) {
                            case "exp"       -> exp = Math.max(0, v);
                            case "cap"       -> cap = Math.max(0, v);
                            case "floor"     -> floor = Math.max(0, v);
                            case "heal"      -> heal = Math.max(0, v);
                            case "threshold" -> threshold = Math.max(0, v);
                            case "save"      -> save = Math.max(0, v);
                            // window and cd are truncated to whole seconds, so 2.9 becomes 2;
                            // negatives clamp to 0, which tierOf reads as unset.
                            case "window"    -> window = Math.max(0, (int) v);
                            case "cd"        -> cooldown = Math.max(0, (int) v);
                            default -> {}
                        }
                    } catch (NumberFormatException ignored) {}
                }
                out.add(new Tier(saves, exp, cap, floor, heal, threshold, save, window, cooldown));
            }
            out.sort((a, b) -> Integer.compare(a.saves(), b.saves()));
        }
        cache = out;
        cacheHash = hash;
        return out;
    }
}
