// Stand-in for Minecraft's MobEffectCategory: only what the canjuanzhi mod calls.
package net.minecraft.world.effect;

public enum MobEffectCategory {
    BENEFICIAL, HARMFUL, NEUTRAL
}
