// Stand-in for Minecraft's DimensionDataStorage: only what the canjuanzhi mod calls.
package net.minecraft.world.level.storage;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

// A level's saved data, kept in memory by name.
public class DimensionDataStorage {
    private final Map<String, SavedData> data = new HashMap<>();

    // computeIfAbsent: nothing is on disk, so a missing entry is always made new by the factory
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T m_164861_(Function<CompoundTag, T> load, Supplier<T> factory, String name) {
        return (T) data.computeIfAbsent(name, n -> factory.get());
    }
}
