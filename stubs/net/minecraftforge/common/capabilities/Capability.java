// Stand-in for Forge's Capability: only what the canjuanzhi mod calls.
package net.minecraftforge.common.capabilities;

// A capability key, one per type (see CapabilityManager); compared by identity.
public class Capability<T> {
}
