// Stand-in for Minecraft's LookControl: only what the canjuanzhi mod calls.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

public class LookControl {
    private final Mob mob;

    public LookControl(Mob mob) { this.mob = mob; }

    // setLookAt(entity, max yaw turn, max pitch turn): turns the mob toward the entity's eyes at once
    public void m_24960_(Entity entity, float maxYaw, float maxPitch) {
        double dx = entity.m_20185_() - mob.m_20185_();
        double dy = entity.m_20188_() - mob.m_20188_();
        double dz = entity.m_20189_() - mob.m_20189_();
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        float yRot = (float) Math.toDegrees(Math.atan2(-dx, dz));
        float xRot = (float) -Math.toDegrees(Math.atan2(dy, horizontal));
        mob.setRot(yRot, xRot);
    }
}
