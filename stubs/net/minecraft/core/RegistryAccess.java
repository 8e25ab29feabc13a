// Stand-in for Minecraft's RegistryAccess: only what the canjuanzhi mod calls.
package net.minecraft.core;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;

// The registries a level sees: built-in and data-driven (damage types) alike, one set for the server.
public class RegistryAccess {
    public static final RegistryAccess INSTANCE = new RegistryAccess();

    // registryOrThrow
    @SuppressWarnings("unchecked")
    public <E> Registry<E> m_175515_(ResourceKey<? extends Registry<? extends E>> key) {
        return (Registry<E>) BuiltInRegistries.registry((ResourceKey) key);
    }
}
