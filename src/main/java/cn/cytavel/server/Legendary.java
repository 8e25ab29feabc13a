/*
 * Raises the damage of a player's direct hits through two unlockable skills, both handled in one
 * hurt handler. Resonance multiplies damage by the number of beneficial effects on the player,
 * capped by config. Duel marks a target for a configured time, boosts later hits on it, and keeps
 * a mob targeting the marking player. Marks live in one static map from target UUID to marking
 * player and expiry, shared by all players; onHurt sets and reads them, and onTick, once per
 * second per player, drops that player's expired marks and re-aims that player's marked mobs. When
 * both skills apply, their factors multiply.
 */
package cn.cytavel.server;

import cn.cytavel.ModConfig;
import cn.cytavel.cap.CombatAbility;
import cn.cytavel.cap.ModCapabilities;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * 传奇技能：共鸣（每个增益效果提升输出，受数量上限约束）；
 * 决斗（首次命中的目标被标记一段时间，期间对其增伤并持续吸引其仇恨）。
 */
public final class Legendary {
    /**
     * player is the marker's UUID; until is the game time in ticks at which the mark ends.
     */
    private record Duel(UUID player, long until) {
    }

    /**
     * Keyed by target UUID, so a target holds at most one mark at a time, whichever player placed
     * it.
     */
    private static final Map<UUID, Duel> DUELS = new HashMap<>();

    private Legendary() {
    }

    @SubscribeEvent
    public static void onHurt(LivingHurtEvent event) {
        // 仅处理玩家直接出手造成的伤害
        if (!(event.getSource().m_7639_() instanceof ServerPlayer player)) {
            return;
        }
        if (event.getSource().m_7640_() != player) {
            return;
        }
        LivingEntity target = event.getEntity();
        if (target == player) {
            return;
        }

        double mult = 1.0;
        boolean resonance = learned(player, "resonance");
        boolean duelLearned = learned(player, "duel");

        if (resonance) {
            int buffs = 0;
            for (MobEffectInstance mei : player.m_21220_()) {
                // 统计增益效果
                if (mei.m_19544_().m_19486_()) {
                    buffs++;
                }
            }
            // Example: 5 beneficial effects with a max of 3 count as 3.
            buffs = Math.min(ModConfig.RESONANCE_MAX_BUFFS.get(), buffs);
            if (buffs > 0) {
                // Example: 0.1 per buff and 3 buffs give the AbilityTiers factor times 1.3.
                mult *= AbilityTiers.multOf("resonance", player) * (1 + buffs * ModConfig.RESONANCE_PER_BUFF.get());
            }
        }

        if (duelLearned) {
            // 对自己标记中的目标增伤；无有效标记时标记该目标
            Duel cur = DUELS.get(target.m_20148_());
            long now = player.m_284548_().m_46467_();
            // The mark counts only while it belongs to this player and now < until, so the expiry
            // tick itself is already outside the mark.
            boolean mine = cur != null && cur.player().equals(player.m_20148_()) && now < cur.until();
            if (mine) {
                mult *= AbilityTiers.multOf("duel", player) * (1 + ModConfig.DUEL_BONUS.get());
            } else if (cur == null || now >= cur.until()) {
                // Seconds become ticks: 10 s sets the expiry 200 ticks from now. The hit that
                // places the mark gets no duel bonus.
                DUELS.put(target.m_20148_(), new Duel(player.m_20148_(), now + ModConfig.DUEL_SECONDS.get() * 20));
                // 让目标转而攻击玩家
                if (target instanceof Mob mob) {
                    mob.m_6710_(player);
                }
                player.m_5661_(Component.m_237110_("canjuanzhi.msg.duel", target.m_5446_().getString()), true);
                // 每次新标记计入熟练度
                countDuel(player);
            }
        }

        // When neither skill applied, mult stays 1.0 and the amount is left as it was.
        if (mult != 1.0) {
            event.setAmount((float) (event.getAmount() * mult));
        }
    }

    @SubscribeEvent
    public static void onTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer player)) return;
        // 每秒一次
        if (player.f_19797_ % 20 != 0) return;
        // The map is shared, so an empty map is a quick exit for every player.
        if (DUELS.isEmpty()) return;
        // Removes only this player's expired marks, measured by this player's level clock.
        DUELS.entrySet().removeIf(e -> player.m_284548_().m_46467_() >= e.getValue().until() && e.getValue().player().equals(player.m_20148_()));
        // Expiry cleanup runs before the skill check, so a player who lost the skill still drops
        // old marks.
        if (!learned(player, "duel")) return;
        for (var e : DUELS.entrySet()) {
            if (!e.getValue().player().equals(player.m_20148_())) continue;
            // The target is looked up only in the player's current level.
            Entity ent = player.m_284548_().m_8791_(e.getKey());
            if (ent instanceof Mob mob && mob.m_6084_()) {
                mob.m_6710_(player);
            }
        }
    }

    private static boolean learned(ServerPlayer player, String id) {
        // Any id other than resonance maps to the duel capability.
        CombatAbility cap = switch (id) {
            case "resonance" -> ModCapabilities.resonance(player);
            default -> ModCapabilities.duel(player);
        };
        return cap != null && cap.isUnlocked();
    }

    /**
     * Empty when locked; the per-buff value shows as a whole percentage, 0.15 → "15".
     */
    public static String statusResonance(ServerPlayer p) {
        CombatAbility c = ModCapabilities.resonance(p);
        if (c == null || !c.isUnlocked()) {
            return "";
        }
        return Component.m_237110_("canjuanzhi.status.resonance",
                String.format("%.0f", ModConfig.RESONANCE_PER_BUFF.get() * 100),
                String.valueOf(ModConfig.RESONANCE_MAX_BUFFS.get())).getString();
    }

    public static String statusDuel(ServerPlayer p) {
        CombatAbility c = ModCapabilities.duel(p);
        if (c == null || !c.isUnlocked()) {
            return "";
        }
        return Component.m_237110_("canjuanzhi.status.duel", String.valueOf(ModConfig.DUEL_SECONDS.get()),
                String.format("%.0f", ModConfig.DUEL_BONUS.get() * 100),
                String.valueOf(c.getCount())).getString();
    }

    /**
     * Adds one to the duel count; onHurt calls it each time it places a new mark.
     */
    public static void countDuel(ServerPlayer p) {
        CombatAbility c = ModCapabilities.duel(p);
        if (c != null) {
            c.addCount();
        }
    }
}
