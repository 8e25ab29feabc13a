// Stand-in for Minecraft's BlockState: only what the canjuanzhi mod calls.
package net.minecraft.world.level.block.state;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.VoxelShape;

// A block with its property values; one object per combination (Block.state interns them).
public class BlockState {
    private final Block block;
    private final Map<Property<?>, Comparable<?>> values;

    public BlockState(Block block, Map<Property<?>, Comparable<?>> values) {
        this.block = block;
        this.values = values;
    }

    public Map<Property<?>, Comparable<?>> values() { return values; }

    public Block m_60734_() { return block; }                  // getBlock
    public boolean m_60713_(Block b) { return block == b; }    // is(block)
    public boolean m_204336_(TagKey<Block> tag) { return BuiltInRegistries.BLOCK.isIn(tag, block); } // is(tag)
    public boolean m_60795_() { return block.isAir(); }        // isAir
    /**
     * All states of a block share one fluid state here, whereas in Minecraft a water block's fluid
     * follows its level property.
     */
    public FluidState fluidState() { return block.fluidState(); }
    public int lightEmission() { return block.lightEmission(this); }

    // isRedstoneConductor: a full solid block
    public boolean m_60804_(Level level, BlockPos pos) { return block.hasCollision() && block.canOcclude(); }
    // getCollisionShape
    public VoxelShape m_60812_(Level level, BlockPos pos) { return block.hasCollision() ? VoxelShape.BLOCK : VoxelShape.EMPTY; }

    public boolean m_60823_() { return block.isRandomlyTicking(); } // isRandomlyTicking
    public void m_222972_(ServerLevel level, BlockPos pos, RandomSource random) { // randomTick
        block.randomTick(this, level, pos, random);
    }

    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> T m_61143_(Property<T> property) { // getValue
        if (!values.containsKey(property)) throw new IllegalArgumentException(block + " has no property " + property);
        return (T) values.get(property);
    }

    public <T extends Comparable<T>> BlockState m_61124_(Property<T> property, T value) { // setValue
        if (!values.containsKey(property)) throw new IllegalArgumentException(block + " has no property " + property);
        if (!property.accepts(value)) throw new IllegalArgumentException(property + " cannot be " + value);
        Map<Property<?>, Comparable<?>> next = new LinkedHashMap<>(values);
        next.put(property, value);
        return block.state(next);
    }

    @Override public String toString() { return values.isEmpty() ? block.toString() : block + "" + values; }
}
