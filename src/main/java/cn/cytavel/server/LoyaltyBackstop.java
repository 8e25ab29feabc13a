/*
 * Does per-owner upkeep for summoned creatures, given the level, the owner's summon UUIDs and the
 * owner. For each living summon found in that level, it may teleport the summon back when it is
 * more than 24 blocks away. It also detaches players from any server boss bars the summon holds
 * and, for mobs, picks a new target when the current one is missing or dead. Boss-bar fields are
 * found by reflection once per class and cached. A UUID set limits the suppression log to one line
 * per summon until the set passes 512 entries and is cleared.
 */
package cn.cytavel.server;

import cn.cytavel.ModConfig;

import com.mojang.logging.LogUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.BossEvent;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

import org.slf4j.Logger;

/**
 * 护主兜底。
 * <p>
 * 三件事：
 * <ol>
 *   <li>离得太远就拽回主人身边。</li>
 *   <li>没有目标就先找主人的仇恨目标，没有再挑最近的能打的。</li>
 *   <li>召唤的Boss别满屏飘血条。</li>
 * </ol>
 */
public final class LoyaltyBackstop {

    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Weak keys let cached classes be dropped; each value holds the accessible BossEvent-typed
     * fields found across that class's hierarchy.
     */
    private static final Map<Class<?>, List<Field>> BOSS_FIELDS = new WeakHashMap<>();
    /** 每个召唤物只往日志打一次。 */
    private static final Set<UUID> LOGGED = new HashSet<>();

    /** 超过这个距离就拽回主人身边。 */
    private static final double LEASH = 24.0;

    private LoyaltyBackstop() {
    }

    /** 对主人的每个召唤物做一遍兜底。 */
    public static void maintain(ServerLevel level, List<UUID> summons, ServerPlayer owner) {
        for (UUID id : summons) {
            // 只处理在本维度、活着的。
            if (!(level.m_8791_(id) instanceof LivingEntity summon) || !summon.m_6084_()) continue;

            // Leashing runs before target selection, so the target search below measures from the
            // position after any teleport.
            if (ModConfig.LOYALTY_LEASH.get()) leash(summon, owner);
            // Because of short-circuit evaluation, a UUID is recorded only when a bar was actually
            // suppressed, so summons without bars never enter the set.
            if (suppressBossBar(summon) && LOGGED.add(id)) {
                LOGGER.info("cytavel: 召唤物血条已压制 {}", summon.m_7755_().getString());
            }
            if (summon instanceof Mob mob && ModConfig.LOYALTY_FORCE_TARGET.get()) {
                forceTarget(mob, owner);
            }
        }
        // 清一下，免得集合无限长大。
        if (LOGGED.size() > 512) LOGGED.clear();
    }

    /** 直接传送到主人位置。 */
    private static void leash(LivingEntity summon, ServerPlayer owner) {
        // The levels are compared by reference; a summon in another level is never pulled across.
        if (summon.m_9236_() != owner.m_9236_()) return;
        // Squared distances avoid a square root: 24 * 24 = 576, so a summon exactly 24 blocks away
        // stays where it is.
        if (summon.m_20280_(owner) <= LEASH * LEASH) return;

        summon.m_6021_(owner.m_20185_(), owner.m_20186_(), owner.m_20189_());
        // 清掉速度和摔落距离。
        summon.m_20256_(Vec3.f_82478_);
        summon.f_19789_ = 0F;
    }

    /** 目标丢了就重新找——主人的仇恨目标优先，没有才挑最近的。 */
    private static void forceTarget(Mob mob, ServerPlayer owner) {
        LivingEntity current = mob.m_5448_();
        // Any living current target is kept; only a null or dead target triggers a new search.
        if (current != null && current.m_6084_()) return;

        double range = ModConfig.AGGRO_RADIUS.get();

        // 仇恨目标还在攻击范围内的，优先。
        LivingEntity anger = AngerManager.targetOf(owner);
        // With AGGRO_RADIUS 16, the owner's target must be within 256 squared distance of the mob,
        // alive, in the same level and pass the attackable check against the owner's UUID.
        if (anger != null && anger.m_6084_()
                && anger.m_9236_() == mob.m_9236_()
                && anger.m_20280_(mob) <= range * range
                && SummonUtil.isAttackableTarget(anger, owner.m_20148_())) {
            mob.m_6710_(anger);
            return;
        }

        // 没有，就挑周围最近的一个能打的。
        LivingEntity best = null;
        double bestDist = Double.MAX_VALUE;
        // The box is the mob's bounds inflated by range on every side, and candidates are not
        // re-checked against range, so one near a box corner can be up to about range times the
        // square root of 3 away.
        for (LivingEntity candidate : mob.m_9236_().m_6443_(
                LivingEntity.class,
                mob.m_20191_().m_82400_(range),
                e -> e != mob && e.m_6084_() && SummonUtil.isAttackableTarget(e, owner.m_20148_()))) {
            double distance = mob.m_20280_(candidate);
            // The strict comparison means that on equal distances the first candidate found wins.
            if (distance < bestDist) {
                bestDist = distance;
                best = candidate;
            }
        }
        if (best != null) mob.m_6710_(best);
    }

    /**
     * 把召唤物自带的Boss血条关掉。
     * <p>
     * 用反射找类型为 BossEvent 的字段。哪个字段读不到都只是少关一个血条，不崩。
     */
    private static boolean suppressBossBar(LivingEntity summon) {
        // The method returns true only if at least one field held a ServerBossEvent; other
        // BossEvent values are read but left alone.
        boolean any = false;
        for (Field field : bossFields(summon.getClass())) {
            try {
                Object value = field.get(summon);
                if (value instanceof ServerBossEvent bar) {
                    // 把所有玩家从血条上移除。
                    bar.m_7706_();
                    any = true;
                }
            } catch (ReflectiveOperationException | RuntimeException ignored) {
                // 某个字段读不了就跳过。
            }
        }
        return any;
    }

    /** 每个类只扫一次字段，结果攒着。 */
    private static List<Field> bossFields(Class<?> type) {
        return BOSS_FIELDS.computeIfAbsent(type, key -> {
            List<Field> found = new ArrayList<>();
            // Walks the superclasses up to, but not including, Object, so private fields declared
            // in parent classes are found too.
            for (Class<?> c = key; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    // Matches on each field's declared type, so fields declared as BossEvent or
                    // any subtype qualify.
                    if (BossEvent.class.isAssignableFrom(field.getType())) {
                        try {
                            field.setAccessible(true);
                            found.add(field);
                        } catch (RuntimeException ignored) {
                            // 模块不让反射就认了。
                        }
                    }
                }
            }
            return found;
        });
    }
}
