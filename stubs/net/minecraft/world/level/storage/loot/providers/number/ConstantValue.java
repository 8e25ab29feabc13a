// Stand-in for Minecraft's ConstantValue: only what the canjuanzhi mod calls.
package net.minecraft.world.level.storage.loot.providers.number;

// A fixed number (a pool's rolls).
public class ConstantValue {
    private final float value;

    private ConstantValue(float value) { this.value = value; }

    // exactly
    public static ConstantValue m_165692_(float value) { return new ConstantValue(value); }

    public float value() { return value; }
}
