// Stand-in for Minecraft's ItemStack: only what the canjuanzhi mod calls.
package net.minecraft.world.item;

import java.util.Objects;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.ItemLike;

// An item, a count, an optional NBT tag and an optional custom name.
public final class ItemStack {
    // EMPTY
    public static final ItemStack f_41583_ = new ItemStack((ItemLike) null, 0);

    @Nullable private final Item item;
    private int count;
    @Nullable private CompoundTag tag;
    @Nullable private Component hoverName;

    public ItemStack(ItemLike item) { this(item, 1); }

    public ItemStack(@Nullable ItemLike item, int count) {
        this.item = item == null ? null : item.m_5456_();
        this.count = count;
    }

    // isEmpty
    public boolean m_41619_() { return item == null || item == Items.f_41852_ || count <= 0; }

    // getItem (air when empty)
    public Item m_41720_() { return m_41619_() ? Items.f_41852_ : item; }

    // getCount
    public int m_41613_() { return m_41619_() ? 0 : count; }

    // setCount
    public void m_41764_(int count) { this.count = count; }

    // grow
    public void m_41769_(int n) { m_41764_(count + n); }

    // shrink
    public void m_41774_(int n) { m_41769_(-n); }

    // split: takes up to n off this stack into a new one
    public ItemStack m_41620_(int n) {
        int taken = Math.min(n, m_41613_());
        ItemStack part = m_41777_();
        part.m_41764_(taken);
        m_41774_(taken);
        return part;
    }

    // getMaxStackSize
    public int m_41741_() { return m_41720_().maxStackSize(); }

    // getRarity
    public Rarity m_41791_() { return m_41720_().rarity(); }

    // isEnchanted: the tag holds a non-empty "Enchantments" list
    public boolean m_41793_() {
        return tag != null && !tag.m_128437_("Enchantments", Tag.TAG_COMPOUND).isEmpty();
    }

    // getTag (null when the stack has none)
    @Nullable
    public CompoundTag m_41783_() { return tag; }

    // getOrCreateTag
    public CompoundTag m_41784_() {
        if (tag == null) tag = new CompoundTag();
        return tag;
    }

    // setHoverName
    public ItemStack m_41714_(@Nullable Component name) {
        this.hoverName = name;
        return this;
    }

    // getHoverName: the custom name, else the item's name

    // copy
    public ItemStack m_41777_() {
        if (m_41619_()) return f_41583_;
        ItemStack copy = new ItemStack(item, count);
        if (tag != null) copy.tag = tag.m_6426_();
        copy.hoverName = hoverName;
        return copy;
    }

    // isSameItemSameTags
    public static boolean m_150942_(ItemStack a, ItemStack b) {
        return a.m_41720_() == b.m_41720_() && Objects.equals(a.tag, b.tag) && Objects.equals(a.hoverName, b.hoverName);
    }

    @Override
    public String toString() {
        return m_41613_() + " " + m_41720_() + (tag != null ? " " + tag : "") + (hoverName != null ? " \"" + hoverName.getString() + "\"" : "");
    }
}
