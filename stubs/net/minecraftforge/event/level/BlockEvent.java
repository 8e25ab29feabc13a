// Stand-in for Forge's BlockEvent: only what the canjuanzhi mod calls.
package net.minecraftforge.event.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class BlockEvent extends net.minecraftforge.eventbus.api.Event {
    private final Level level;
    private final BlockPos pos;

    // (state: the mod does not read it)
    public BlockEvent(Level level, BlockPos pos, BlockState state) {
        this.level = level;
        this.pos = pos;
    }

    public Level getLevel() { return level; }
    public BlockPos getPos() { return pos; }

    public static class CropGrowEvent extends BlockEvent {
        public CropGrowEvent(Level level, BlockPos pos, BlockState state) { super(level, pos, state); }

        // Before a crop grows: Result.DENY keeps it from growing.
        public static class Pre extends CropGrowEvent {
            public Pre(Level level, BlockPos pos, BlockState state) { super(level, pos, state); }
        }
    }
}
