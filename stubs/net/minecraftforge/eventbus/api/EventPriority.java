// Stand-in for Forge's EventPriority: only what the canjuanzhi mod calls.
package net.minecraftforge.eventbus.api;

// Listeners run in this order (ordinal).
public enum EventPriority {
    NORMAL, LOW, LOWEST
}
