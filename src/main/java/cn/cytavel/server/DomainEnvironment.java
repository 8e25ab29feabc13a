/*
 * Applies one pass of zone effects around a center block. Living entities that pass inDomain are
 * split by SummonUtil.isAlly against the owner's UUID: allies get buffs, and everyone else gets
 * slowed and damaged. Each effect's strength or on-off switch is read from ModConfig on every
 * call. How often the pass runs is up to the caller; buffs last 100 ticks and the slow lasts 60.
 */
package cn.cytavel.server;

import cn.cytavel.ModConfig;
import cn.cytavel.common.ModBlocks;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;

/** Domain zone effects.
 *  Allies of the owner inside the zone get regeneration and conduit power;
 *  everything else inside gets slowed and takes magic damage. */
public final class DomainEnvironment {
    private static final int SLOW_TICKS = 60;
    private static final int BUFF_TICKS = 100;

    private DomainEnvironment() {
    }

    /**
     * Applies one round of domain effects.
     * Each effect is config-driven and can be switched off.
     */
    public static void tick(ServerLevel level, BlockPos center, int radius, ServerPlayer owner) {
        // A coarse box, radius wide and 6 blocks above and below the center block; inDomain then
        // trims it to a circle. Entities beyond that vertical reach are never found, even over
        // lake water.
        AABB bounds = new AABB(center).m_82377_(radius, 6, radius);
        int regen = ModConfig.KEEPER_REGEN.get();
        boolean conduit = ModConfig.KEEPER_CONDUIT.get();

        if (regen > 0 || conduit) {
            List<LivingEntity> allies = level.m_6443_(LivingEntity.class, bounds,
                    e -> inDomain(level, center, radius, e) && SummonUtil.isAlly(e, owner.m_20148_()));
            for (LivingEntity ally : allies) {
                if (regen > 0) {
                    // The amplifier is regen minus 1, so a config value of 2 gives level II and 0
                    // turns regeneration off.
                    ally.m_7292_(new MobEffectInstance(MobEffects.f_19605_, BUFF_TICKS, regen - 1, true, false));
                }
                if (conduit) {
                    ally.m_7292_(new MobEffectInstance(MobEffects.f_19592_, BUFF_TICKS, 0, true, false));
                }
            }
        }

        boolean slow = ModConfig.SWAMP_SLOW.get();
        // A switched-off slow counts as level 0, so with zero damage as well the foe search is
        // skipped entirely.
        int slowLevel = slow ? ModConfig.SWAMP_SLOW_LEVEL.get() : 0;
        float damage = ModConfig.SWAMP_DAMAGE.get().floatValue();
        if (slowLevel <= 0 && damage <= 0) return;
        List<LivingEntity> foes = level.m_6443_(LivingEntity.class, bounds,
                e -> inDomain(level, center, radius, e) && !SummonUtil.isAlly(e, owner.m_20148_()));
        for (LivingEntity foe : foes) {
            if (slowLevel > 0) {
                foe.m_7292_(new MobEffectInstance(MobEffects.f_19597_, SLOW_TICKS, slowLevel - 1, true, false));
            }
            if (damage > 0) {
                // Damage is dealt once per foe per pass, so damage over time depends on how often
                // tick is called.
                foe.m_6469_(level.m_269111_().m_269425_(), damage);
            }
        }
    }

    // Inside the zone circle, and either within 3 blocks vertically of the center
    // or standing in or over lake water.
    private static boolean inDomain(ServerLevel level, BlockPos center, int radius, LivingEntity entity) {
        double dx = entity.m_20185_() - (center.m_123341_() + 0.5);
        double dz = entity.m_20189_() - (center.m_123343_() + 0.5);
        // Horizontal test against the center of the block: with radius 5, an entity 4 blocks off
        // on both axes is excluded, since 16 + 16 = 32 > 25.
        if (dx * dx + dz * dz > radius * (double) radius) return false;
        if (Math.abs(entity.m_20186_() - center.m_123342_()) <= 3.0) return true;
        // Beyond 3 blocks vertically, an entity still counts if the block at its feet or the one
        // below is LAKE_WATER.
        return level.m_8055_(BlockPos.m_274561_(entity.m_20185_(), entity.m_20186_() - 1.0, entity.m_20189_()))
                .m_60713_(ModBlocks.LAKE_WATER.get())
                || level.m_8055_(BlockPos.m_274561_(entity.m_20185_(), entity.m_20186_(), entity.m_20189_()))
                .m_60713_(ModBlocks.LAKE_WATER.get());
    }
}
