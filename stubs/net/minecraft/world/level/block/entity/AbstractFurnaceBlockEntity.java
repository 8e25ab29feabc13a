// Stand-in for Minecraft's AbstractFurnaceBlockEntity: only what the canjuanzhi mod calls.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

// A furnace: slot 0 input, 1 fuel, 2 result.
public class AbstractFurnaceBlockEntity extends BaseContainerBlockEntity {
    public AbstractFurnaceBlockEntity(BlockPos pos, BlockState state) {
        super(pos, state, 3);
    }
}
