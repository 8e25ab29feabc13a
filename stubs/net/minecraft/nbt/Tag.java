// Stand-in for Minecraft's NBT Tag: only what the canjuanzhi mod calls.
package net.minecraft.nbt;

public interface Tag {
    // Type ids as in Minecraft (the mod passes 8 = string, 10 = compound to getList).
    byte TAG_BYTE = 1, TAG_INT = 3, TAG_LONG = 4, TAG_DOUBLE = 6, TAG_STRING = 8, TAG_LIST = 9,
         TAG_COMPOUND = 10, TAG_INT_ARRAY = 11, TAG_LONG_ARRAY = 12;

    byte typeId();

    // getAsString
    String m_7916_();

    // copy (deep)
    Tag m_6426_();
}
