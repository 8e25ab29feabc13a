// Stand-in for Minecraft's RandomSource: only what the canjuanzhi mod calls.
package net.minecraft.util;

import java.util.Random;

public class RandomSource {
    private final Random random;

    private RandomSource(Random random) { this.random = random; }

    public static RandomSource m_216327_() { return new RandomSource(new Random()); }          // create

    public int m_188503_(int bound) { return random.nextInt(bound); } // nextInt(bound)
    public long m_188505_() { return random.nextLong(); }             // nextLong
    public boolean m_188499_() { return random.nextBoolean(); }       // nextBoolean
    public float m_188501_() { return random.nextFloat(); }           // nextFloat
    public double m_188500_() { return random.nextDouble(); }         // nextDouble
}
