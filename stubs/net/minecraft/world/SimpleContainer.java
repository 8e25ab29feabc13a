// Stand-in for Minecraft's SimpleContainer: only what the canjuanzhi mod calls.
package net.minecraft.world;

import net.minecraft.world.item.ItemStack;

// A fixed row of item stacks (the mod wraps a furnace input in one to look up its smelting recipe).
public class SimpleContainer {
    private final ItemStack[] items;

    public SimpleContainer(ItemStack... items) { this.items = items.clone(); }

    // getItem
    public ItemStack m_8020_(int slot) { return slot >= 0 && slot < items.length ? items[slot] : ItemStack.f_41583_; }
}
