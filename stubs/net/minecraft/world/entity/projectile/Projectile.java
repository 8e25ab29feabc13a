// Stand-in for Minecraft's Projectile: only what the canjuanzhi mod calls.
package net.minecraft.world.entity.projectile;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Projectile extends Entity {
    /**
     * Minecraft stores the owner's UUID; this stub keeps the entity.
     */
    @Nullable private Entity owner;

    public Projectile(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
    }

    @Nullable public Entity m_19749_() { return owner; }       // getOwner
    public void setOwner(@Nullable Entity owner) { this.owner = owner; }
}
