package cn.cytavel.server;

import cn.cytavel.ModConfig;
import cn.cytavel.cap.CombatAbility;
import cn.cytavel.cap.ModCapabilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * **破.** While unlocked, repeated direct hits on the **same** target within the rhythm
 * window stack extra damage. Landing the capped hit adds one to the 破-count, which moves
 * the player up the configured tiers.
 */
public final class Po {

    private Po() {}

    /**
     * One rank: the count that reaches it, the fractional bonus per stack, the stack cap,
     * and the rhythm window in seconds.
     */
    public record Tier(int full, double each, int max, int decaySeconds) {}

    /** Tracks the current target, the stack count and the game time of the last hit. */
    private static final class State {
        UUID target;
        int stacks;
        long lastHit;
    }

    private static final int HINT_COOLDOWN = 40;
    /**
     * Per-player run state keyed by the attacker's UUID. Only onHurt reads or writes it.
     */
    private static final Map<UUID, State> STATES = new HashMap<>();

    @SubscribeEvent
    public static void onHurt(LivingHurtEvent event) {
        if (!(event.getSource().m_7639_() instanceof ServerPlayer player)) return;
        if (event.getSource().m_7640_() != player) return;               // direct hits only
        LivingEntity target = event.getEntity();
        if (target == player) return;

        Tier tier = tierFor(player);
        if (tier == null) return;                                        // inactive — never granted

        State s = STATES.computeIfAbsent(player.m_20148_(), u -> new State());
        // s.target is null at first and after a capped hit, so the next hit is never the same
        // target and the run restarts at 1.
        boolean sameTarget = target.m_20148_().equals(s.target);
        long now = player.m_284548_().m_46467_();
        // The window is in seconds and the gap is in game ticks: decaySeconds 6 allows a gap of up
        // to 120.
        boolean inRhythm   = sameTarget && (now - s.lastHit) <= tier.decaySeconds() * 20;
        // Stacks keep climbing while you stay on the SAME target and land hits within the
        // window; switching targets or letting the window lapse drops the rhythm back to 1.
        s.stacks = inRhythm ? Math.min(tier.max(), s.stacks + 1) : 1;
        s.target = target.m_20148_();
        s.lastHit = now;

        // A single blow is normal — no bonus until you've struck the SAME target again.
        if (s.stacks <= 1) return;

        // Bonus is each × stacks of the hit's damage.
        float add = (float)(event.getAmount() * tier.each() * s.stacks);
        // Example: 10 damage, each 0.08 and 3 stacks adds 2.4, so the hit deals 12.4.
        event.setAmount(event.getAmount() + add);

        // Landing the capped hit adds one cumulative 破-count and resets the run.
        if (s.stacks >= tier.max()) {
            // Only the capped hit counts. With the default max 5, the fifth consecutive hit on one
            // target gets a 40% bonus and then adds one.
            CombatAbility cap = ModCapabilities.po(player);
            if (cap != null) cap.addCount();
            hint(player, Component.m_237110_("canjuanzhi.msg.po_max",
                    String.valueOf(tier.max()), String.valueOf(cap == null ? 0 : cap.getCount())));
            // Zero stacks plus a null target make the next hit start a fresh run at 1 stack, even
            // on the same target.
            s.stacks = 0;
            s.target = null;
        }
    }

    /** The rhythm tier for this player — {@code null} while inactive (never granted). */
    public static Tier tierFor(ServerPlayer player) {
        CombatAbility cap = ModCapabilities.po(player);
        if (cap == null || !cap.isUnlocked()) return null;
        return tierOf(cap.getCount());
    }

    /**
     * Pure: tier for a count. Walks {@link ModConfig#PO_TIERS} in order; every threshold
     * reached overrides the defaults with its non-zero values.
     */
    public static Tier tierOf(int count) {
        // These defaults apply where no reached config line sets a field, or when the count is
        // below every threshold.
        double each = 0.08; int max = 5; int decay = 6;
        for (Tier r : table()) {
            if (count < r.full()) break;
            if (r.each() > 0) each = r.each();
            if (r.max() > 0) max = r.max();
            if (r.decaySeconds() > 0) decay = r.decaySeconds();
        }
        // The first field holds the player's count, not a threshold.
        return new Tier(count, each, max, decay);
    }

    public static String status(ServerPlayer player) {
        CombatAbility cap = ModCapabilities.po(player);
        if (cap == null || !cap.isUnlocked()) return "";
        Tier t = tierOf(cap.getCount());
        return Component.m_237110_("canjuanzhi.status.po",
                String.format("%.0f%%", t.each() * 100), String.valueOf(t.max()),
                String.valueOf(t.decaySeconds()), String.valueOf(cap.getCount()))
                .getString();
    }

    private static void hint(ServerPlayer player, Component msg) {
        CombatAbility cap = ModCapabilities.po(player);
        if (cap == null) return;
        player.m_5661_(msg, true);   // action bar
    }

    // ===================== config tier table =====================

    private static List<Tier> cache = null;
    private static int cacheHash = 0;

    /** Parses {@link ModConfig#PO_TIERS}, cached until the list changes. Malformed lines skipped. */
    private static List<Tier> table() {
        List<? extends String> raw = ModConfig.PO_TIERS.get();
        // The cache is rebuilt whenever the list's hashCode differs. A null list hashes to 0.
        int hash = raw == null ? 0 : raw.hashCode();
        if (cache != null && hash == cacheHash) return cache;

        List<Tier> out = new ArrayList<>();
        if (raw != null) for (String line : raw) {
            if (line == null || line.isBlank()) continue;
            // The line format is threshold:key=value,..., e.g. 10: each=0.1, max=7.
            String[] halves = line.split(":", 2);
            if (halves.length < 2) continue;
            int full;
            try { full = Integer.parseInt(halves[0].trim()); } catch (NumberFormatException e) { continue; }
            // Zero means unset, so tierOf keeps the earlier value. Negatives are clamped to zero
            // and are ignored the same way.
            double each = 0; int max = 0; int decay = 0;
            for (String kv : halves[1].split(",")) {
                String[] p = kv.split("=", 2);
                if (p.length < 2) continue;
                double v;
                try { v = Double.parseDouble(p[1].trim()); } catch (NumberFormatException e) { continue; }
                // Keys are case-insensitive. Unknown keys are ignored.
                switch (p[0].trim().toLowerCase()) {
                    case "each"  -> each = Math.max(0, v);
                    // max and decay accept decimals and round them: 6.5 becomes 7.
                    case "max"   -> max  = Math.max(0, (int) Math.round(v));
                    case "decay" -> decay = Math.max(0, (int) Math.round(v));
                    default -> { }
                }
            }
            out.add(new Tier(full, each, max, decay));
        }
        // The sort is stable, so lines that share a threshold apply in config order.
        out.sort((a, b) -> Integer.compare(a.full(), b.full()));
        cache = out; cacheHash = hash;
        return out;
    }
}
