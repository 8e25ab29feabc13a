// Stand-in for Minecraft's StringTag: only what the canjuanzhi mod calls.
package net.minecraft.nbt;

public class StringTag implements Tag {
    private final String data;

    private StringTag(String data) { this.data = data; }

    // valueOf
    public static StringTag m_129297_(String data) { return new StringTag(data); }

    @Override public byte typeId() { return TAG_STRING; }
    @Override public String m_7916_() { return data; }
    @Override public StringTag m_6426_() { return this; }

    @Override
    public boolean equals(Object o) { return o instanceof StringTag s && s.data.equals(data); }

    @Override
    public int hashCode() { return data.hashCode(); }

    /**
     * Always uses double quotes, where Minecraft picks single quotes when the first quote in the
     * text is a double one.
     */
    @Override
    public String toString() { return '"' + data.replace("\\", "\\\\").replace("\"", "\\\"") + '"'; }
}
