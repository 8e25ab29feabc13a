// Stand-in for Forge's CapabilityManager: only what the canjuanzhi mod calls.
package net.minecraftforge.common.capabilities;

public class CapabilityManager {
    // Each call gives its own new Capability: the mod keeps same-typed capabilities apart by identity.
    public static <T> Capability<T> get(CapabilityToken<T> token) {
        return new Capability<>();
    }
}
