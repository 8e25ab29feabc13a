// Stand-in for Minecraft's InteractionResult: only what the canjuanzhi mod calls.
package net.minecraft.world;

// How a right click went (what InteractionResultHolder carries; the host prints it).
public enum InteractionResult {
    SUCCESS, CONSUME, PASS, FAIL
}
