// Stand-in for Minecraft's ParticleOptions: only what the canjuanzhi mod calls.
package net.minecraft.core.particles;

public interface ParticleOptions {
}
