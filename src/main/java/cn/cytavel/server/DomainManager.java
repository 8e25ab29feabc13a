/*
 * Runs one domain per player on the server. tryActivate works as a toggle: if the player already
 * has an entry in ACTIVE it collapses it, and otherwise, once the unlock, cooldown and non-empty
 * pool checks pass, start builds the lake, summons from the pool and stores an Active record under
 * the player's UUID. onServerTick ends expired entries and, every 10 ticks, maintains summons,
 * with the environment updated every 20. The owner's death or logout ends the domain at once
 * through endNow. Every ending goes through stop, which removes summons, restores the lake and
 * sets the cooldown.
 */
package cn.cytavel.server;

import cn.cytavel.ModConfig;
import cn.cytavel.cap.DomainAbility;
import cn.cytavel.cap.ModCapabilities;
import cn.cytavel.network.ModNetwork;
import cn.cytavel.network.SoulListPacket;

import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingExperienceDropEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.server.ServerLifecycleHooks;

import org.slf4j.Logger;

/**
 * 领域管理器。
 *   - 展开：累计熟练度、圈内生成湖、召唤灵魂池中的生物。
 *   - 维持：每 10 tick 维持召唤物；每秒更新领域环境。
 *   - 收场：到期、再次触发、主人死亡或下线；召唤物移除、湖还原、进入冷却。
 */
public class DomainManager {

    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * State of one running domain; summons and lake are the UUIDs and positions created by start,
     * and they are exactly what stop later removes or restores.
     */
    public static class Active {
        public UUID owner;
        public ResourceKey<Level> dimension;
        public BlockPos center;
        /**
         * An absolute tick, not a duration: onServerTick ends the domain on the first tick where
         * now >= endTick.
         */
        public long endTick;
        public final List<UUID> summons = new ArrayList<>();
        /** 这一次化湖入表的位置：收场时只还原它们 */
        public final List<Long> lake = new ArrayList<>();
    }

    /**
     * Keyed by owner UUID, so a player has at most one domain; tryActivate removes an existing
     * entry before start could ever add another.
     */
    private static final Map<UUID, Active> ACTIVE = new HashMap<>();

    public static void tryActivate(ServerPlayer player) {
        DomainAbility ab = ModCapabilities.get(player);
        // Read once so the collapse, the cooldown check and start all use the same tick value.
        long now = player.m_284548_().m_46467_();
        if (ab == null || !ab.isUnlocked()) {
            player.m_5661_(Component.m_237115_("cytavel.msg.not_awakened"), true);
            return;
        }
        // Checked before the cooldown and pool checks, so a running domain can still be collapsed
        // after its pool has emptied.
        if (ACTIVE.containsKey(player.m_20148_())) {
            stop(player.f_8924_, ACTIVE.remove(player.m_20148_()), now);
            player.m_5661_(Component.m_237115_("cytavel.msg.collapsed"), true);
            return;
        }
        if (ab.isOnCooldown(now)) {
            // Whole seconds left, truncated: cooldownUntil 1000 at now 870 gives 130 / 20 = 6; max
            // keeps the value from going below 0.
            long s = Math.max(0, (ab.getCooldownUntil() - now) / 20);
            player.m_5661_(Component.m_237110_("cytavel.msg.cooldown", s), true);
            return;
        }
        if (ab.getSouls().isEmpty()) {
            player.m_5661_(Component.m_237115_("cytavel.msg.empty_pool"), true);
            return;
        }
        // Reached only when unlocked, not already active, not cooling down and with at least one
        // soul.
        start(player, ab, now);
    }

    /* ---------- 控制面板：灵魂池按物种聚合 ---------- */

    /** 把灵魂池按 type 分组计数，附上是否已禁止。 */
    public static List<SoulListPacket.Row> soulRows(ServerPlayer player) {
        // A null ability yields an empty list, so the panel simply shows no rows.
        DomainAbility ab = ModCapabilities.get(player);
        List<SoulListPacket.Row> rows = new ArrayList<>();
        if (ab == null) return rows;
        // LinkedHashMap keeps the order in which types first appear: a pool [zombie, skeleton,
        // zombie] gives rows zombie×2 then skeleton×1.
        Map<ResourceLocation, Integer> counts = new LinkedHashMap<>();
        for (DomainAbility.SoulEntry s : ab.getSouls()) counts.merge(s.type(), 1, Integer::sum);
        counts.forEach((type, count) -> rows.add(new SoulListPacket.Row(type, count, ab.isBanned(type))));
        return rows;
    }

    /**
     * Sends only to this player and rebuilds the rows from the pool each time.
     */
    public static void sendSoulList(ServerPlayer player) {
        ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new SoulListPacket(soulRows(player)));
    }

    /**
     * After changing the ban flag, the full list is sent again so the client panel shows the new
     * state.
     */
    public static void setSoulBanned(ServerPlayer player, ResourceLocation type, boolean banned) {
        DomainAbility ab = ModCapabilities.get(player);
        if (ab == null) return;
        ab.setBanned(type, banned);
        LOGGER.info("cytavel: 面板{} type={}", banned ? "禁止召唤" : "恢复召唤", type);
        sendSoulList(player);
    }

    public static void setAllSoulsBanned(ServerPlayer player, boolean banned) {
        DomainAbility ab = ModCapabilities.get(player);
        if (ab == null) return;
        // Loops over pool entries, so a type held several times is set once per entry; banned
        // types no longer in the pool are left untouched by this loop.
        for (DomainAbility.SoulEntry s : ab.getSouls()) ab.setBanned(s.type(), banned);
        LOGGER.info("cytavel: 面板批量{}（禁止名单现有 {} 种）", banned ? "禁止召唤" : "恢复召唤", ab.getBanned().size());
        sendSoulList(player);
    }

    /* ---------- 展开 ---------- */

    private static void start(ServerPlayer player, DomainAbility ab, long now) {
        ServerLevel level = player.m_284548_();
        BlockPos center = player.m_20183_();
        int radius = ModConfig.RADIUS.get();

        // 累计熟练度 → 等级 → 此刻的加成快照。
        int beforeLvl = Mastery.of(ab.getMasteryUses()).level();
        int total = ab.addMasteryUse(ModConfig.MASTERY_PER_USE.get());
        Mastery.Bonus bonus = Mastery.of(total);

        List<Long> lake = LakeReplacer.build(level, center, radius);
        List<UUID> summons = SummonManager.summonAll(player, center, radius, ab);

        Active a = new Active();
        a.owner = player.m_20148_();
        a.dimension = level.m_46472_();
        a.center = center;
        // For example, now 5000 and a duration of 600 make the domain expire at tick 5600.
        a.endTick = now + ModConfig.DURATION_TICKS.get();
        a.summons.addAll(summons);
        a.lake.addAll(lake);
        // Registered only after the lake and summons exist, so the record holds every position and
        // UUID that stop must undo.
        ACTIVE.put(player.m_20148_(), a);

        LOGGER.info("cytavel: 展开领域 center={} radius={} pool={} spawned={} 熟练度={} 等级={}/{} 累计加成=[{}]{}",
                center, radius, ab.getSouls().size(), summons.size(), total, bonus.level(),
                bonus.tierCount(), bonus.summary(), bonus.maxed() ? " 圆满" : "");

        // The spread on both horizontal axes is half the radius, so radius 8 scatters particles 4
        // blocks each way around the block centre.
        level.m_8767_(ParticleTypes.f_123746_,
                center.m_123341_() + 0.5, center.m_123342_() + 1, center.m_123343_() + 0.5,
                80, radius / 2.0, 0.5, radius / 2.0, 0.02);
        level.m_5594_(null, center, SoundEvents.f_11767_, SoundSource.PLAYERS, 1.2f, 0.6f);

        player.m_5661_(
                Component.m_237110_("cytavel.msg.active_lv", bonus.level(), bonus.tierCount(), bonus.summary()),
                true);
        // 圆满或升级时额外提示一次
        if (bonus.maxed()) {
            player.m_5661_(Component.m_237115_("cytavel.msg.mastery_max"), false);
        } else if (bonus.level() > beforeLvl) {
            player.m_5661_(Component.m_237110_("cytavel.msg.mastery_up", bonus.level()), false);
        }
    }

    /* ---------- 服务端 tick：到期收场；每 10 tick 维持召唤物与领域环境 ---------- */

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Runs only in the END phase, so each tick does its work once.
        if (event.phase != TickEvent.Phase.END) return;
        if (ACTIVE.isEmpty()) return;
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;
        // One tick value serves all entries; each entry's work still uses its own dimension's
        // level.
        long now = server.m_129783_().m_46467_();
        Iterator<Map.Entry<UUID, Active>> it = ACTIVE.entrySet().iterator();
        while (it.hasNext()) {
            Active a = it.next().getValue();
            if (now >= a.endTick) {
                stop(server, a, now);
                // Removal goes through the iterator because stop does not touch ACTIVE and the map
                // is being iterated here.
                it.remove();
                continue;
            }
            // Expiry is checked every tick, but maintenance runs only on ticks divisible by 10.
            if (now % 10 != 0) continue;
            ServerLevel level = server.m_129880_(a.dimension);
            // If the dimension's level is not available, this entry skips maintenance but still
            // expires on time.
            if (level == null) continue;
            SummonManager.tickSummons(level, a.summons, a.center, ModConfig.RADIUS.get());
            ServerPlayer owner = server.m_6846_().m_11259_(a.owner);
            // tickSummons runs even without the owner; loyalty and environment upkeep need the
            // online owner.
            if (owner != null) {
                LoyaltyBackstop.maintain(level, a.summons, owner); // 每 0.5s 维持一次
                // 每秒更新一次领域环境
                if (now % 20 == 0) DomainEnvironment.tick(level, a.center, ModConfig.RADIUS.get(), owner);
            }
        }
    }

    /**
     * Summons and lake are undone only when the level exists. Cooldown is set only when the owner
     * is online, e.g. now 5600 with a cooldown of 1200 gives 6800.
     */
    private static void stop(MinecraftServer server, Active a, long now) {
        ServerLevel level = server.m_129880_(a.dimension);
        if (level != null) {
            for (UUID id : a.summons) {
                Entity e = level.m_8791_(id);
                if (e != null) e.m_146870_();
            }
            LakeReplacer.restore(level, a.lake);
        }
        LOGGER.info("cytavel: 领域收场 owner={} summons={}", a.owner, a.summons.size());
        ServerPlayer owner = server.m_6846_().m_11259_(a.owner);
        if (owner != null) {
            DomainAbility ab = ModCapabilities.get(owner);
            if (ab != null) {
                // Maxed is judged from the current mastery count, the same count start used for
                // its bonus.
                Mastery.Bonus bonus = Mastery.of(ab.getMasteryUses());
                // 圆满：无冷却，立刻可再展开
                ab.setCooldownUntil(bonus.maxed() ? now : now + ModConfig.COOLDOWN_TICKS.get());
                LOGGER.info("cytavel: 冷却={}（熟练度 {}/{} 级{}）",
                        bonus.maxed() ? "无·已圆满" : ModConfig.COOLDOWN_TICKS.get() + " 刻",
                        bonus.level(), bonus.tierCount(), bonus.maxed() ? " · 圆满" : "");
            }
            owner.m_5661_(Component.m_237115_("cytavel.msg.ended"), true);
        }
    }

    /* ---------- 结束条件 ---------- */

    @SubscribeEvent
    public static void onOwnerDeath(LivingDeathEvent event) {
        // Fires for any server player's death; endNow does nothing when the player has no entry.
        if (event.getEntity() instanceof ServerPlayer p) endNow(p);
    }

    @SubscribeEvent
    public static void onOwnerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer p) endNow(p);
    }

    private static void endNow(ServerPlayer player) {
        // Removing before stop means a second death or logout event finds nothing and cannot end
        // the same domain twice.
        Active a = ACTIVE.remove(player.m_20148_());
        MinecraftServer server = player.m_20194_();
        if (a != null && server != null) stop(server, a, server.m_129783_().m_46467_());
    }

    /* ---------- 召唤体掉落物 / 经验球取消 ---------- */

    @SubscribeEvent
    public static void onDrops(LivingDropsEvent event) {
        // Living entities whose persistent data has the cytavel_summon boolean set leave no drops.
        if (event.getEntity().getPersistentData().m_128471_("cytavel_summon"))
            event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onXpDrop(LivingExperienceDropEvent event) {
        // Uses the same cytavel_summon flag so these entities also drop no experience.
        if (event.getEntity().getPersistentData().m_128471_("cytavel_summon"))
            event.setCanceled(true);
    }
}
