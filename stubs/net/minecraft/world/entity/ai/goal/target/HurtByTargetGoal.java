// Stand-in for Minecraft's HurtByTargetGoal: only what the canjuanzhi mod calls.
package net.minecraft.world.entity.ai.goal.target;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

// Targets whoever last hurt the mob.
public class HurtByTargetGoal extends TargetGoal {
    public HurtByTargetGoal(Mob mob) {
        super(mob, true);
        m_7021_(EnumSet.of(Flag.TARGET));
    }

    @Override
    public boolean m_8036_() {
        LivingEntity attacker = f_26135_.m_21188_();
        return attacker != null && attacker.m_6084_() && attacker != f_26135_.m_5448_();
    }

    @Override
    public void m_8056_() { f_26135_.m_6710_(f_26135_.m_21188_()); }
}
