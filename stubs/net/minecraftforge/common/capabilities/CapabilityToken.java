// Stand-in for Forge's CapabilityToken: only what the canjuanzhi mod calls.
package net.minecraftforge.common.capabilities;

// The mod subclasses it anonymously (new CapabilityToken<>() {}) to name the capability's type.
public abstract class CapabilityToken<T> {
}
