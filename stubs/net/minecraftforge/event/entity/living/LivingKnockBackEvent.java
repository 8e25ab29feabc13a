// Stand-in for Forge's LivingKnockBackEvent: only what the canjuanzhi mod calls.
package net.minecraftforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;

// Cancelled: no knockback. (strength and ratios: the mod only cancels, it reads none of them)
public class LivingKnockBackEvent extends LivingEvent {
    public LivingKnockBackEvent(LivingEntity entity, float strength, double ratioX, double ratioZ) {
        super(entity);
    }
}
