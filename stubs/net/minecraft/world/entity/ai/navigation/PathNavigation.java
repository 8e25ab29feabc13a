// Stand-in for Minecraft's PathNavigation: only what the canjuanzhi mod calls.
package net.minecraft.world.entity.ai.navigation;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;

// No path finding: the mob walks straight toward the entity it follows.
public class PathNavigation {
    private final Mob mob;
    @Nullable private Entity goal;
    private double speed;

    public PathNavigation(Mob mob) { this.mob = mob; }

    // moveTo(entity, speed modifier): follow that entity until stopped or arrived
    public boolean m_5624_(Entity entity, double speed) {
        this.goal = entity;
        this.speed = speed;
        return true;
    }

    public void m_26573_() { goal = null; }   // stop

    // each mob tick: a step of (movement speed x modifier) toward the goal, done within a block
    public void tick() {
        if (goal == null) return;
        if (goal.m_213877_() || goal.m_9236_() != mob.m_9236_()) { goal = null; return; }
        double dx = goal.m_20185_() - mob.m_20185_(), dz = goal.m_20189_() - mob.m_20189_();
        double dist = Math.sqrt(dx * dx + dz * dz);
        if (dist < 1.0) { goal = null; return; }
        double step = Math.min(dist, mob.m_21133_(Attributes.f_22279_) * speed);
        mob.m_20334_(dx / dist * step, mob.m_20184_().f_82480_, dz / dist * step);
    }
}
