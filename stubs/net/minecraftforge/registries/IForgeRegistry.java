// Stand-in for Forge's IForgeRegistry: only what the canjuanzhi mod calls.
package net.minecraftforge.registries;

import java.util.Collection;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public interface IForgeRegistry<T> {
    @Nullable ResourceLocation getKey(T value);
    @Nullable T getValue(ResourceLocation id);
    boolean containsKey(ResourceLocation id);
    Collection<T> getValues();
    Set<ResourceLocation> getKeys();

    // used by the stand-in itself
    T register(ResourceLocation id, T value);
    boolean isIn(TagKey<T> tag, T value);
}
