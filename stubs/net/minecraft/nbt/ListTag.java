// Stand-in for Minecraft's ListTag: only what the canjuanzhi mod calls.
package net.minecraft.nbt;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

// A list of tags that all have the same type.
public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list = new ArrayList<>();
    private byte elementType;

    // Element type (0 while empty); getList compares it with the type asked for.
    byte elementType() { return list.isEmpty() ? 0 : elementType; }

    @Override public Tag get(int i) { return list.get(i); }
    @Override public int size() { return list.size(); }
    @Override public Tag remove(int i) { return list.remove(i); }

    @Override
    public void add(int i, Tag tag) {
        check(tag);
        list.add(i, tag);
    }

    @Override
    public Tag set(int i, Tag tag) {
        check(tag);
        return list.set(i, tag);
    }

    private void check(Tag tag) {
        if (!list.isEmpty() && tag.typeId() != elementType)
            throw new UnsupportedOperationException("Trying to add tag of type " + tag.typeId() + " to list of " + elementType);
        elementType = tag.typeId();
    }

    // getCompound: the element at i, or an empty compound when it is none
    public CompoundTag m_128728_(int i) {
        return i >= 0 && i < list.size() && list.get(i) instanceof CompoundTag c ? c : new CompoundTag();
    }

    // getString: the string at i, or "" when it is none
    public String m_128778_(int i) {
        return i >= 0 && i < list.size() && list.get(i) instanceof StringTag s ? s.m_7916_() : "";
    }

    @Override public byte typeId() { return TAG_LIST; }

    @Override
    public String m_7916_() { return toString(); }

    @Override
    public ListTag m_6426_() {
        ListTag copy = new ListTag();
        for (Tag t : list) copy.add(t.m_6426_());
        return copy;
    }

    @Override
    public String toString() { return list.toString(); }
}
