// Stand-in for Minecraft's FluidTags: only what the canjuanzhi mod calls.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.material.Fluid;

/**
 * Members are fixed here, not read from data packs as in the game.
 */
public class FluidTags {
    public static final TagKey<Fluid> f_13131_ = TagLoader.builtIn(                       // WATER
            TagKey.m_203882_(Registries.FLUID, new ResourceLocation("minecraft", "water")),
            "minecraft:water", "minecraft:flowing_water");
    public static final TagKey<Fluid> f_13132_ = TagLoader.builtIn(                       // LAVA
            TagKey.m_203882_(Registries.FLUID, new ResourceLocation("minecraft", "lava")),
            "minecraft:lava", "minecraft:flowing_lava");
}
