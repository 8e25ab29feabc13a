// Stand-in for Minecraft's FluidState: only what the canjuanzhi mod calls.
package net.minecraft.world.level.material;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class FluidState {
    private final Fluid type;

    FluidState(Fluid type) { this.type = type; }

    public boolean m_76178_() { return type == Fluids.EMPTY; } // isEmpty
    public boolean m_205070_(TagKey<Fluid> tag) { return BuiltInRegistries.FLUID.isIn(tag, type); } // is(tag)
    // getFlow: the stand-in's fluids are all still source blocks
    public Vec3 m_76179_(Level level, BlockPos pos) { return Vec3.f_82478_; }
}
