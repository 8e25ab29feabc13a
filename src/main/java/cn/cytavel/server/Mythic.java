/*
 * Implements four unlockable abilities, all driven by player ticks and death events. On sample
 * ticks each player keeps a ring of snapshots holding dimension, position, health and copied
 * effects; rewind (a fresh crouch-jump) and samsara (a lethal death) both call restore on that
 * ring, and each has its own game-time cooldown map. The same sample ticks also bring the ironlaw
 * extra slot and the devour max-health modifier in line with the unlock state and kill count. All
 * per-player state lives in static maps keyed by UUID.
 */
package cn.cytavel.server;

import cn.cytavel.ModConfig;
import cn.cytavel.cap.CombatAbility;
import cn.cytavel.cap.ModCapabilities;
import cn.cytavel.cap.RuleAbility;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * 神话级能力。
 *
 * - 回溯：每 SAMPLE_EVERY tick 留一帧快照（维度 / 位置 / 血量 / 身上的药效），保留 30 秒；
 *   潜行起跳的那一下回到若干秒前的那一帧。物品栏不动。
 * - 转生：致死那一下取消，读的是同一份快照环。
 * - 熔律：解锁后规则槽位 +1。
 * - 吞：击杀够大的目标累计 Count，按比例抬高生命上限。
 */
public final class Mythic {

    /** 每 SAMPLE_EVERY tick 攒一帧，存的是当时的游戏时间 */
    private static final int SAMPLE_EVERY = 10;
    /**
     * With SAMPLE_EVERY 10, the ring keeps 30 * 20 / 10 = 60 frames.
     */
    private static final int HISTORY_SECONDS = 30;

    /**
     * tick is level game time, which restore compares against "now minus seconds × 20".
     */
    private record Snapshot(long tick, ResourceKey<Level> dim, double x, double y, double z, float health,
                            List<MobEffectInstance> effects) {}

    /** 每人一条快照环：尾进头出 */
    private static final Map<UUID, Deque<Snapshot>> HISTORY = new HashMap<>();

    /** 回溯的冷却 / 转生的冷却——以游戏时间计的就绪时刻 */
    private static final Map<UUID, Long> REWIND_READY = new HashMap<>();
    private static final Map<UUID, Long> SAMSARA_READY = new HashMap<>();

    /** 上一次看见的潜跳状态：只认「刚起跳那一下」 */
    private static final Map<UUID, Boolean> WAS_CROUCH_JUMP = new HashMap<>();

    private Mythic() {}

    /**
     * Runs only at the END phase and only for server players. The ability syncs happen before the
     * early return, so they apply even to players without rewind or samsara.
     */
    @SubscribeEvent
    public static void onTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer p)) return;
        // 只在采样的那一 tick 对齐、留快照；潜跳每 tick 都看
        boolean sample = p.f_19797_ % SAMPLE_EVERY == 0;
        if (sample) {
            syncIronLaw(p);
            syncDevour(p);
        }

        boolean wants = rewinding(p) || samsara(p);
        // A player with neither ability and no history skips recording; once a history exists, it
        // keeps being filled.
        if (!wants && !HISTORY.containsKey(p.m_20148_())) return;
        if (!(p.m_9236_() instanceof ServerLevel)) return;

        if (sample) {
            Deque<Snapshot> line = HISTORY.computeIfAbsent(p.m_20148_(), id -> new ArrayDeque<>());
            // 药效要复制一份，否则快照里的会跟着身上的一起倒计时
            List<MobEffectInstance> effects = new ArrayList<>();
            for (MobEffectInstance effect : p.m_21220_()) effects.add(new MobEffectInstance(effect));
            line.addLast(new Snapshot(p.m_284548_().m_46467_(), p.m_9236_().m_46472_(),
                    p.m_20185_(), p.m_20186_(), p.m_20189_(), p.m_21223_(), effects));
            // Drops the oldest frames until at most keep (60) remain, so the ring spans about 30
            // seconds.
            int keep = HISTORY_SECONDS * 20 / SAMPLE_EVERY;
            while (line.size() > keep) line.removeFirst();
        }

        // 回溯的触发：潜行时起跳（只认刚起跳那一下）
        boolean crouchJump = p.m_6144_() && p.m_20184_().f_82480_ > 0.12;
        // Fires only on a false→true change; holding the crouch through a jump doesn't retrigger,
        // because the state is stored every tick.
        boolean fresh = crouchJump && !Boolean.TRUE.equals(WAS_CROUCH_JUMP.get(p.m_20148_()));
        WAS_CROUCH_JUMP.put(p.m_20148_(), crouchJump);
        if (fresh && rewinding(p)) {
            doRewind(p, ModConfig.MYTHIC_REWIND_SECONDS.get());
        }
    }

    /** 回到约 seconds 秒前（乘品级倍率）；冷却中只提示剩余秒数 */
    public static void doRewind(ServerPlayer p, int seconds) {
        Long cd = REWIND_READY.get(p.m_20148_());
        long now = p.m_284548_().m_46467_();
        if (cd != null && now < cd) {
            long left = (cd - now) / 20;
            p.m_5661_(Component.m_237110_("canjuanzhi.msg.mythic_cd", left), true);
            return;
        }
        // Applies the tier multiplier and rounds, with a floor of 1 second: 5 seconds × 1.5 gives
        // round(7.5) = 8.
        int reach = (int) Math.max(1, Math.round(seconds * AbilityTiers.multOf("rewind", p)));
        // If restore fails, no cooldown is set and no message is sent.
        if (!restore(p, reach)) return;
        REWIND_READY.put(p.m_20148_(),
                p.m_284548_().m_46467_() + ModConfig.MYTHIC_REWIND_COOLDOWN.get() * 20);
        p.m_5661_(Component.m_237110_("canjuanzhi.msg.rewind", String.valueOf(reach)), false);
    }

    // ── 转生：致死时取消，读同一份快照环 ──
    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer p)) return;
        if (!samsara(p)) return;

        Long cd = SAMSARA_READY.get(p.m_20148_());
        if (cd != null && p.m_284548_().m_46467_() < cd) return;  // 冷却中——正常死
        int back = (int) Math.max(1, Math.round(ModConfig.MYTHIC_SAMSARA_SECONDS.get()
                * AbilityTiers.multOf("samsara", p)));
        if (!restore(p, back)) return;

        event.setCanceled(true);
        SAMSARA_READY.put(p.m_20148_(),
                p.m_284548_().m_46467_() + ModConfig.MYTHIC_SAMSARA_COOLDOWN.get() * 20);
        // 记一次转生
        CombatAbility d = ModCapabilities.samsara(p);
        if (d != null) d.addCount();
        p.m_5661_(Component.m_237115_("canjuanzhi.msg.samsara"), false);
    }

    @SubscribeEvent
    public static void onHurt(LivingHurtEvent event) {}

    /** 从快照环里取不晚于 seconds 秒前的最近一帧，把维度 / 位置 / 血量 / 药效还原过去 */
    private static boolean restore(ServerPlayer p, int seconds) {
        Deque<Snapshot> line = HISTORY.get(p.m_20148_());
        if (line == null || line.isEmpty()) return false;
        long want = p.m_284548_().m_46467_() - seconds * 20;
        Snapshot pick = null;
        for (Snapshot s : line) {
            if (s.tick() <= want) pick = s;
        }
        // 环还不够长就退到最早那一帧
        if (pick == null) pick = line.peekFirst();
        if (pick == null) return false;
        // The dimension is looked up from the stored key; if it isn't found, nothing about the
        // player is changed.
        ServerLevel level = p.f_8924_.m_129880_(pick.dim());
        if (level == null) return false;
        // Position and dimension are restored, but the current yaw and pitch are kept.
        p.m_8999_(level, pick.x(), pick.y(), pick.z(), p.m_146908_(), p.m_146909_());
        // Health is clamped to at least 1 and at most the current max: a 30 snapshot with max 20
        // gives 20, and 0.5 gives 1.
        p.m_21153_(Math.max(1.0F, Math.min(pick.health(), p.m_21233_())));
        // Iterates over a copy, because removing effects changes the live collection.
        for (MobEffectInstance effect : new ArrayList<>(p.m_21220_())) {
            p.m_21195_(effect.m_19544_());
        }
        // Each effect is copied again, so the same frame can be restored later without its stored
        // instances being consumed.
        for (MobEffectInstance effect : pick.effects()) {
            p.m_7292_(new MobEffectInstance(effect));
        }
        p.m_183634_();
        p.f_19864_ = true;
        return true;
    }

    private static boolean rewinding(ServerPlayer p) {
        CombatAbility d = ModCapabilities.rewind(p);
        return d != null && d.isUnlocked();
    }

    private static boolean samsara(ServerPlayer p) {
        CombatAbility d = ModCapabilities.samsara(p);
        return d != null && d.isUnlocked();
    }

    /** 吞的生命上限修饰符 UUID */
    private static final UUID DEVOUR_HP_ID = UUID.fromString("b7d3e514-2c8f-4a61-9f2b-45c8e0d1a7f3");

    /**
     * 熔律：解锁了就给规则多一个槽位。每次采样都对齐一次，变了才提示。
     */
    private static void syncIronLaw(ServerPlayer p) {
        RuleAbility r = ModCapabilities.rules(p);
        if (r == null) return;
        CombatAbility iron = ModCapabilities.ironlaw(p);
        boolean has = iron != null && iron.isUnlocked();
        int want = has ? 1 : 0;  // 恒定 +1
        if (r.getExtraSlots() != want) {
            r.setExtraSlots(want);
            if (has)
                p.m_5661_(Component.m_237110_("canjuanzhi.msg.ironlaw", String.valueOf(r.maxActive())), true);
        }
    }

    /**
     * 吞的血量：按 Count 算出比例，用固定 UUID 的修饰符把 max_health 对齐。
     */
    private static void syncDevour(ServerPlayer p) {
        CombatAbility d = ModCapabilities.devour(p);
        if (d == null || !d.isUnlocked()) return;
        double ratio = Math.min(ModConfig.MYTHIC_DEVOUR_MAX_PERCENT.get(),
                d.getCount() * ModConfig.MYTHIC_DEVOUR_PERCENT.get()
                        * AbilityTiers.multOf("devour", p));
        AttributeInstance inst = p.m_21051_(Attributes.f_22276_);
        if (inst == null) return;  // 没有这条属性就跳过
        inst.m_22120_(DEVOUR_HP_ID);  // 清空再套：对齐而不是叠加
        // A zero ratio leaves the attribute without the modifier.
        if (ratio > 0)
            inst.m_22118_(new AttributeModifier(DEVOUR_HP_ID, "mythic_devour", ratio,
                    AttributeModifier.Operation.MULTIPLY_TOTAL));
    }

    @SubscribeEvent
    public static void onKill(LivingDeathEvent event) {
        ServerPlayer k = SoulRecorder.creditKiller(event.getEntity(), event.getSource());
        if (k == null) return;
        // 吞：击杀生命上限不低于阈值的目标，Count+1（血量上限由 syncDevour 对齐）
        CombatAbility devour = ModCapabilities.devour(k);
        if (devour != null && devour.isUnlocked()) {
            // The threshold is checked against the victim's max health, not the damage dealt.
            if (event.getEntity().m_21233_() >= ModConfig.MYTHIC_DEVOUR_MIN_HP.get()) {
                // before and after use the same formula around addCount, so the gain is shown only
                // while under the cap; for example, count 3 at 0.02 shows "+2.0" and total "8.0".
                double before = Math.min(ModConfig.MYTHIC_DEVOUR_MAX_PERCENT.get(),
                        devour.getCount() * ModConfig.MYTHIC_DEVOUR_PERCENT.get() * AbilityTiers.multOf("devour", k));
                devour.addCount();
                double after = Math.min(ModConfig.MYTHIC_DEVOUR_MAX_PERCENT.get(),
                        devour.getCount() * ModConfig.MYTHIC_DEVOUR_PERCENT.get() * AbilityTiers.multOf("devour", k));
                if (after > before)
                    k.m_5661_(Component.m_237110_("canjuanzhi.msg.devour",
                            String.format("%.1f", (after - before) * 100), String.format("%.1f", after * 100)), true);
            }
        }
    }

    // ── 状态 ──

    /** "rewind" 问回溯，其余一律问转生 */
    public static boolean has(ServerPlayer p, String ability) {
        return "rewind".equals(ability) ? rewinding(p) : samsara(p);
    }

    /**
     * Each status string is empty while the ability is locked; the seconds shown come straight
     * from config, without the tier multiplier.
     */
    public static String statusRewind(ServerPlayer p) {
        CombatAbility d = ModCapabilities.rewind(p);
        if (d == null || !d.isUnlocked()) return "";
        return Component.m_237110_("canjuanzhi.status.rewind",
                String.valueOf(ModConfig.MYTHIC_REWIND_SECONDS.get()), String.valueOf(ModConfig.MYTHIC_REWIND_COOLDOWN.get()),
                String.valueOf(d.getCount())).getString();
    }

    public static String statusSamsara(ServerPlayer p) {
        CombatAbility d = ModCapabilities.samsara(p);
        if (d == null || !d.isUnlocked()) return "";
        return Component.m_237110_("canjuanzhi.status.samsara",
                String.valueOf(ModConfig.MYTHIC_SAMSARA_SECONDS.get()), String.valueOf(ModConfig.MYTHIC_SAMSARA_COOLDOWN.get()),
                String.valueOf(d.getCount())).getString();
    }

    public static String statusIronlaw(ServerPlayer p) {
        CombatAbility d = ModCapabilities.ironlaw(p);
        if (d == null || !d.isUnlocked()) return "";
        RuleAbility rules = ModCapabilities.rules(p);
        // Without a rules capability, the base RuleAbility.MAX_ACTIVE is shown instead of the
        // current limit.
        int slots = rules == null ? RuleAbility.MAX_ACTIVE : rules.maxActive();
        return Component.m_237110_("canjuanzhi.status.ironlaw", String.valueOf(slots)).getString();
    }

    public static String statusDevour(ServerPlayer p) {
        CombatAbility d = ModCapabilities.devour(p);
        if (d == null || !d.isUnlocked()) return "";
        // Per-kill percent is shown with one decimal and the cap with none.
        return Component.m_237110_("canjuanzhi.status.devour",
                String.format("%.1f", ModConfig.MYTHIC_DEVOUR_PERCENT.get() * 100),
                String.format("%.0f", ModConfig.MYTHIC_DEVOUR_MAX_PERCENT.get() * 100),
                String.valueOf(d.getCount())).getString();
    }
}
