// Stand-in for Minecraft's BlockEntity: only what the canjuanzhi mod calls.
package net.minecraft.world.level.block.entity;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class BlockEntity {
    private final BlockPos pos;
    private BlockState state;
    @Nullable private Level level;

    public BlockEntity(BlockPos pos, BlockState state) {
        this.pos = pos.m_7949_();
        this.state = state;
    }

    public void setLevel(Level level) { this.level = level; }

    public BlockPos m_58899_() { return pos; }                  // getBlockPos
    public BlockState m_58900_() {                              // getBlockState: what the level holds there now
        if (level != null) state = level.m_8055_(pos);
        return state;
    }
    public void m_6596_() {}                                    // setChanged: nothing is written to disk
    public CompoundTag m_187482_() { return new CompoundTag(); } // saveWithoutMetadata
}
