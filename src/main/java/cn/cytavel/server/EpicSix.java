package cn.cytavel.server;

import cn.cytavel.ModConfig;
import cn.cytavel.cap.CombatAbility;
import cn.cytavel.cap.ModCapabilities;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Melee technique-chain abilities (易.曜.痕.蟲.絕.竭). Each is read straight off
 * the player's capability via {@link cn.cytavel.cap.ModCapabilities}, and invest
 * tiers are applied with {@link AbilityTiers#multOf}.
 *
 *  - keen     (易 perceive) melee hits can crit: bonus damage on a chance.
 *  - momentum (曜 soar)     melee damage rises while the player is moving fast.
 *  - rend     (痕 afterimage) hits stack bleed — damage once per second.
 *  - corrode  (蟲 evolve)   your hits set an acid-rot timer (see {@link #corroded}).
 *  - evade    (絕 transcend) chance to dodge an incoming hit outright (cooldown).
 *  - combo    (竭 finish)    consecutive hits on the same target stack attack speed.
 *
 * State is server-side and per-target; it is recorded in {@link #onHurt} (hit)
 * and maintained by a light {@link #onTick} (bleed, corrode expiry, speed stack).
 */
public final class EpicSix {

    /** target UUID → remaining bleed hits (rend). */
    private static final Map<UUID, Integer> BLEED = new HashMap<>();
    /** target UUID → the player whose hits bleed it; only that player's tick deals the bleed (rend). */
    private static final Map<UUID, UUID> BLEED_BY = new HashMap<>();
    /** target UUID → game time when corrode expires (corrode). */
    private static final Map<UUID, Long> CORRODE = new HashMap<>();
    /** attacker UUID → current consecutive-hit count (combo). */
    private static final Map<UUID, int[]> COMBO = new HashMap<>();
    /** attacker UUID → last target hit (combo resets when this changes). */
    private static final Map<UUID, UUID> COMBO_TARGET = new HashMap<>();
    /** player UUID → game time when evade is ready again (evade). */
    private static final Map<UUID, Long> EVADE_READY = new HashMap<>();
    /** Id of the combo attack-speed modifier. */
    private static final UUID COMBO_SPEED_ID = UUID.fromString("7e2b91c4-3a56-4f80-b1d9-8c4a2e60f7b3");
    /**
     * Upper limit of stored bleed hits per target. The rend status line also shows this value.
     */
    private static final int BLEED_MAX = 3;

    private EpicSix() {}

    /**
     * Melee hit from a player: applies any owned offensive ability. Bonus
     * damage is mutated onto the event (they only ever scale damage UP).
     * Status effects (rend/corrode/combo) are recorded here and ticked in
     * {@link #onTick}.
     */
    @SubscribeEvent
    public static void onHurt(LivingHurtEvent event) {
        // Bonuses apply only when both source checks return the same ServerPlayer. The evade
        // branch below runs whether or not this one did.
        if (event.getSource().m_7639_() instanceof ServerPlayer player
                && event.getSource().m_7640_() == player) {
            LivingEntity target = event.getEntity();
            // Momentum and keen multiply together. With bonus 0.2, crit 0.5 and multOf returning
            // 1, a 10 damage hit becomes 10 × 1.2 × 1.5 = 18.
            double mult = 1.0;

            if (hasAbility(player, "momentum")) {
                double speed = player.m_20184_().m_165924_();
                // The threshold is strict, so a speed of exactly 0.12 gets no bonus.
                if (speed > 0.12) {
                    mult *= 1.0 + ModConfig.MOMENTUM_BONUS.get()
                            * AbilityTiers.multOf("momentum", player);
                }
            }
            if (hasAbility(player, "keen")
                    && player.m_217043_().m_188500_() < ModConfig.KEEN_CHANCE.get()) {
                mult *= 1.0 + ModConfig.KEEN_CRIT.get() * AbilityTiers.multOf("keen", player);
            }
            // When neither bonus applied, the amount is never written back.
            if (mult != 1.0) {
                event.setAmount((float) (event.getAmount() * mult));
            }

            if (hasAbility(player, "rend")) {
                // Stack bleed up to BLEED_MAX hits; tick deals damage over time.
                BLEED.merge(target.m_20148_(), 1, Integer::sum);
                // Merge-then-clamp keeps the stack at BLEED_MAX, so a fourth hit on a target with
                // 3 leaves 3.
                BLEED.put(target.m_20148_(),
                        Math.min(BLEED_MAX, BLEED.get(target.m_20148_())));
                // The latest attacker takes over the whole stack. From then on the earlier owner's
                // tick skips this target.
                BLEED_BY.put(target.m_20148_(), player.m_20148_());
                tick(ModCapabilities.rend(player));
            }
            if (hasAbility(player, "corrode")) {
                // Each hit overwrites the expiry instead of extending it. Seconds are rounded
                // before the ×20: 2.4 s becomes 40 ticks, so a hit at time 1000 expires at 1040.
                tick(ModCapabilities.corrode(player));
                // expire after corrodeSeconds (per hit so a steady swing keeps it alive)
                CORRODE.put(target.m_20148_(), player.m_284548_().m_46467_() + (int) Math.round(
                        ModConfig.CORRODE_SECONDS.get()
                        * AbilityTiers.multOf("corrode", player)) * 20);
            }
            if (hasAbility(player, "combo")) {
                // Consecutive hits stack on the SAME target; switching target resets.
                UUID prev = COMBO_TARGET.get(player.m_20148_());
                // An int[] lets the count change in place without another put.
                int[] slot = COMBO.computeIfAbsent(player.m_20148_(), k -> new int[]{0});
                // A first hit, or a hit on a different target, restarts at 1. A repeat on the same
                // target adds one, up to COMBO_MAX.
                slot[0] = target.m_20148_().equals(prev)
                        ? Math.min(ModConfig.COMBO_MAX.get(), slot[0] + 1) : 1;
                tick(ModCapabilities.combo(player));
                // The target is stored after the count so the comparison above sees the previous
                // target.
                COMBO_TARGET.put(player.m_20148_(), target.m_20148_());
            }
        }

        // 絕 evade — a defender with the ability may dodge before damage lands.
        if (event.getEntity() instanceof ServerPlayer victim && hasAbility(victim, "evade")) {
            // null means evade has never fired, so it counts as ready.
            Long ready = EVADE_READY.get(victim.m_20148_());
            // The cooldown check comes first, so no random roll is used during cooldown. The 0.9
            // cap keeps a dodge from ever being certain.
            if ((ready == null || victim.m_284548_().m_46467_() >= ready)
                    && victim.m_217043_().m_188500_() < Math.min(0.9,
                            ModConfig.EVADE_CHANCE.get()
                                    * AbilityTiers.multOf("evade", victim))) {
                // Cancelling drops the whole hit, including any bonus multiplied in above.
                event.setCanceled(true);
                // The cooldown config value is multiplied by 20, so it is counted in seconds.
                EVADE_READY.put(victim.m_20148_(),
                        victim.m_284548_().m_46467_() + ModConfig.EVADE_COOLDOWN.get() * 20);
                tick(ModCapabilities.evade(victim));
                victim.m_5661_(Component.m_237115_("canjuanzhi.msg.evade"), true);
            }
        }
    }

    /**
     * Per-second upkeep: apply bleed ticks, age out corrode, and keep
     * the combo attack-speed stack attribute in sync.
     */
    @SubscribeEvent
    public static void onTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer player)) return;
        // Upkeep runs on every 20th tick of each player, at END phase only.
        if (player.f_19797_ % 20 != 0) return;

        // rend bleed: deal a fixed bleed DamageSource per entry this player bleeds, fade each by one.
        if (!BLEED.isEmpty()) {
            // Each player's tick handles only the entries it owns. Other entries stay for their
            // owner's tick.
            BLEED.entrySet().removeIf(e -> {
                if (!player.m_20148_().equals(BLEED_BY.get(e.getKey()))) return false;
                Entity ent = player.m_284548_().m_8791_(e.getKey());
                // Entries that do not resolve to an alive LivingEntity in this player's level are
                // dropped at once.
                if (!(ent instanceof LivingEntity le) || !le.m_6084_()) return true;
                le.f_19802_ = 0;
                le.m_6469_(bleed(player, le),
                        (float) (ModConfig.REND_DAMAGE.get()
                                * AbilityTiers.multOf("rend", player)));
                // A full stack of 3 deals three bleed hits over three seconds, then the entry is
                // removed.
                int left = e.getValue() - 1;
                e.setValue(left);
                return left <= 0;
            });
            // Drops owners of removed entries so BLEED_BY stays keyed like BLEED.
            BLEED_BY.keySet().retainAll(BLEED.keySet());
        }
        // corrode expiry.
        if (!CORRODE.isEmpty()) CORRODE.entrySet().removeIf(e -> player.m_284548_().m_46467_() >= e.getValue());
        // combo speed stack — re-apply the AttributeModifier each second from the live count.
        AttributeInstance spd = player.m_21051_(Attributes.f_22283_);
        if (spd != null) {
            // The modifier is always removed first, so it never outlives a reset count or a lost
            // ability. It is added back only when the count is above 1.
            spd.m_22120_(COMBO_SPEED_ID);
            int[] slot = COMBO.get(player.m_20148_());
            if (hasAbility(player, "combo") && slot != null && slot[0] > 1) {
                // Example: count 4, COMBO_ATTACK 0.05 and multOf 1 give 0.2 under MULTIPLY_TOTAL,
                // a 20% attack-speed increase.
                double bonus = Math.min(ModConfig.COMBO_MAX.get(), slot[0])
                        * ModConfig.COMBO_ATTACK.get();
                spd.m_22118_(new AttributeModifier(COMBO_SPEED_ID, "combo",
                        bonus * AbilityTiers.multOf("combo", player),
                        AttributeModifier.Operation.MULTIPLY_TOTAL));
            }
        }
    }

    /** True while {@code target} is under corrode, measured against the game time of {@code by}'s level. */
    public static boolean corroded(LivingEntity target, ServerPlayer by) {
        Long until = CORRODE.get(target.m_20148_());
        // An expired entry reads as false even before a tick removes it.
        return until != null && by.m_284548_().m_46467_() < until;
    }

    /**
     * Built on every call. The direct entity is null and the player is the cause.
     */
    private static DamageSource bleed(ServerPlayer player, LivingEntity target) {
        // The canjuanzhi:xue damage type, attributed to the player.
        ResourceKey<DamageType> key = ResourceKey.m_135785_(Registries.f_268580_,
                new ResourceLocation("canjuanzhi", "xue"));
        Holder.Reference<DamageType> holder = player.m_284548_().m_9598_()
                .m_175515_(Registries.f_268580_)
                .m_246971_(key);
        return new DamageSource(holder, null, player);
    }

    /**
     * A null capability is skipped and nothing is counted.
     */
    private static void tick(CombatAbility data) {
        if (data != null) data.addCount();
    }

    private static boolean hasAbility(ServerPlayer player, String abilityId) {
        // Any id other than the five listed resolves to the combo capability.
        var data = switch (abilityId) {
            case "keen" -> ModCapabilities.keen(player);
            case "momentum" -> ModCapabilities.momentum(player);
            case "rend" -> ModCapabilities.rend(player);
            case "corrode" -> ModCapabilities.corrode(player);
            case "evade" -> ModCapabilities.evade(player);
            default -> ModCapabilities.combo(player);
        };
        return data != null && data.isUnlocked();
    }

    public static String statusKeen(ServerPlayer p) {
        return line("keen", ModCapabilities.keen(p), "canjuanzhi.status.keen",
                String.format("%.0f", ModConfig.KEEN_CHANCE.get() * 100),
                String.format("%.0f", ModConfig.KEEN_CRIT.get() * 100));
    }
    public static String statusMomentum(ServerPlayer p) {
        return line("momentum", ModCapabilities.momentum(p), "canjuanzhi.status.momentum",
                String.format("%.0f", ModConfig.MOMENTUM_BONUS.get() * 100));
    }
    public static String statusRend(ServerPlayer p) {
        return line("rend", ModCapabilities.rend(p), "canjuanzhi.status.rend",
                String.format("%.1f", ModConfig.REND_DAMAGE.get()), String.valueOf(BLEED_MAX));
    }
    public static String statusCorrode(ServerPlayer p) {
        return line("corrode", ModCapabilities.corrode(p), "canjuanzhi.status.corrode",
                String.valueOf(ModConfig.CORRODE_SECONDS.get()));
    }
    public static String statusEvade(ServerPlayer p) {
        return line("evade", ModCapabilities.evade(p), "canjuanzhi.status.evade",
                String.format("%.0f", ModConfig.EVADE_CHANCE.get() * 100),
                String.valueOf(ModConfig.EVADE_COOLDOWN.get()));
    }
    public static String statusCombo(ServerPlayer p) {
        // Shows the stored count, or 0 before any combo hit.
        int[] slot = COMBO.get(p.m_20148_());
        return line("combo", ModCapabilities.combo(p), "canjuanzhi.status.combo",
                String.format("%.0f", ModConfig.COMBO_ATTACK.get() * 100),
                String.valueOf(ModConfig.COMBO_MAX.get()),
                String.valueOf(slot == null ? 0 : slot[0]));
    }

    private static String line(String id, CombatAbility data,
                               String key, Object... args) {
        // A locked or absent ability gives an empty string.
        if (data == null || !data.isUnlocked()) return "";
        return Component.m_237110_(key, args).getString();
    }
}
