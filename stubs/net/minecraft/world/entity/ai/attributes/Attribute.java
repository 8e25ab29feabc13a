// Stand-in for Minecraft's Attribute: only what the canjuanzhi mod calls.
package net.minecraft.world.entity.ai.attributes;

public class Attribute {
    private final String id;   // e.g. minecraft:generic.max_health
    private final double defaultValue;
    private final double min;
    private final double max;

    public Attribute(String id, double defaultValue, double min, double max) {
        this.id = id;
        this.defaultValue = defaultValue;
        this.min = min;
        this.max = max;
    }

    public String id() { return id; }
    public double getDefaultValue() { return defaultValue; }

    // clamps a computed value into the attribute's range
    public double clamp(double value) { return Math.max(min, Math.min(max, value)); }

    @Override public String toString() { return id; }
}
