// Stand-in for Minecraft's number and array tags (ByteTag, IntTag, LongTag, DoubleTag, IntArrayTag, LongArrayTag): only what the canjuanzhi mod calls.
package net.minecraft.nbt;

import java.util.Arrays;
import java.util.Objects;

// One class for the plain value tags: a Byte, Integer, Long, Double, int[] or long[] with its type id.
public final class ValueTag implements Tag {
    private final byte type;
    private final Object value;

    ValueTag(byte type, Object value) {
        this.type = type;
        this.value = value;
    }

    Object value() { return value; }

    @Override public byte typeId() { return type; }

    @Override
    public String m_7916_() {
        if (value instanceof int[] a) return Arrays.toString(a);
        if (value instanceof long[] a) return Arrays.toString(a);
        return String.valueOf(value);
    }

    @Override
    public ValueTag m_6426_() {
        if (value instanceof int[] a) return new ValueTag(type, a.clone());
        if (value instanceof long[] a) return new ValueTag(type, a.clone());
        return this; // numbers are immutable
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ValueTag v && v.type == type && Objects.deepEquals(v.value, value);
    }

    @Override
    public int hashCode() { return Arrays.deepHashCode(new Object[] {value}); }

    @Override
    public String toString() {
        return switch (type) {
            case TAG_BYTE -> value + "b";
            case TAG_LONG -> value + "L";
            case TAG_DOUBLE -> value + "d";
            case TAG_INT_ARRAY -> "[I;" + m_7916_().substring(1);
            case TAG_LONG_ARRAY -> "[L;" + m_7916_().substring(1);
            default -> m_7916_();
        };
    }
}
