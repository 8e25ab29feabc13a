// Stand-in for Minecraft's LightBlock: only what the canjuanzhi mod calls.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

// An invisible block that gives off the light its LEVEL says.
public class LightBlock extends Block {
    public static final IntegerProperty f_153657_ = IntegerProperty.m_61631_("level", 0, 15); // LEVEL

    public LightBlock(BlockBehaviour.Properties properties) {
        super(properties.m_60953_(state -> state.m_61143_(f_153657_)));
        addProperty(f_153657_, 15);
    }
}
