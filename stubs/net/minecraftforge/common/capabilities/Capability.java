// Stand-in for Forge's Capability: only what the canjuanzhi mod calls.
package net.minecraftforge.common.capabilities;

// A capability key; compared by identity (each CapabilityManager.get call makes a new one).
public class Capability<T> {
}
