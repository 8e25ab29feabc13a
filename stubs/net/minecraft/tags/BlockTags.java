// Stand-in for Minecraft's BlockTags: only what the canjuanzhi mod calls.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

public class BlockTags {
    /**
     * Fixed to these two blocks here; in Minecraft the tag's members come from data packs.
     */
    public static final TagKey<Block> f_13076_ = TagLoader.builtIn(                       // FIRE
            TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("minecraft", "fire")),
            "minecraft:fire", "minecraft:soul_fire");
}
