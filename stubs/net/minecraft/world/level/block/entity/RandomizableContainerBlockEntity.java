// Stand-in for Minecraft's RandomizableContainerBlockEntity: only what the canjuanzhi mod calls.
package net.minecraft.world.level.block.entity;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;

// A container that may name a loot table (a dungeon chest); the host fills its slots.
public class RandomizableContainerBlockEntity extends BaseContainerBlockEntity {
    @Nullable private ResourceLocation lootTable;

    public RandomizableContainerBlockEntity(BlockPos pos, BlockState state, int size) {
        super(pos, state, size);
    }

    public void setLootTable(@Nullable ResourceLocation lootTable) { this.lootTable = lootTable; }

    @Override public CompoundTag m_187482_() {
        CompoundTag tag = super.m_187482_();
        if (lootTable != null) tag.m_128359_("LootTable", lootTable.toString());
        return tag;
    }
}
