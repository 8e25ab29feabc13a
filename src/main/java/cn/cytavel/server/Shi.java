package cn.cytavel.server;

import cn.cytavel.ModConfig;
import cn.cytavel.cap.CombatAbility;
import cn.cytavel.cap.ModCapabilities;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * While unlocked, every direct hit deals extra damage that scales with the target's max
 * health (capped), plus a share of the target's armor value. Killing a target whose max
 * health reaches the big-game threshold adds to the count, which moves the player up the
 * configured tiers.
 */
public final class Shi {

    private Shi() {}

    /**
     * One rank: the kill count that reaches it, the bonus per 100 target max health, the
     * bonus cap, the extra damage per point of target armor, and the big-game threshold.
     */
    public record Tier(int kills, double each, double cap, double pierce, double bigHp) {}

    @SubscribeEvent
    public static void onHurt(LivingHurtEvent event) {
        if (!(event.getSource().m_7639_() instanceof ServerPlayer player)) return;
        if (event.getSource().m_7640_() != player) return;               // direct hits only
        LivingEntity target = event.getEntity();
        if (target == player) return;

        Tier tier = tierFor(player);
        if (tier == null) return;                                        // inactive — never granted

        double maxHp = target.m_21233_();
        // The fraction grows with maxHp and is clamped by cap. With defaults, maxHp 200 gives 0.3,
        // while 500 would give 0.75 and is clamped to 0.6.
        double pct = Math.min(tier.cap(), (maxHp / 100.0) * tier.each());
        // The armor term is flat and not scaled by the hit. 10 damage at 0.3 plus 10 armor at 0.02
        // adds 3.2, so the hit deals 13.2.
        double add = event.getAmount() * pct + target.m_21230_() * tier.pierce();
        // Nothing to add leaves the event untouched, e.g. a zero-damage hit on a target with no
        // armor.
        if (add <= 0) return;
        event.setAmount((float) (event.getAmount() + add));
    }

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        // Only kills credited to a ServerPlayer are counted.
        ServerPlayer killer = SoulRecorder.creditKiller(event.getEntity(), event.getSource());
        if (killer == null) return;
        Tier tier = tierFor(killer);
        if (tier == null) return;                                        // inactive — not counted
        // The threshold is inclusive and comes from the killer's current tier. With the default
        // 40, a target whose max is exactly 40 counts.
        if (event.getEntity().m_21233_() < tier.bigHp()) return;

        CombatAbility cap = ModCapabilities.shi(killer);
        if (cap != null) cap.addCount();
        // The message shows 0 when the capability is missing.
        killer.m_5661_(Component.m_237110_("canjuanzhi.msg.shi",
                event.getEntity().m_5446_().getString(),
                String.valueOf(cap == null ? 0 : cap.getCount())), true);
    }

    /** The tier for this player — {@code null} while inactive (never granted). */
    public static Tier tierFor(ServerPlayer player) {
        CombatAbility cap = ModCapabilities.shi(player);
        if (cap == null || !cap.isUnlocked()) return null;
        return tierOf(cap.getCount());
    }

    /**
     * Pure: tier for a kill count. Walks {@link ModConfig#SHI_TIERS} in order; every
     * threshold reached overrides the defaults with its non-zero values.
     */
    public static Tier tierOf(int kills) {
        // Defaults apply where no reached config line sets a field. Zero values in a line never
        // override them.
        double each = 0.15; double cap = 0.6; double pierce = 0.02; double big = 40;
        for (Tier r : table()) {
            // Rows are sorted by kills, so the walk stops at the first unreached threshold.
            if (kills < r.kills()) break;
            if (r.each() > 0) each = r.each();
            if (r.cap() > 0) cap = r.cap();
            if (r.pierce() > 0) pierce = r.pierce();
            if (r.bigHp() > 0) big = r.bigHp();
        }
        // The first field holds the player's kill count, not a threshold.
        return new Tier(kills, each, cap, pierce, big);
    }

    public static String status(ServerPlayer player) {
        CombatAbility cap = ModCapabilities.shi(player);
        if (cap == null || !cap.isUnlocked()) return "";
        Tier t = tierOf(cap.getCount());
        return Component.m_237110_("canjuanzhi.status.shi",
                String.format("%.0f%%", t.cap() * 100), String.format("%.0f%%", t.each() * 100),
                String.format("%.0f", t.bigHp()), String.valueOf(cap.getCount())).getString();
    }

    // ===================== config tier table =====================

    private static List<Tier> cache = null;
    private static int cacheHash = 0;

    /** Parses {@link ModConfig#SHI_TIERS}, cached until the list changes. Malformed lines skipped. */
    private static List<Tier> table() {
        List<? extends String> raw = ModConfig.SHI_TIERS.get();
        // The cache is rebuilt whenever the list's hashCode differs. A null list hashes to 0.
        int hash = raw == null ? 0 : raw.hashCode();
        if (cache != null && hash == cacheHash) return cache;

        List<Tier> out = new ArrayList<>();
        if (raw != null) for (String line : raw) {
            if (line == null || line.isBlank()) continue;
            String[] halves = line.split(":", 2);
            if (halves.length < 2) continue;
            int kills;
            try { kills = Integer.parseInt(halves[0].trim()); } catch (NumberFormatException e) { continue; }
            // Zero means unset. Negative values clamp to zero and so are ignored by tierOf.
            double each = 0, cap = 0, pierce = 0, big = 0;
            for (String kv : halves[1].split(",")) {
                String[] p = kv.split("=", 2);
                if (p.length < 2) continue;
                double v;
                try { v = Double.parseDouble(p[1].trim()); } catch (NumberFormatException e) { continue; }
                // Keys are lowercased, so bighp also matches bigHp in config. Unknown keys are
                // skipped.
                switch (p[0].trim().toLowerCase()) {
                    case "each"   -> each   = Math.max(0, v);
                    case "cap"    -> cap    = Math.max(0, v);
                    case "pierce" -> pierce = Math.max(0, v);
                    case "bighp"  -> big    = Math.max(0, v);
                    default -> { }
                }
            }
            out.add(new Tier(kills, each, cap, pierce, big));
        }
        // The sort is stable, so lines that share a kill count apply in config order.
        out.sort((a, b) -> Integer.compare(a.kills(), b.kills()));
        cache = out; cacheHash = hash;
        return out;
    }
}
