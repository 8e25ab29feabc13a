/*
 * Provides four AI goals for summoned mobs. Three of them keep the owner's UUID and look the owner
 * up among the current server's online players on every check, so they stay idle while the owner
 * is offline. DefendOwnerGoal and HuntAngerGoal set the mob's attack target, SummonMeleeGoal
 * strikes whatever target is set, and FollowSummonerGoal moves the mob. Each goal decides in one
 * check whether to start and in another whether to keep running, using different thresholds so the
 * mob does not flip between states.
 */
package cn.cytavel.server;

import cn.cytavel.ModConfig;

import java.util.EnumSet;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.target.TargetGoal;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * 召唤物的 AI 目标集合：
 *   - DefendOwnerGoal：主人被打 → 攻击攻击者；否则攻击主人最近攻击的目标
 *   - FollowSummonerGoal：离主人太远时跟随，过远直接传送
 *   - SummonMeleeGoal：近身时按固定冷却发动近战攻击
 *   - HuntAngerGoal：承接主人在 AngerManager 中登记的仇恨目标
 */
public class SummonGoals {

    /**
     * 守护主人：优先攻击最近伤害主人的生物，其次攻击主人最近攻击的生物；盟友除外。
     */
    public static class DefendOwnerGoal extends TargetGoal {
        private final UUID ownerId;
        @Nullable private LivingEntity target;

        public DefendOwnerGoal(Mob mob, UUID ownerId) {
            super(mob, false);
            this.ownerId = ownerId;
        }

        @Override
        public boolean m_8036_() {
            ServerPlayer owner = owner();
            if (owner == null) return false;
            LivingEntity t = owner.m_21188_();
            if (!valid(t)) t = owner.m_21214_();
            if (!valid(t)) return false;
            target = t;
            return true;
        }

        /**
         * The target chosen in the start check is applied when the goal starts and cleared when it
         * stops.
         */
        @Override public void m_8056_() { f_26135_.m_6710_(target); }

        @Override public void m_8041_() { f_26135_.m_6710_(null); }

        @Override
        public boolean m_8045_() {
            // Keeps going only while the stored target stays valid, even if the owner has since
            // been hit by someone else.
            return valid(target);
        }

        private boolean valid(@Nullable LivingEntity e) {
            return e != null && e.m_6084_() && !SummonUtil.isAlly(e, ownerId);
        }

        @Nullable
        private ServerPlayer owner() {
            MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
            return server == null ? null : server.m_6846_().m_11259_(ownerId);
        }
    }

    /**
     * 跟随主人：同一维度且距离超过 12 格时开始跟随，超过 24 格直接传送到主人位置，
     * 靠近到 4 格内停止。
     */
    public static class FollowSummonerGoal extends Goal {
        /**
         * Distances are compared squared against distance-squared values, so 12 blocks is 144 and
         * 24 blocks is 576.
         */
        private static final double MAX_DIST_SQR = 12.0 * 12.0;
        private static final double TELEPORT_DIST_SQR = 24.0 * 24.0;
        private final Mob mob;
        private final UUID ownerId;
        private int recalc;

        public FollowSummonerGoal(Mob mob, UUID ownerId) {
            this.mob = mob;
            this.ownerId = ownerId;
            this.m_7021_(EnumSet.of(Flag.MOVE));
        }

        @Override
        public boolean m_8036_() {
            ServerPlayer owner = owner();
            // Owners in another level never start following, and no teleport happens across
            // levels.
            if (owner == null || owner.m_9236_() != mob.m_9236_()) return false;
            return mob.m_20280_(owner) > MAX_DIST_SQR;
        }

        @Override public void m_8056_() { recalc = 0; }

        @Override
        public void m_8037_() {
            ServerPlayer owner = owner();
            if (owner == null) return;
            // Beyond 24 blocks the mob teleports to the owner's position on that tick and skips
            // pathing.
            if (mob.m_20280_(owner) > TELEPORT_DIST_SQR) {
                mob.m_6021_(owner.m_20185_(), owner.m_20186_(), owner.m_20189_());
                return;
            }
            // recalc is reset to 0 on start, so the first tick paths at once and then every 10
            // ticks.
            if (--recalc <= 0) {
                recalc = 10;
                // 每 10 tick 以 1.2 倍速重新寻路到主人身边
                mob.m_21573_().m_5624_(owner, 1.2);
            }
        }

        @Override
        public boolean m_8045_() {
            ServerPlayer owner = owner();
            // Stops within 4 blocks (16 squared), so between 4 and 12 blocks a running follow
            // continues but a new one does not start.
            return owner != null && owner.m_9236_() == mob.m_9236_()
                    && mob.m_20280_(owner) > 4.0 * 4.0;
        }

        /**
         * Clears the mob's current path so it stops moving toward the owner.
         */
        @Override public void m_8041_() { mob.m_21573_().m_26573_(); }

        @Nullable
        private ServerPlayer owner() {
            MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
            return server == null ? null : server.m_6846_().m_11259_(ownerId);
        }
    }

    /** 近战：目标在攻击距离内时每 20 tick 发动一次近战攻击，只占用视线控制 */
    public static class SummonMeleeGoal extends Goal {
        private static final double REACH_SQR = 3.0 * 3.0;
        private static final int COOLDOWN = 20;
        private final Mob mob;
        private int cooldown;

        public SummonMeleeGoal(Mob mob) {
            this.mob = mob;
            this.m_7021_(EnumSet.of(Flag.LOOK));
        }

        @Override
        public boolean m_8036_() {
            LivingEntity target = mob.m_5448_();
            // Starting needs the target within reach, while continuing allows up to 6 blocks (36
            // squared), so a target stepping back briefly keeps the goal alive.
            return target != null && target.m_6084_()
                    && !mob.m_213877_()                    // 已移除的召唤物不出手
                    && inReach(target);
        }

        @Override
        public boolean m_8045_() {
            LivingEntity target = mob.m_5448_();
            return target != null && target.m_6084_() && mob.m_20280_(target) <= 36.0;
        }

        @Override public void m_8056_() { cooldown = 0; }

        @Override
        public void m_8037_() {
            LivingEntity target = mob.m_5448_();
            if (target == null) return;
            mob.m_21563_().m_24960_(target, 30.0F, 30.0F);
            // Start sets cooldown to 0, so the first tick swings at once and later swings come
            // every 20 ticks. The cooldown resets even when the target is out of reach, which
            // makes a missed chance wait a full 20 ticks.
            if (--cooldown > 0) return;
            cooldown = COOLDOWN;
            if (inReach(target)) mob.m_7327_(target); // 走原版近战攻击
        }

        private boolean inReach(LivingEntity target) {
            // 3 格以内，或包围盒外扩 1 格后与目标包围盒相交
            return mob.m_20280_(target) <= REACH_SQR
                    || mob.m_20191_().m_82400_(1.0).m_82381_(target.m_20191_());
        }
    }

    /**
     * 仇恨承接：开启配置时，追击主人在 AngerManager 中登记的目标；
     * 主人的仇恨目标变更或超出范围时停手。
     */
    public static class HuntAngerGoal extends Goal {
        private final Mob mob;
        private final UUID ownerId;
        @Nullable private LivingEntity anger;

        public HuntAngerGoal(Mob mob, UUID ownerId) {
            this.mob = mob;
            this.ownerId = ownerId;
            this.m_7021_(EnumSet.of(Flag.TARGET));
        }

        @Override
        public boolean m_8036_() {
            if (!ModConfig.SUMMON_HUNTS_ANGER.get()) return false;
            ServerPlayer owner = owner();
            if (owner == null) return false;
            LivingEntity marked = AngerManager.targetOf(owner);
            // Excluding the mob itself stops a summon from hunting itself when the owner's anger
            // points at it.
            if (marked == null || marked == mob || !marked.m_6084_()) return false;
            if (marked.m_9236_() != mob.m_9236_()) return false;
            if (!SummonUtil.isAttackableTarget(marked, ownerId)) return false; // 不可攻击的目标不承接
            // 只追索敌半径内的目标
            double range = ModConfig.AGGRO_RADIUS.get();
            // Example: AGGRO_RADIUS 16 allows starting within 256 squared, while continuing allows
            // 24 blocks, or 576 squared.
            if (mob.m_20280_(marked) > range * range) return false;
            anger = marked;
            return true;
        }

        @Override
        public boolean m_8045_() {
            if (anger == null || !anger.m_6084_() || anger.m_9236_() != mob.m_9236_()) return false;
            ServerPlayer owner = owner();
            // Stops as soon as AngerManager reports a different target for the owner, or when the
            // owner goes offline.
            if (owner == null || AngerManager.targetOf(owner) != anger) return false;
            double range = ModConfig.AGGRO_RADIUS.get() * 1.5; // 略宽容，免边缘抖动
            return mob.m_20280_(anger) <= range * range;
        }

        @Override
        public void m_8056_() {
            mob.m_6710_(anger);
        }

        @Override
        public void m_8041_() {
            // Clears the mob's target only if it is still the hunted entity, so a target set by
            // another goal meanwhile is kept.
            if (mob.m_5448_() == anger) mob.m_6710_(null);
            anger = null;
        }

        @Nullable
        private ServerPlayer owner() {
            MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
            return server == null ? null : server.m_6846_().m_11259_(ownerId);
        }
    }
}
