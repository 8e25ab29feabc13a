// Stand-in for Forge's LivingExperienceDropEvent: only what the canjuanzhi mod calls.
package net.minecraftforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

// Cancelled: no experience drops. (attackingPlayer and the amount: the mod reads neither)
public class LivingExperienceDropEvent extends LivingEvent {
    public LivingExperienceDropEvent(LivingEntity entity, Player attackingPlayer, int originalExperience) {
        super(entity);
    }
}
