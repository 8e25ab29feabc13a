// Stand-in for Minecraft's TargetGoal: only what the canjuanzhi mod calls.
package net.minecraft.world.entity.ai.goal.target;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;

// A goal that chooses the mob's target; it keeps it while the target lives within follow range.
public abstract class TargetGoal extends Goal {
    protected final Mob f_26135_;           // mob
    protected final boolean mustSee;

    public TargetGoal(Mob mob, boolean mustSee) {
        this.f_26135_ = mob;
        this.mustSee = mustSee;
    }

    @Override
    public boolean m_8045_() {
        LivingEntity target = f_26135_.m_5448_();
        if (target == null || !target.m_6084_() || target.m_9236_() != f_26135_.m_9236_()) return false;
        double range = followRange();
        if (f_26135_.m_20280_(target) > range * range) return false;
        return !mustSee || f_26135_.m_142582_(target);
    }

    @Override
    public void m_8041_() { f_26135_.m_6710_(null); }

    protected double followRange() { return f_26135_.m_21133_(Attributes.f_22277_); }
}
