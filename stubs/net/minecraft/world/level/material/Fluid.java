// Stand-in for Minecraft's Fluid: only what the canjuanzhi mod calls.
package net.minecraft.world.level.material;

public class Fluid {
    private final FluidState defaultState = new FluidState(this);

    public FluidState defaultState() { return defaultState; }
}
