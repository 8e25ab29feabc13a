// Stand-in for Minecraft's SimpleParticleType: only what the canjuanzhi mod calls.
package net.minecraft.core.particles;

public class SimpleParticleType extends ParticleType<SimpleParticleType> implements ParticleOptions {
}
