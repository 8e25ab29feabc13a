// Stand-in for Minecraft's DamageSources: only what the canjuanzhi mod calls.
package net.minecraft.world.damagesource;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

// The damage sources a level hands out (level.m_269111_(), entity.m_269291_()).
public class DamageSources {
    public DamageSource m_269075_(Player player) { return source("player", player, player); }     // playerAttack
    public DamageSource m_269333_(LivingEntity mob) { return source("mob", mob, mob); }           // mobAttack
    public DamageSource m_269390_(Entity projectile, @Nullable Entity owner) {                     // thrown
        return source("thrown", projectile, owner);
    }
    public DamageSource m_269374_(Entity attacker) { return source("thorns", attacker, attacker); } // thorns
    public DamageSource m_269425_() { return source("magic"); }                                  // magic
    public DamageSource m_269264_() { return source("generic"); }                                // generic
    public DamageSource m_268989_() { return source("fall"); }                                   // fall
    public DamageSource m_269387_() { return source("on_fire"); }                                // onFire

    // a source of that vanilla type with no entity (for the host: "lava", "in_fire", "explosion"...)
    public DamageSource source(String vanillaPath) { return source(vanillaPath, null, null); }

    private DamageSource source(String vanillaPath, @Nullable Entity direct, @Nullable Entity causing) {
        DamageType type = DamageTypes.load(new ResourceLocation("minecraft", vanillaPath));
        if (type == null) throw new IllegalArgumentException("unknown damage type minecraft:" + vanillaPath);
        return new DamageSource(type, direct, causing);
    }
}
