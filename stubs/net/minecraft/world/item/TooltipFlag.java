// Stand-in for Minecraft's TooltipFlag: only what the canjuanzhi mod calls.
package net.minecraft.world.item;

// Passed to Item.appendHoverText; the mod does not look at it.
public interface TooltipFlag {
}
