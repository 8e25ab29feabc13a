// Stand-in for Minecraft's Registry: only what the canjuanzhi mod calls.
package net.minecraft.core;

import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import javax.annotation.Nullable;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.tags.TagLoader;
import net.minecraftforge.registries.IForgeRegistry;

// One store by ResourceLocation; the Forge view (IForgeRegistry) and the vanilla view are the same object.
public class Registry<T> implements IForgeRegistry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    @Nullable private final ResourceLocation defaultId;      // a defaulted registry answers this entry for unknown ids
    private final Map<ResourceLocation, Holder.Reference<T>> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> byValue = new IdentityHashMap<>();
    // asked for ids that are not registered (e.g. data-driven entries read from the class path)
    @Nullable private Function<ResourceLocation, T> loader;

    public Registry(ResourceKey<? extends Registry<T>> key, @Nullable ResourceLocation defaultId) {
        this.key = key;
        this.defaultId = defaultId;
    }

    public ResourceKey<? extends Registry<T>> key() { return key; }

    public T register(ResourceLocation id, T value) {
        if (byId.containsKey(id)) throw new IllegalStateException("Duplicate registration " + id + " in " + key);
        byId.put(id, new Holder.Reference<>(ResourceKey.m_135785_(key, id), value));
        byValue.put(value, id);
        return value;
    }

    public void setLoader(Function<ResourceLocation, T> loader) { this.loader = loader; }

    @Nullable private Holder.Reference<T> holder(ResourceLocation id) {
        BuiltInRegistries.bootstrap();
        Holder.Reference<T> h = byId.get(id);
        if (h == null && loader != null) {
            T loaded = loader.apply(id);
            if (loaded != null) { register(id, loaded); h = byId.get(id); }
        }
        return h;
    }

    // get: unknown ids answer the default entry (air for items) or null
    @Nullable public T m_7745_(ResourceLocation id) {
        Holder.Reference<T> h = holder(id);
        if (h == null && defaultId != null) h = holder(defaultId);
        return h == null ? null : h.m_203334_();
    }

    // getHolderOrThrow
    public Holder.Reference<T> m_246971_(ResourceKey<T> entry) {
        Holder.Reference<T> h = holder(entry.m_135782_());
        if (h == null) throw new IllegalStateException("Missing key in " + key + ": " + entry);
        return h;
    }

    // ---- the Forge view ----
    @Override @Nullable public ResourceLocation getKey(T value) { BuiltInRegistries.bootstrap(); return byValue.get(value); }
    @Override @Nullable public T getValue(ResourceLocation id) {   // Forge view: unknown ids answer null
        Holder.Reference<T> h = holder(id);
        return h == null ? null : h.m_203334_();
    }
    @Override public boolean containsKey(ResourceLocation id) { return holder(id) != null; }
    @Override public Collection<T> getValues() {
        BuiltInRegistries.bootstrap();
        return byId.values().stream().map(Holder.Reference::m_203334_).toList();
    }
    @Override public Set<ResourceLocation> getKeys() { BuiltInRegistries.bootstrap(); return byId.keySet(); }

    // tag membership: the tag's JSON files on the class path plus the vanilla tags built in
    @Override public boolean isIn(TagKey<T> tag, T value) {
        ResourceLocation id = getKey(value);
        return id != null && TagLoader.contains(tag, id);
    }

    @Override public String toString() { return "Registry[" + key.m_135782_() + "]"; }
}
