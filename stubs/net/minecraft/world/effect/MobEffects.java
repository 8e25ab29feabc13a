// Stand-in for Minecraft's MobEffects: only what the canjuanzhi mod calls.
package net.minecraft.world.effect;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/**
 * Only nineteen vanilla effects exist in this stub, and none has a colour; Minecraft's MobEffects
 * also defines others, such as haste and instant damage.
 */
public class MobEffects {
    // each effect registers itself under its vanilla id
    public static final MobEffect f_19596_ = make("speed", MobEffectCategory.BENEFICIAL);
    public static final MobEffect f_19597_ = make("slowness", MobEffectCategory.HARMFUL);
    public static final MobEffect f_19600_ = make("strength", MobEffectCategory.BENEFICIAL);
    public static final MobEffect f_19603_ = make("jump_boost", MobEffectCategory.BENEFICIAL);
    public static final MobEffect f_19605_ = make("regeneration", MobEffectCategory.BENEFICIAL);
    public static final MobEffect f_19606_ = make("resistance", MobEffectCategory.BENEFICIAL);
    public static final MobEffect f_19608_ = make("water_breathing", MobEffectCategory.BENEFICIAL);
    public static final MobEffect f_19609_ = make("invisibility", MobEffectCategory.BENEFICIAL);
    public static final MobEffect f_19610_ = make("blindness", MobEffectCategory.HARMFUL);
    public static final MobEffect f_19611_ = make("night_vision", MobEffectCategory.BENEFICIAL);
    public static final MobEffect f_19613_ = make("weakness", MobEffectCategory.HARMFUL);
    public static final MobEffect f_19614_ = make("poison", MobEffectCategory.HARMFUL);
    public static final MobEffect f_19618_ = make("saturation", MobEffectCategory.BENEFICIAL);
    public static final MobEffect f_19619_ = make("glowing", MobEffectCategory.NEUTRAL);
    public static final MobEffect f_19620_ = make("levitation", MobEffectCategory.HARMFUL);
    public static final MobEffect f_19621_ = make("luck", MobEffectCategory.BENEFICIAL);
    public static final MobEffect f_19591_ = make("slow_falling", MobEffectCategory.BENEFICIAL);
    public static final MobEffect f_19592_ = make("conduit_power", MobEffectCategory.BENEFICIAL);
    public static final MobEffect f_19593_ = make("dolphins_grace", MobEffectCategory.BENEFICIAL);

    private static MobEffect make(String path, MobEffectCategory category) {
        ResourceLocation id = new ResourceLocation("minecraft", path);
        return BuiltInRegistries.MOB_EFFECT.register(id, new MobEffect(id, category));
    }
}
