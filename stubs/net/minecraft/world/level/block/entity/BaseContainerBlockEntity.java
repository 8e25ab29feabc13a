// Stand-in for Minecraft's BaseContainerBlockEntity: only what the canjuanzhi mod calls.
package net.minecraft.world.level.block.entity;

import java.util.Arrays;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

// A block entity holding item slots.
public class BaseContainerBlockEntity extends BlockEntity {
    private final ItemStack[] items;

    public BaseContainerBlockEntity(BlockPos pos, BlockState state, int size) {
        super(pos, state);
        items = new ItemStack[size];
        Arrays.fill(items, ItemStack.f_41583_);
    }

    public int m_6643_() { return items.length; }               // getContainerSize
    public ItemStack m_8020_(int slot) { return items[slot]; }  // getItem
    public void m_6836_(int slot, ItemStack stack) { items[slot] = stack; } // setItem

    // removeItem: takes up to count from the slot
    public ItemStack m_7407_(int slot, int count) {
        if (items[slot].m_41619_() || count <= 0) return ItemStack.f_41583_;
        ItemStack taken = items[slot].m_41620_(count);
        if (items[slot].m_41619_()) items[slot] = ItemStack.f_41583_;
        return taken;
    }
}
