// Stand-in for Minecraft's Rarity: only what the canjuanzhi mod calls.
package net.minecraft.world.item;

// In this order (the mod scores loot by ordinal).
public enum Rarity {
    COMMON, UNCOMMON, RARE, EPIC
}
