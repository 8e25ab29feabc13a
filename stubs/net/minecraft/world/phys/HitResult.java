// Stand-in for Minecraft's HitResult: only what the canjuanzhi mod calls.
package net.minecraft.world.phys;

public abstract class HitResult {
}
