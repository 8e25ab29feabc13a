// Stand-in for Minecraft's SoundEvents: only what the canjuanzhi mod calls.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Only ten of the game's sound events, each holding just its id, registered through Forge's
 * registry rather than the game's built-in one.
 */
public class SoundEvents {
    public static final SoundEvent f_11700_ = register("block.beacon.deactivate");
    public static final SoundEvent f_11767_ = register("block.beacon.activate");
    public static final SoundEvent f_11860_ = register("block.enchantment_table.use");
    public static final SoundEvent f_11871_ = register("entity.experience_orb.pickup");
    public static final SoundEvent f_11880_ = register("block.end_portal.spawn");
    public static final SoundEvent f_11887_ = register("entity.evoker.cast_spell");
    public static final SoundEvent f_11983_ = register("block.glass.break");
    public static final SoundEvent f_12275_ = register("entity.player.levelup");
    public static final SoundEvent f_12313_ = register("entity.player.attack.sweep");
    public static final SoundEvent f_12404_ = register("particle.soul_escape");

    private static SoundEvent register(String path) {
        ResourceLocation id = new ResourceLocation("minecraft", path);
        return ForgeRegistries.SOUND_EVENTS.register(id, new SoundEvent(id));
    }
}
