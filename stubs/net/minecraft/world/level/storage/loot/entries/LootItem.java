// Stand-in for Minecraft's LootItem: only what the canjuanzhi mod calls.
package net.minecraft.world.level.storage.loot.entries;

import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;

// A pool entry: one item with a weight.
public class LootItem {
    private final Item item;
    private final int weight;

    private LootItem(Item item, int weight) {
        this.item = item;
        this.weight = weight;
    }

    // lootTableItem
    public static Builder m_79579_(ItemLike item) { return new Builder(item.m_5456_()); }

    public Item item() { return item; }

    public int weight() { return weight; }

    @Override
    public String toString() { return item + " weight " + weight; }

    public static class Builder {
        private final Item item;
        private int weight = 1;

        private Builder(Item item) { this.item = item; }

        // setWeight
        public Builder m_79707_(int weight) {
            this.weight = weight;
            return this;
        }

        public LootItem build() { return new LootItem(item, weight); }
    }
}
