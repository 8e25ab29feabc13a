// Stand-in for Forge's MobSpawnEvent: only what the canjuanzhi mod calls.
package net.minecraftforge.event.entity.living;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class MobSpawnEvent extends LivingEvent {
    private final ServerLevel level;

    public MobSpawnEvent(Mob mob, ServerLevel level) {
        super(mob);
        this.level = level;
    }

    @Override
    public Mob getEntity() { return (Mob) super.getEntity(); }

    public Level getLevel() { return level; }

    // Natural spawn position check: Result.DENY means the mob may not spawn there.
    public static class PositionCheck extends MobSpawnEvent {
        public PositionCheck(Mob mob, ServerLevel level) { super(mob, level); }
    }
}
