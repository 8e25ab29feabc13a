package cn.cytavel.server;

import cn.cytavel.ModConfig;
import cn.cytavel.cap.CombatAbility;
import cn.cytavel.cap.ModCapabilities;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * 魔典 (grimoire set) — abilities read off existing capabilities and scaled
 * by invest tier via {@link AbilityTiers}.
 *
 *  - encore      (墓门 cult): a fraction of every hit dealt is replayed to
 *                the struck mob one second later. Echoes carry the
 *                attacker's UUID, resolve as that attacker in FIFO order of
 *                application, and are not echoed again.
 *  - immovable   (不动 still): after standing still on the ground long
 *                enough, incoming damage is reduced.
 *  - pact        (傩恋 lust): part of each hit the player takes is passed to
 *                a summon nearby.
 *  - sunder      (撕懿 sorcery): each hit strips armor toward a cap via an
 *                ADDITION modifier with a dedicated UUID, read fresh on
 *                every hit.
 */
public final class Grimoire {

    /** A scheduled encore echo for one target. */
    private record Echo(UUID player, float amount, long at) {}

    /** Struck mob → pending echoes (FIFO — expiry, in game time, is monotone). */
    private static final Map<UUID, Deque<Echo>> ECHOES = new HashMap<>();
    /** Player → consecutive still ticks (immovable). */
    private static final Map<UUID, Integer> STILL = new HashMap<>();
    /** True while an echo lands, so that the echo itself schedules no echo. */
    private static boolean ECHOING = false;
    /** Sunder's dedicated armor attribute modifier. */
    private static final UUID SUNDER_ARMOR_ID =
            UUID.fromString("1a4c7e30-9b52-4d18-8e37-6f2c5b90d4a1");

    public static final String RESONANCE = "resonance";

    /**
     * Measured in ticks and counted in steps of 10, so six still passes (3 seconds) are needed.
     */
    private static final int STILL_TICKS = 60; // standing still this long sets the stance

    private Grimoire() {}

    @SubscribeEvent
    public static void onHurt(LivingHurtEvent event) {
        // Player hits land: schedule encore, strip armor.
        if (event.getSource().m_7639_() instanceof ServerPlayer player
                && event.getSource().m_7640_() == player) {
            LivingEntity target = event.getEntity();
            // The echo is sized from the amount at this point. With ratio 0.3 and multOf 1, a 10
            // damage hit schedules a 3 damage echo 20 ticks later.
            if (learned(player, "encore") && !ECHOING) {
                ECHOES.computeIfAbsent(target.m_20148_(), k -> new ArrayDeque<>())
                        .addLast(new Echo(player.m_20148_(),
                                (float) (event.getAmount()
                                        * ModConfig.ENCORE_RATIO.get()
                                        * AbilityTiers.multOf("encore", player)),
                                player.m_284548_().m_46467_() + 20));
            }
            if (learned(player, "sunder")) {
                double per = ModConfig.SUNDER_PER_HIT.get()
                        * AbilityTiers.multOf("sunder", player);
                double cap = ModConfig.SUNDER_MAX.get();
                AttributeInstance armor = target.m_21051_(Attributes.f_22284_);
                if (armor != null && per > 0) {
                    // Building on the existing value makes sunder stack. With per 2 and cap 6 the
                    // modifier goes −2, −4, −6, then stays at −6.
                    AttributeModifier old = armor.m_22111_(SUNDER_ARMOR_ID);
                    double have = old == null ? 0 : old.m_22218_();
                    double next = Math.max(-cap, have - per);
                    // The modifier is replaced, not added again, so one entry per target carries
                    // the whole armor loss.
                    armor.m_22120_(SUNDER_ARMOR_ID);
                    armor.m_22118_(new AttributeModifier(SUNDER_ARMOR_ID,
                            "sunder", next, AttributeModifier.Operation.ADDITION));
                }
            }
        }
        // Player takes hits: immovable reduces them, pact shares with a summon nearby.
        if (event.getEntity() instanceof ServerPlayer victim) {
            // Immovable runs before pact, so pact shares the already reduced amount.
            if (learned(victim, "immovable")
                    && STILL.getOrDefault(victim.m_20148_(), 0) >= STILL_TICKS) {
                // The cut is capped at 90%. With reduce 0.3 and multOf 1, 10 damage becomes 7.
                double cut = Math.min(0.9, ModConfig.IMMOVABLE_REDUCE.get()
                        * AbilityTiers.multOf("immovable", victim));
                event.setAmount(event.getAmount() * (float) (1.0 - cut));
            }
            // When no damage is left, no summon is searched for.
            if (learned(victim, "pact") && event.getAmount() > 0) {
                double share = Math.min(0.9, ModConfig.PACT_SHARE.get()
                        * AbilityTiers.multOf("pact", victim));
                // Takes the first summon returned within 12 blocks, not necessarily the nearest.
                var twin = victim.m_9236_().m_6443_(LivingEntity.class,
                        victim.m_20191_().m_82400_(12.0), SummonUtil::isSummon)
                        .stream().findFirst();
                if (twin.isPresent()) {
                    // With share 0.5, a 10 damage hit sends 5 to the summon and 5 remains for the
                    // player.
                    float take = event.getAmount() * (float) share;
                    twin.get().m_6469_(victim.m_269291_().m_269264_(), take);
                    event.setAmount(event.getAmount() - take);
                }
            }
        }
    }

    @SubscribeEvent
    public static void onTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer player)) return;
        // Runs every 10 ticks, which is why STILL advances by 10 per pass.
        if (player.f_19797_ % 10 != 0) return;

        // immovable upkeep: count how long the player has stood still on the ground.
        boolean still = player.m_20096_()
                && player.m_20184_().m_165925_() < 0.0004;
        // Any pass that is not still resets the count to 0. Counting stops at STILL_TICKS.
        int ticks = still ? Math.min(STILL_TICKS,
                STILL.getOrDefault(player.m_20148_(), 0) + 10) : 0;
        STILL.put(player.m_20148_(), ticks);

        // Pending encore echoes whose second has come, each landing as its own player, in whatever level its mob is.
        if (ECHOES.isEmpty()) return;
        // Every player's tick drains all due echoes, not only that player's own. Due times are
        // compared against this player's level time.
        long now = player.m_284548_().m_46467_();
        ECHOES.entrySet().removeIf(e -> {
            Entity ent = null;
            // Levels are searched in order and the first match wins.
            for (ServerLevel level : player.f_8924_.m_129785_()) if (ent == null) ent = level.m_8791_(e.getKey());
            // A missing or dead mob drops its whole queue.
            if (!(ent instanceof LivingEntity le) || !le.m_6084_()) return true;
            Deque<Echo> line = e.getValue();
            // The queue is in due-time order, so draining stops at the first echo not yet due.
            while (!line.isEmpty() && now >= line.peekFirst().at()) {
                Echo echo = line.removeFirst();
                ServerPlayer by = player.f_8924_.m_6846_().m_11259_(echo.player());
                // An echo from an attacker who is not online is discarded, not retried.
                if (by == null) continue;
                le.f_19802_ = 0;
                // ECHOING is true only around the damage call, so onHurt schedules no encore for
                // this hit.
                ECHOING = true;
                le.m_6469_(by.m_269291_().m_269075_(by), echo.amount());
                ECHOING = false;
            }
            // An emptied queue removes the mob's entry.
            return line.isEmpty();
        });
    }

    // --- helpers ---

    private static boolean learned(ServerPlayer player, String id) {
        var data = switch (id) {
            case "encore" -> ModCapabilities.encore(player);
            case "immovable" -> ModCapabilities.immovable(player);
            case "sunder" -> ModCapabilities.sunder(player);
            default -> ModCapabilities.pact(player);
        };
        return data != null && data.isUnlocked();
    }

    public static String statusEncore(ServerPlayer player) {
        var data = ModCapabilities.encore(player);
        if (data == null || !data.isUnlocked()) return "";
        return Component.m_237110_("canjuanzhi.status.encore",
                String.format("%.0f", ModConfig.ENCORE_RATIO.get() * 100)).getString();
    }

    public static String statusImmovable(ServerPlayer player) {
        var data = ModCapabilities.immovable(player);
        if (data == null || !data.isUnlocked()) return "";
        int still = STILL.getOrDefault(player.m_20148_(), 0);
        return Component.m_237110_("canjuanzhi.status.immovable",
                String.format("%.0f", ModConfig.IMMOVABLE_REDUCE.get() * 100),
                still >= STILL_TICKS ? "已站定" : (still / 20) + "s").getString();
    }

    public static String statusPact(ServerPlayer player) {
        var data = ModCapabilities.pact(player);
        if (data == null || !data.isUnlocked()) return "";
        return Component.m_237110_("canjuanzhi.status.pact",
                String.format("%.0f", ModConfig.PACT_SHARE.get() * 100)).getString();
    }

    public static String statusSunder(ServerPlayer player) {
        var data = ModCapabilities.sunder(player);
        if (data == null || !data.isUnlocked()) return "";
        return Component.m_237110_("canjuanzhi.status.sunder",
                String.format("%.1f", ModConfig.SUNDER_PER_HIT.get()),
                String.format("%.0f", ModConfig.SUNDER_MAX.get())).getString();
    }
}
