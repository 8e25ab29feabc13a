/*
 * Runs a kill-streak buff. Each non-player kill credited to a player with the tide ability
 * unlocked adds one stack, up to the tier cap, and one use toward proficiency; the stacks scale
 * attack and movement modifiers. onDeath raises stacks and stamps the kill tick. onPlayerTick,
 * once per second, drops one stack when a full window passes without a kill, reapplies the
 * modifiers, and at full stacks adds an effect and healing. Both paths go through apply, and
 * tierOf merges the rows that table() parses and caches from KUANGCHAO_TIERS, keyed by total uses.
 */
package cn.cytavel.server;

import cn.cytavel.ModConfig;
import cn.cytavel.cap.ModCapabilities;
import cn.cytavel.cap.TideAbility;

import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import org.slf4j.Logger;

/**
 * 狂潮：连斩。每次击杀层数 +1（至 cap），按层数提升攻击与移速；
 * 超出窗口未击杀则逐层衰减；层数满时获得抗性并缓慢回血。
 * Tier：kills / cap / atk / move / window（衰减窗口秒）。
 */
public final class Kuangchao {
    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * kills is the use threshold of a row; cap is the stack ceiling, atk and move the bonus per
     * stack, windowSeconds the decay window; zero in a config row means inherit.
     */
    public record Tier(int kills, int cap, double atk, double move, int windowSeconds) {
    }

    /**
     * Both UUIDs are derived from fixed strings, so every removal finds the modifier an earlier
     * call added under the same id.
     */
    private static final UUID ATK_ID = UUID.nameUUIDFromBytes("canjuanzhi:kuangchao:atk".getBytes());
    private static final UUID MOVE_ID = UUID.nameUUIDFromBytes("canjuanzhi:kuangchao:move".getBytes());

    /**
     * Parsed table shared by all players; cacheHash records which config list it came from.
     */
    private static List<Tier> cache = null;
    private static int cacheHash = 0;

    private Kuangchao() {
    }

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        LivingEntity dead = event.getEntity();
        // Player deaths never grant stacks.
        if (dead instanceof Player) {
            return;
        }
        if (dead.m_9236_().m_5776_()) {
            return;
        }
        // Null means no player is credited with this death, so no stack is gained.
        ServerPlayer killer = SoulRecorder.creditKiller(dead, event.getSource());
        if (killer == null) {
            return;
        }
        TideAbility ability = ModCapabilities.tide(killer);
        if (ability == null || !ability.isUnlocked()) {
            return;
        }
        // The tier is taken from uses before this kill is added, so a kill that crosses a
        // threshold only counts from the next event.
        Tier tier = tierOf(ability.getUses());
        long now = killer.m_284548_().m_46467_();
        int priorStacks = ability.getStacks();
        // Example: cap 3 with 3 prior stacks stays at 3, but the kill still resets the timer and
        // adds a use.
        int stacks = Math.min(tier.cap(), priorStacks + 1);
        ability.setStacks(stacks);
        ability.setLastKillTick(now);
        int uses = ability.addUse();
        apply(killer, ability, tier);
        // The message fires only on the kill that first reaches the cap, not on later kills while
        // already full.
        if (stacks >= tier.cap() && priorStacks < tier.cap()) {
            killer.m_5661_(
                    Component.m_237110_("canjuanzhi.msg.kuangchao_max", tier.cap()), true);
        }
        LOGGER.info("cytavel: 狂潮 owner={} 击杀={} 层数={}/{} 熟练度={}",
                killer.m_6302_(), dead.m_7755_().getString(), stacks, tier.cap(), uses);
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) {
            return;
        }
        // Work happens on one tick in twenty, about once per second.
        if (player.f_19797_ % 20 != 0) {
            return;
        }
        TideAbility ability = ModCapabilities.tide(player);
        AttributeInstance atk = player.m_21051_(Attributes.f_22281_);
        AttributeInstance move = player.m_21051_(Attributes.f_22279_);
        // A locked or absent ability strips both modifiers, so losing the unlock leaves no bonus
        // behind.
        if (ability == null || !ability.isUnlocked()) {
            if (atk != null) {
                atk.m_22120_(ATK_ID);
            }
            if (move != null) {
                move.m_22120_(MOVE_ID);
            }
            return;
        }
        Tier tier = tierOf(ability.getUses());
        long now = player.m_284548_().m_46467_();
        // 连斩衰减：每个窗口未击杀丢 1 层，不重置为 0
        if (ability.getStacks() > 0 && now - ability.getLastKillTick() > tier.windowSeconds() * 20L) {
            ability.setStacks(ability.getStacks() - 1);
            ability.setLastKillTick(now);
        }
        // Reapplied every second so the modifiers follow both decay and tier changes.
        apply(player, ability, tier);
        // 层数满时给予抗性并回血
        if (tier.cap() > 0 && ability.getStacks() >= tier.cap()) {
            // The effect lasts 40 ticks and is renewed every 20, so it does not lapse while stacks
            // stay full.
            player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 40, 0, true, false, false));
            player.m_5634_(0.5f);
        }
    }

    /**
     * Removes each modifier before re-adding it sized to the current stacks, so the bonus always
     * matches the stack count. With MULTIPLY_TOTAL, atk 0.06 at 3 stacks gives value 0.18,
     * multiplying the attribute total by 1.18.
     */
    private static void apply(ServerPlayer player, TideAbility ability, Tier tier) {
        int layer = ability.getStacks();
        AttributeInstance atk = player.m_21051_(Attributes.f_22281_);
        AttributeInstance move = player.m_21051_(Attributes.f_22279_);
        if (atk != null) {
            atk.m_22120_(ATK_ID);
            if (layer > 0 && tier.atk() > 0) {
                atk.m_22118_(new AttributeModifier(ATK_ID, "canjuanzhi:kuangchao.atk",
                        tier.atk() * layer, AttributeModifier.Operation.MULTIPLY_TOTAL));
            }
        }
        if (move != null) {
            move.m_22120_(MOVE_ID);
            if (layer > 0 && tier.move() > 0) {
                move.m_22118_(new AttributeModifier(MOVE_ID, "canjuanzhi:kuangchao.move",
                        tier.move() * layer, AttributeModifier.Operation.MULTIPLY_TOTAL));
            }
        }
    }

    /**
     * Merges rows up to uses the same way as the reflect tiers, but an empty table returns the
     * built-in cap 3, atk 0.06, move 0.02, window 8 s. With a non-empty table every field starts
     * at 0, so a field no reached row sets stays 0. Example: rows 0:cap=3,atk=0.05 and 20:cap=5 at
     * 25 uses give cap 5, atk 0.05, move 0, window 0. kills holds the last reached row's
     * threshold, or the first row's when none is reached.
     */
    public static Tier tierOf(int uses) {
        List<Tier> table = table();
        Tier active = table.isEmpty() ? new Tier(0, 3, 0.06, 0.02, 8) : table.get(0);
        int cap = table.isEmpty() ? 3 : 0;
        double atk = table.isEmpty() ? 0.06 : 0;
        double move = table.isEmpty() ? 0.02 : 0;
        int window = table.isEmpty() ? 8 : 0;
        for (Tier t : table) {
            if (uses < t.kills()) {
                break;
            }
            if (t.cap() > 0) {
                cap = t.cap();
            }
            if (t.atk() > 0) {
                atk = t.atk();
            }
            if (t.move() > 0) {
                move = t.move();
            }
            if (t.windowSeconds() > 0) {
                window = t.windowSeconds();
            }
            active = t;
        }
        return new Tier(active.kills(), cap, atk, move, window);
    }

    /**
     * Parses like the reflect table but with keys cap, atk, move and window; cap and window are
     * truncated, so 4.9 → 4, and unknown keys match no case.
     */
    private static List<Tier> table() {
        List<? extends String> raw = ModConfig.KUANGCHAO_TIERS.get();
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
                int cap = 0;
                double atk = 0, move = 0;
                int window = 0;
                for (String kv : head[1].split(",")) {
                    String[] p = kv.split("=", 2);
                    if (p.length < 2) {
                        continue;
                    }
                    try {
                        double v = Double.parseDouble(p[1].trim());
                        switch (p[0].trim().toLowerCase()) {
                            case "cap" -> cap = Math.max(0, (int) v);
                            case "atk" -> atk = Math.max(0, v);
                            case "move" -> move = Math.max(0, v);
                            case "window" -> window = Math.max(0, (int) v);
                        }
                    } catch (NumberFormatException ignored) {
                    }
                }
                parsed.add(new Tier(need, cap, atk, move, window));
            }
            // Ascending thresholds let tierOf stop early; a stable sort keeps config order for
            // equal thresholds.
            parsed.sort((a, b) -> Integer.compare(a.kills(), b.kills()));
        }
        cache = parsed;
        cacheHash = hash;
        return parsed;
    }
}
