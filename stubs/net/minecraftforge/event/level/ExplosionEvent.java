// Stand-in for Forge's ExplosionEvent: only what the canjuanzhi mod calls.
package net.minecraftforge.event.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class ExplosionEvent extends net.minecraftforge.eventbus.api.Event {
    private final Level level;

    public ExplosionEvent(Level level) { this.level = level; }

    public Level getLevel() { return level; }

    // After the blast is worked out, before it acts: handlers may take blocks (or entities) out of the lists.
    public static class Detonate extends ExplosionEvent {
        private final List<BlockPos> affectedBlocks = new ArrayList<>();
        private final List<Entity> affectedEntities;

        // The stand-in's plain blast: every non-air block within radius of the centre (no rays, no resistance).
        public Detonate(Level level, Vec3 center, float radius, List<Entity> affectedEntities) {
            super(level);
            this.affectedEntities = affectedEntities;
            int r = (int) Math.ceil(radius);
            BlockPos c = BlockPos.m_274561_(center.f_82479_, center.f_82480_, center.f_82481_);
            for (BlockPos p : BlockPos.m_121940_(c.m_7918_(-r, -r, -r), c.m_7918_(r, r, r))) {
                if (Vec3.m_82512_(p).m_82546_(center).m_82556_() <= radius * radius && !level.m_46859_(p))
                    affectedBlocks.add(p.m_7949_());
            }
        }

        public List<BlockPos> getAffectedBlocks() { return affectedBlocks; }

        public List<Entity> getAffectedEntities() { return affectedEntities; }
    }
}
