/*
 * Tracks one non-player entity per player, keyed by the player's UUID in the in-memory MARKS map.
 * onHurt feeds mark from three kinds of hits. mark either extends the expiry of the current
 * target, or swaps targets, turning glow off on the old one and optionally on for the new one.
 * targetOf resolves the stored UUID back to a live entity and drops the mark once it expires or
 * the entity is gone. purge trims expired entries once the map grows past MAX_MARKS.
 */
package cn.cytavel.server;

import cn.cytavel.ModConfig;

import com.mojang.logging.LogUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import org.slf4j.Logger;

/**
 * 仇恨标记。
 * <p>
 * 每位玩家最多记一个非玩家目标：
 * <ul>
 *   <li>同一目标再次记仇只续时间</li>
 *   <li>换目标前先把旧目标的发光摘掉，按配置给新目标挂发光</li>
 * </ul>
 * 持续时间写在配置里。数据不进存档。
 */
public final class AngerManager {
    private static final Logger LOGGER = LogUtils.getLogger();

    private AngerManager() {}

    /**
     * One player's mark; glowed records whether this code turned glow on, and clearGlow only acts
     * when it is set.
     */
    private static final class Mark {
        UUID target;
        ResourceKey<Level> dimension;
        long expireTick;
        boolean glowed;
    }

    private static final Map<UUID, Mark> MARKS = new HashMap<>();
    /**
     * Soft limit: exceeding it only triggers purge, which removes expired or cleared marks and
     * keeps live ones.
     */
    private static final int MAX_MARKS = 64;

    /** 记一笔仇恨。target 不能是玩家/自己。 */
    public static void mark(ServerPlayer owner, LivingEntity target, String why) {
        if (owner == null || target == null || target == owner || target instanceof Player) return;
        if (target.m_9236_() != owner.m_9236_()) return;  // 只管同维度

        long now = owner.m_284548_().m_46467_();
        // Expiry is counted in game ticks: with now 1000 and ANGER_TICKS 200, the mark lasts
        // through tick 1200, and targetOf drops it from tick 1201.
        Mark m = MARKS.computeIfAbsent(owner.m_20148_(), k -> new Mark());

        if (target.m_20148_().equals(m.target)) {
            // 同一个目标，只续时间
            m.expireTick = now + ModConfig.ANGER_TICKS.get();
            return;
        }

        // 换了目标：摘旧发光，给新目标上光
        clearGlow(owner, m);
        // clearGlow has just run while the old UUID was still stored; it finds the old entity
        // through that UUID, so assigning first would leave the old target glowing.
        m.target = target.m_20148_();
        m.dimension = owner.m_9236_().m_46472_();
        m.expireTick = now + ModConfig.ANGER_TICKS.get();
        // The config is read at mark time, so a later change to ANGER_GLOW does not affect marks
        // already placed.
        m.glowed = ModConfig.ANGER_GLOW.get();
        if (m.glowed) target.m_146915_(true);

        LOGGER.info("cytavel: 仇恨标记 {} ← {}", target.m_7755_().getString(), why);

        // Purge runs only when a new target is set, never on a renewal.
        if (MARKS.size() > MAX_MARKS) purge(owner.f_8924_, now);
    }

    /** 查仇恨目标 */
    @Nullable
    public static LivingEntity targetOf(ServerPlayer owner) {
        Mark m = MARKS.get(owner.m_20148_());
        if (m == null || m.target == null) return null;

        long now = owner.m_284548_().m_46467_();
        if (now > m.expireTick) { drop(owner, m); return null; }
        // Being in another dimension only hides the target. The mark is kept, so it resurfaces on
        // return until it expires.
        if (!owner.m_9236_().m_46472_().equals(m.dimension)) return null;

        Entity e = owner.m_284548_().m_8791_(m.target);
        // A UUID that resolves to nothing, to a non-living entity or to a dead one drops the mark.
        if (e instanceof LivingEntity le && le.m_6084_()) return le;

        drop(owner, m);
        return null;
    }

    /** 移除玩家的标记并清掉发光 */
    public static void forget(ServerPlayer owner) {
        Mark m = MARKS.remove(owner.m_20148_());
        if (m != null) clearGlow(owner, m);
    }

    private static void drop(ServerPlayer owner, Mark m) {
        clearGlow(owner, m);
        m.target = null;
        MARKS.remove(owner.m_20148_());
    }

    private static void clearGlow(ServerPlayer owner, Mark m) {
        if (!m.glowed || m.target == null) return;
        // Looks the entity up in the owner's current level, so a target in another dimension keeps
        // its glow, while glowed is still cleared.
        Entity e = owner.m_284548_().m_8791_(m.target);
        if (e != null) e.m_146915_(false);
        m.glowed = false;
    }

    private static void purge(MinecraftServer server, long now) {
        Iterator<Map.Entry<UUID, Mark>> it = MARKS.entrySet().iterator();
        while (it.hasNext()) {
            Mark m = it.next().getValue();
            // Cleared or expired marks are removed. Glow is turned off in the mark's stored
            // dimension rather than any player's, since purge walks other players' marks too.
            if (m.target == null || now > m.expireTick) {
                // 过期的标记也把发光摘掉（目标在标记所在的维度里找）
                ServerLevel level = m.glowed ? server.m_129880_(m.dimension) : null;
                Entity e = level == null ? null : level.m_8791_(m.target);
                if (e != null) e.m_146915_(false);
                it.remove();
            }
        }
    }

    /**
     * 自动记仇：玩家挨打、玩家出手、召唤物挨打都算数。
     */
    @SubscribeEvent
    public static void onHurt(LivingHurtEvent event) {
        if (event.getEntity().m_9236_().m_5776_()) return;
        Entity attacker = event.getSource().m_7639_();
        LivingEntity victim = event.getEntity();

        // 玩家挨打 → 记住出手的非玩家生物
        if (victim instanceof ServerPlayer player) {
            // The branch returns even when the attacker is a player, so a hit on a player never
            // reaches the branches below.
            if (attacker instanceof LivingEntity le && !(le instanceof Player)) {
                mark(player, le, "它打了你");
            }
            return;
        }

        // 玩家出手 → 记住被打的非玩家生物
        if (attacker instanceof ServerPlayer p) {
            if (!(victim instanceof Player)) {
                mark(p, victim, "你出手了");
            }
            return;
        }

        // 召唤物挨打 → 召唤者记住出手的生物
        if (attacker instanceof LivingEntity living && SummonUtil.isSummon(victim)) {
            ServerPlayer owner = SummonUtil.ownerOf(victim);
            if (owner != null) {
                mark(owner, living, "它打了你的召唤物");
            }
        }
    }
}
