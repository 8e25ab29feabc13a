/*
 * A block type with no behaviour of its own; the lake_water block's traits all come from the
 * Properties that ModBlocks passes in.
 */
package cn.cytavel.common;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * 「水面」方块，无额外行为。
 */
public class LakeWaterBlock extends Block {

    public LakeWaterBlock(BlockBehaviour.Properties props) {
        super(props);
    }
}
