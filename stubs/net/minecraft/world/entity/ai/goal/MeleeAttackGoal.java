// Stand-in for Minecraft's MeleeAttackGoal: only what the canjuanzhi mod calls.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

// Walks to the target and hits it (the mob's melee attack) when in reach, once every 20 ticks.
public class MeleeAttackGoal extends Goal {
    private static final int COOLDOWN = 20;
    private final Mob mob;
    private final double speed;
    private int cooldown;

    public MeleeAttackGoal(Mob mob, double speed, boolean followEvenIfNotSeen) {
        this.mob = mob;
        this.speed = speed;
        m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        LivingEntity target = mob.m_5448_();
        return target != null && target.m_6084_() && target.m_9236_() == mob.m_9236_();
    }

    @Override
    public void m_8056_() {
        cooldown = 0;
        mob.m_21573_().m_5624_(mob.m_5448_(), speed);
    }

    @Override
    public void m_8041_() { mob.m_21573_().m_26573_(); }

    @Override
    public void m_8037_() {
        LivingEntity target = mob.m_5448_();
        if (target == null) return;
        mob.m_21563_().m_24960_(target, 30.0F, 30.0F);
        mob.m_21573_().m_5624_(target, speed);
        if (cooldown > 0) cooldown--;
        if (cooldown == 0 && inReach(target)) {
            cooldown = COOLDOWN;
            mob.m_7327_(target);
        }
    }

    // reach: twice the mob's width, plus the target's width
    private boolean inReach(LivingEntity target) {
        double reach = mob.m_6095_().width() * 2.0;
        return mob.m_20280_(target) <= reach * reach + target.m_6095_().width();
    }
}
