package cn.cytavel.server;

import cn.cytavel.ModConfig;
import cn.cytavel.cap.CombatAbility;
import cn.cytavel.cap.ModCapabilities;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.ProjectileImpactEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * 盥 (guan) — piercing projectiles whose strength grows with use.
 *
 * The arc lives in {@link ModConfig#GUAN_TIERS} (one tier per line, "hits:params",
 * param keys pierce|keep) and is re-parsed only when the list changes. A player's
 * projectile passes through up to {@code pierce} living targets, each pass dealing
 * damage from its speed scaled by {@code keep} per earlier pierce. Owned projectiles
 * near the player fly without gravity.
 */
public final class Guan {

    /**
     * Persistent-data key counting how many targets this projectile has already pierced.
     */
    private static final String PIERCED = "canjuanzhi_pierced"; // projectile entity tag

    /** A parsed arc tier. */
    public record Tier(int hits, int pierce, double keep) {}

    // --- parsed-arc cache (re-parsed only when the config list changes) ---
    private static List<Tier> cache = null;
    /**
     * Paired with cache. A matching hash with a non-null cache skips parsing.
     */
    private static int cacheHash = 0;

    private Guan() {}

    /** A player's projectile hitting a living target pierces it while the tier allows. */
    @SubscribeEvent
    public static void onImpact(ProjectileImpactEvent event) {
        if (!(event.getEntity() instanceof Projectile projectile)) return;
        if (!(projectile.m_19749_() instanceof ServerPlayer player)) return;
        if (!(event.getRayTraceResult() instanceof EntityHitResult hit)) return;
        if (!(hit.m_82443_() instanceof LivingEntity target)) return;
        // Self-hits and dead targets fall through to a normal impact.
        if (target == player || !target.m_6084_()) return;

        Tier tier = tierFor(player);
        if (tier == null) return; // Guan not unlocked — the projectile hits as usual.
        int pierced = projectile.getPersistentData().m_128451_(PIERCED);
        // With pierce 1, the first target is passed through and the second is hit as usual.
        if (pierced >= tier.pierce()) return; // spent: it hits as usual.

        // Damage comes from the projectile's speed, scaled down by keep for each
        // target already pierced.
        double base = projectile.m_20184_().m_82553_() * 2.0;
        // Example: speed 3 gives base 6. With keep 0.8, the third target (pierced 2) takes 6 ×
        // 0.64 = 3.84.
        double damage = base * Math.pow(tier.keep(), pierced);
        // Below 0.5 no damage is dealt, but the projectile still passes through.
        if (damage > 0.5) {
            target.m_6469_(projectile.m_269291_().m_269390_(projectile, player), (float) damage);
        }

        // Cancelling is what lets the projectile fly on. The stored count limits how many times.
        event.setCanceled(true); // ride through the mob — keep flying.
        projectile.getPersistentData().m_128405_(PIERCED, pierced + 1);
        // Evolve counter: counts each further mob pierced by the same projectile.
        if (pierced >= 1) {
            var guanCap = ModCapabilities.guan(player);
            if (guanCap != null) guanCap.addCount();
        }
    }

    /** Every 10 ticks: the player's own projectiles within 24 blocks lose gravity. */
    @SubscribeEvent
    public static void onTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer player)) return;
        if (player.f_19797_ % 10 != 0) return;
        if (tierFor(player) == null) return;

        for (Projectile pj : player.m_284548_().m_6443_(Projectile.class,
                player.m_20191_().m_82400_(24.0), p -> p.m_19749_() == player)) {
            // Gravity is only ever switched off here, again on every pass.
            pj.m_20242_(true);
        }
    }

    /** The Guan arc tier the player has reached (highest tier ≤ current count), or
     *  {@code null} while 盥 is locked. */
    public static Tier tierFor(ServerPlayer player) {
        var data = ModCapabilities.guan(player);
        if (data == null || !data.isUnlocked()) return null;
        return tierOf(data.getCount());
    }

    /** The arc tier at {@code hits} (highest reached; unset params keep defaults). */
    public static Tier tierOf(int hits) {
        // Defaults used when no tier is reached, or when a tier leaves a param at 0.
        int pierce = 1;
        double keep = 0.8;
        for (Tier t : table()) {
            // Relies on the ascending sort. Later tiers override earlier ones: with 0:pierce=2 and
            // 50:keep=0.9, 60 hits give pierce 2 and keep 0.9.
            if (hits < t.hits()) break;
            if (t.pierce() > 0) pierce = t.pierce();
            if (t.keep() > 0) keep = t.keep();
        }
        // The returned hits is the caller's count, not the tier threshold.
        return new Tier(hits, pierce, keep);
    }

    /** Status line (blank while 盥 is locked). */
    public static String status(ServerPlayer player) {
        var data = ModCapabilities.guan(player);
        if (data == null || !data.isUnlocked()) return "";
        Tier t = tierOf(data.getCount());
        return Component.m_237110_("canjuanzhi.status.guan",
                String.valueOf(t.pierce()),
                String.valueOf(Math.round(t.keep() * 100)),
                String.valueOf(data.getCount())).getString();
    }

    /** Parse (and cache) the config arc: "hits:pierce=N,keep=P" lines, ascending order. */
    private static List<Tier> table() {
        List<? extends String> raw = ModConfig.GUAN_TIERS.get();
        // Change detection uses the list hash. A null list hashes to 0.
        int hash = raw == null ? 0 : raw.hashCode();
        if (cache != null && hash == cacheHash) return cache;
        List<Tier> parsed = new ArrayList<>();
        if (raw != null) {
            for (String line : raw) {
                if (line == null || line.isBlank()) continue;
                // Limit 2 keeps any further colons inside the params part.
                String[] split = line.split(":", 2);
                if (split.length < 2) continue;
                final int at;
                try { at = Integer.parseInt(split[0].trim()); } catch (NumberFormatException e) { continue; }
                int pierce = 0;
                double keep = 0;
                for (String kv : split[1].split(",")) {
                    String[] p = kv.split("=", 2);
                    if (p.length < 2) continue;
                    try {
                        double v = Double.parseDouble(p[1].trim());
                        switch (p[0].trim().toLowerCase()) {
                            // 0 means unset, so tierOf keeps the earlier value. Keep is clamped to
                            // 0..1.
                            case "pierce" -> pierce = Math.max(0, (int) Math.round(v));
                            case "keep" -> keep = Math.max(0, Math.min(1, v));
                            default -> { /* unknown keys ignored */ }
                        }
                    } catch (NumberFormatException ignored) { /* skip the pair */ }
                }
                // A line with a valid hit count is kept even if none of its params parsed.
                parsed.add(new Tier(at, pierce, keep));
            }
            // Sorting lets tierOf break early whatever order the config lists tiers in.
            parsed.sort((a, b) -> Integer.compare(a.hits(), b.hits()));
        }
        cache = parsed;
        cacheHash = hash;
        return parsed;
    }
}
