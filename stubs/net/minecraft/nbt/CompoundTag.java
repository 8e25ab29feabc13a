// Stand-in for Minecraft's CompoundTag: only what the canjuanzhi mod calls.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

// Named tags, kept in insertion order. Getters answer 0 / "" / empty when the key is missing or of another type.
public class CompoundTag implements Tag {
    /**
     * Insertion order is kept here; Minecraft's CompoundTag holds a HashMap, so its key order in
     * toString and iteration is not fixed.
     */
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    private Object value(String key) { return tags.get(key) instanceof ValueTag v ? v.value() : null; }

    private Number number(String key) { return value(key) instanceof Number n ? n : 0; }

    // put
    public Tag m_128365_(String key, Tag tag) { return tags.put(key, tag); }
    // putInt
    public void m_128405_(String key, int v) { tags.put(key, new ValueTag(TAG_INT, v)); }
    // putLong
    public void m_128356_(String key, long v) { tags.put(key, new ValueTag(TAG_LONG, v)); }
    // putDouble
    public void m_128347_(String key, double v) { tags.put(key, new ValueTag(TAG_DOUBLE, v)); }
    // putBoolean (a byte 1 / 0)
    public void m_128379_(String key, boolean v) { tags.put(key, new ValueTag(TAG_BYTE, (byte) (v ? 1 : 0))); }
    // putString
    public void m_128359_(String key, String v) { tags.put(key, StringTag.m_129297_(v)); }
    // putIntArray
    public void m_128385_(String key, int[] v) { tags.put(key, new ValueTag(TAG_INT_ARRAY, v)); }
    // putLongArray
    public void m_128388_(String key, long[] v) { tags.put(key, new ValueTag(TAG_LONG_ARRAY, v)); }

    // putUUID (as an int array of 4, like Minecraft)
    public void m_128362_(String key, UUID id) {
        long hi = id.getMostSignificantBits(), lo = id.getLeastSignificantBits();
        m_128385_(key, new int[] {(int) (hi >> 32), (int) hi, (int) (lo >> 32), (int) lo});
    }

    // hasUUID
    public boolean m_128403_(String key) { return value(key) instanceof int[] a && a.length == 4; }

    // getUUID
    public UUID m_128342_(String key) {
        if (!(value(key) instanceof int[] a) || a.length != 4) throw new IllegalArgumentException("No UUID under " + key);
        return new UUID((long) a[0] << 32 | (a[1] & 0xFFFFFFFFL), (long) a[2] << 32 | (a[3] & 0xFFFFFFFFL));
    }

    // get
    public Tag m_128423_(String key) { return tags.get(key); }
    // getInt
    public int m_128451_(String key) { return number(key).intValue(); }
    // getLong
    public long m_128454_(String key) { return number(key).longValue(); }
    // getDouble
    public double m_128459_(String key) { return number(key).doubleValue(); }
    // getBoolean
    public boolean m_128471_(String key) { return number(key).byteValue() != 0; }

    // getString
    public String m_128461_(String key) { return tags.get(key) instanceof StringTag s ? s.m_7916_() : ""; }

    // getIntArray
    public int[] m_128465_(String key) { return value(key) instanceof int[] a ? a : new int[0]; }

    // getLongArray
    public long[] m_128467_(String key) { return value(key) instanceof long[] a ? a : new long[0]; }

    // getCompound
    public CompoundTag m_128469_(String key) { return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag(); }

    // getList: the list under key if its elements have that type id (or it is empty), else a new empty list
    public ListTag m_128437_(String key, int type) {
        if (tags.get(key) instanceof ListTag l && (l.isEmpty() || l.elementType() == type)) return l;
        return new ListTag();
    }

    // contains
    public boolean m_128441_(String key) { return tags.containsKey(key); }
    // isEmpty
    public boolean m_128456_() { return tags.isEmpty(); }
    // remove
    public void m_128473_(String key) { tags.remove(key); }

    @Override public byte typeId() { return TAG_COMPOUND; }

    @Override
    public String m_7916_() { return toString(); }

    @Override
    public CompoundTag m_6426_() {
        CompoundTag copy = new CompoundTag();
        tags.forEach((k, v) -> copy.tags.put(k, v.m_6426_()));
        return copy;
    }

    @Override
    public boolean equals(Object o) { return o instanceof CompoundTag c && c.tags.equals(tags); }

    @Override
    public int hashCode() { return tags.hashCode(); }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("{");
        tags.forEach((k, v) -> sb.append(sb.length() > 1 ? "," : "").append(k).append(':').append(v));
        return sb.append('}').toString();
    }
}
