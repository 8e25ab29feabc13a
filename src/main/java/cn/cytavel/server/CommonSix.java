/*
 * Applies six unlockable player abilities from two Forge event handlers. The hurt handler adjusts
 * damage for attacking and defending server players, and the player-tick handler runs gather, leap
 * and nocturne every tenth tick. Both handlers gate each ability through learned, which looks up
 * that ability's capability and checks isUnlocked. They scale config values by AbilityTiers.multOf
 * for that ability and player. nightBonus is used by the hurt handler and can be called from
 * outside, using the same night test as the tick handler's nocturne effect.
 */
package cn.cytavel.server;

import cn.cytavel.ModConfig;
import cn.cytavel.cap.CombatAbility;
import cn.cytavel.cap.ModCapabilities;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/** Six common abilities: siphon, hurl, leap, endure, gather, nocturne.
 *  Each reads its own tuning config; one tick handler drives the periodic ones. */
public final class CommonSix {
    private static final UUID TOUGH_ID = UUID.fromString("5b1d7c92-4a38-4e60-8d27-93f0b1c6a4e8");

    private CommonSix() {
    }

    /** One hit handler: lifesteal on outgoing hits, per-role bonuses,
     *  and the endure damage reduction on incoming hits. */
    @SubscribeEvent
    public static void onHurt(LivingHurtEvent event) {
        // Only hits whose source resolves to a server player get attacker-side changes; the
        // defender check below runs on its own, so a player hitting a player can trigger both.
        if (event.getSource().m_7639_() instanceof ServerPlayer attacker) {
            // melee is true when m_7640_ gives back the attacker itself, and the hurl bonus only
            // scales hits where that entity is something else.
            boolean melee = event.getSource().m_7640_() == attacker;
            if (learned(attacker, "siphon")) {
                // Example: amount 10, SIPHON_RATIO 0.2 and tier multiplier 1.5 give 3.0, and the
                // cap below limits any single hit to 4.0. It reads the amount before the hurl and
                // night changes, so those bonuses do not feed it.
                float took = (float) (event.getAmount()
                        * ModConfig.SIPHON_RATIO.get() * AbilityTiers.multOf("siphon", attacker));
                if (took > 0) attacker.m_5634_(Math.min(took, 4.0F));
            }
            if (!melee && learned(attacker, "hurl")) {
                // Bonuses stack multiplicatively in this order: a 10-point hit with a 0.25 hurl
                // bonus becomes 12.5, then a 0.2 night bonus makes it 15.
                event.setAmount((float) (event.getAmount()
                        * (1.0 + ModConfig.HURL_BONUS.get() * AbilityTiers.multOf("hurl", attacker))));
            }
            double night = nightBonus(attacker);
            if (night > 0) event.setAmount((float) (event.getAmount() * (1.0 + night)));
        }
        if (event.getEntity() instanceof ServerPlayer defender && learned(defender, "endure")) {
            // Health as a fraction of its maximum; the floor of 1 on the divisor avoids dividing
            // by zero or by a tiny maximum.
            float hp = defender.m_21223_() / Math.max(1.0F, defender.m_21233_());
            if (hp <= ModConfig.ENDURE_HP.get()) {
                // Capped at 0.9 so at least a tenth of the damage still lands. Example: 6 of 20
                // health is 0.3; with ENDURE_HP 0.3, ENDURE_REDUCE 0.4 and multiplier 1.5, cut is
                // 0.6 and a 10-point hit becomes 4.
                double cut = Math.min(0.9, ModConfig.ENDURE_REDUCE.get() * AbilityTiers.multOf("endure", defender));
                event.setAmount(event.getAmount() * (float) (1.0 - cut));
            }
        }
    }

    /** Periodic handler (every 10 ticks): item gather, jump bonus, night sight. */
    @SubscribeEvent
    public static void onTick(TickEvent.PlayerTickEvent event) {
        // Handles only the END phase so each player tick is processed once.
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer player)) return;
        // Throttles to ticks where f_19797_ is a multiple of 10; the effect durations below are
        // longer than this gap, so they do not lapse between refreshes.
        if (player.f_19797_ % 10 != 0) return;
        if (learned(player, "gather")) {
            double r = ModConfig.GATHER_RADIUS.get() * AbilityTiers.multOf("gather", player);
            // The search box is a cube inflated by r, so items in its corners, up to r times the
            // square root of 3 away, are pulled too.
            for (ItemEntity item : player.m_9236_().m_45976_(ItemEntity.class,
                    player.m_20191_().m_82400_(r))) {
                if (item.m_32063_()) continue;
                Vec3 pull = player.m_20182_().m_82546_(item.m_20182_());
                double len = pull.m_82553_();
                // Items within 0.6 blocks are left alone, which also keeps a near-zero vector from
                // being normalized.
                if (len < 0.6) continue;
                // Adds a fixed 0.12 along the unit direction each pass, so the pull does not grow
                // with distance; f_19864_ is set after changing the velocity.
                item.m_20256_(item.m_20184_().m_82549_(pull.m_82541_().m_82490_(0.12)));
                item.f_19864_ = true;
            }
        }
        if (learned(player, "leap")) {
            // A 1.20.1 player has no jump attribute: jump boost instead, each level +0.1 jump power.
            int boost = (int) Math.round(ModConfig.LEAP_BONUS.get() * AbilityTiers.multOf("leap", player) / 0.1);
            // Lasts 30 ticks, three refresh intervals, so it stays on while leap is learned.
            if (boost > 0) player.m_7292_(new MobEffectInstance(MobEffects.f_19603_, 30, boost - 1, true, false, false));
        }
        if (learned(player, "nocturne") && !player.m_9236_().m_46461_()) {
            // Applied only while m_46461_ is false, the same condition nightBonus checks, and
            // renewed with 300 ticks each pass.
            player.m_7292_(new MobEffectInstance(MobEffects.f_19611_, 300, 0, true, false, false));
        }
    }

    /**
     * Returns the extra damage fraction for nocturne, or 0 when it is not learned or m_46461_ is
     * true; onHurt multiplies damage by one plus this value.
     */
    public static double nightBonus(ServerPlayer player) {
        return learned(player, "nocturne") && !player.m_9236_().m_46461_()
                ? ModConfig.NOCTURNE_BONUS.get() * AbilityTiers.multOf("nocturne", player) : 0;
    }

    /**
     * Any id not listed, "nocturne" included, falls to the nocturne capability; a missing
     * capability counts as not learned.
     */
    private static boolean learned(ServerPlayer player, String id) {
        CombatAbility data = switch (id) {
            case "gather" -> ModCapabilities.gather(player);
            case "siphon" -> ModCapabilities.siphon(player);
            case "endure" -> ModCapabilities.endure(player);
            case "leap" -> ModCapabilities.leap(player);
            case "hurl" -> ModCapabilities.hurl(player);
            default -> ModCapabilities.nocturne(player);
        };
        return data != null && data.isUnlocked();
    }

    // Status lines: blank when not learned.
    public static String statusGather(ServerPlayer p) {
        // Shows the configured radius without the tier multiplier, so the figure can differ from
        // the radius gather actually uses.
        return line(ModCapabilities.gather(p), "canjuanzhi.status.gather",
                String.format("%.0f", ModConfig.GATHER_RADIUS.get()));
    }

    public static String statusSiphon(ServerPlayer p) {
        return line(ModCapabilities.siphon(p), "canjuanzhi.status.siphon",
                String.format("%.0f", ModConfig.SIPHON_RATIO.get() * 100));
    }

    public static String statusEndure(ServerPlayer p) {
        return line(ModCapabilities.endure(p), "canjuanzhi.status.endure",
                String.format("%.0f", ModConfig.ENDURE_HP.get() * 100),
                String.format("%.0f", ModConfig.ENDURE_REDUCE.get() * 100));
    }

    public static String statusLeap(ServerPlayer p) {
        return line(ModCapabilities.leap(p), "canjuanzhi.status.leap",
                String.format("%.2f", ModConfig.LEAP_BONUS.get()));
    }

    public static String statusHurl(ServerPlayer p) {
        return line(ModCapabilities.hurl(p), "canjuanzhi.status.hurl",
                String.format("%.0f", ModConfig.HURL_BONUS.get() * 100));
    }

    public static String statusNocturne(ServerPlayer p) {
        return line(ModCapabilities.nocturne(p), "canjuanzhi.status.nocturne",
                String.format("%.0f", ModConfig.NOCTURNE_BONUS.get() * 100));
    }

    /**
     * The cast makes the strings themselves the varargs array of format arguments.
     */
    private static String line(CombatAbility data, String key, String... args) {
        return data == null || !data.isUnlocked() ? "" : Component.m_237110_(key, (Object[]) args).getString();
    }

    public static UUID toughId() {
        return TOUGH_ID;
    }

    /** Touches the entity's persistent data. */
    public static void touch(LivingEntity entity) {
        entity.getPersistentData();
    }
}
