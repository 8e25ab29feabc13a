// Stand-in for Forge's AttachCapabilitiesEvent: only what the canjuanzhi mod calls.
package net.minecraftforge.event;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.common.capabilities.ICapabilityProvider;

// Posted when an object (a player) is made; handlers attach capability providers to it.
public class AttachCapabilitiesEvent<T> extends net.minecraftforge.eventbus.api.Event {
    private final Class<T> type;
    private final T object;
    private final Map<ResourceLocation, ICapabilityProvider> caps = new LinkedHashMap<>();

    public AttachCapabilitiesEvent(Class<T> type, T object) {
        this.type = type;
        this.object = object;
    }

    // Only handlers declared for AttachCapabilitiesEvent<this type> receive the event.
    public Class<T> getGenericType() { return type; }

    public T getObject() { return object; }

    public void addCapability(ResourceLocation key, ICapabilityProvider cap) {
        if (caps.containsKey(key)) throw new IllegalStateException("Duplicate capability key: " + key);
        caps.put(key, cap);
    }

    // What the handlers attached, by key in attach order; the entity keeps these.
    public Map<ResourceLocation, ICapabilityProvider> getCapabilities() { return caps; }
}
