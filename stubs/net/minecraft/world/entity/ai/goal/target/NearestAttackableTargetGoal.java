// Stand-in for Minecraft's NearestAttackableTargetGoal: only what the canjuanzhi mod calls.
package net.minecraft.world.entity.ai.goal.target;

import java.util.EnumSet;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

// Targets the nearest living entity of the class within follow range that passes the filter,
// looking on average once every randomInterval ticks.
public class NearestAttackableTargetGoal<T extends LivingEntity> extends TargetGoal {
    private final Class<T> targetType;
    private final int randomInterval;
    @Nullable private final Predicate<LivingEntity> filter;
    @Nullable private LivingEntity found;

    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, int randomInterval, boolean mustSee,
                                       boolean mustReach, @Nullable Predicate<LivingEntity> filter) {
        // mustReach is ignored in this stub, while Minecraft's target goals use it to skip targets
        // the mob has no path to.
        super(mob, mustSee);
        this.targetType = targetType;
        this.randomInterval = randomInterval;
        this.filter = filter;
        m_7021_(EnumSet.of(Flag.TARGET));
    }

    @Override
    public boolean m_8036_() {
        if (randomInterval > 0 && f_26135_.m_217043_().m_188503_(randomInterval) != 0) return false;
        double range = followRange();
        found = null;
        double best = Double.MAX_VALUE;
        // The search box grows by the range on every axis here, where Minecraft grows it by only 4
        // blocks vertically.
        for (T candidate : f_26135_.m_9236_().m_6443_(targetType, f_26135_.m_20191_().m_82400_(range),
                e -> e != f_26135_ && e.m_6084_())) {
            if (filter != null && !filter.test(candidate)) continue;
            if (mustSee && !f_26135_.m_142582_(candidate)) continue;
            double d = f_26135_.m_20280_(candidate);
            if (d <= range * range && d < best) { best = d; found = candidate; }
        }
        return found != null;
    }

    @Override
    public void m_8056_() { f_26135_.m_6710_(found); }
}
