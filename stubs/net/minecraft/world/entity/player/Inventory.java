// Stand-in for Minecraft's Inventory: only what the canjuanzhi mod calls.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.world.item.ItemStack;

public class Inventory {
    public final Player player;
    public final List<ItemStack> items = new ArrayList<>(Collections.nCopies(36, ItemStack.f_41583_)); // 0-8: hotbar
    public final List<ItemStack> armor = new ArrayList<>(Collections.nCopies(4, ItemStack.f_41583_));
    public final List<ItemStack> offhand = new ArrayList<>(Collections.nCopies(1, ItemStack.f_41583_));
    public int selected;  // hotbar slot in the main hand

    public Inventory(Player player) { this.player = player; }

    public ItemStack getSelected() { return items.get(selected); }

    // add: fills matching stacks, then empty slots; the stack shrinks by what went in. True when all of it did.
    public boolean m_36054_(ItemStack stack) {
        if (stack.m_41619_()) return false;
        for (ItemStack slot : items) {
            if (stack.m_41619_()) break;
            if (slot.m_41619_() || !ItemStack.m_150942_(slot, stack)) continue;
            int room = Math.min(stack.m_41613_(), slot.m_41741_() - slot.m_41613_());
            if (room <= 0) continue;
            slot.m_41769_(room);
            stack.m_41774_(room);
        }
        for (int i = 0; i < items.size() && !stack.m_41619_(); i++) {
            if (!items.get(i).m_41619_()) continue;
            int put = Math.min(stack.m_41613_(), stack.m_41741_());
            ItemStack part = stack.m_41777_();
            part.m_41774_(part.m_41613_() - put);
            items.set(i, part);
            stack.m_41774_(put);
        }
        return stack.m_41619_();
    }

    // the whole inventory moves to a new player (respawn, relog)
    public void replaceWith(Inventory other) {
        Collections.copy(items, other.items);
        Collections.copy(armor, other.armor);
        Collections.copy(offhand, other.offhand);
        selected = other.selected;
    }
}
