// Stand-in for Minecraft's Block: only what the canjuanzhi mod calls.
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;

public class Block extends BlockBehaviour implements net.minecraft.world.level.ItemLike {
    // numeric state ids, handed out on first use (states are interned per block)
    private static final List<BlockState> BY_ID = new ArrayList<>();
    private static final Map<BlockState, Integer> IDS = new IdentityHashMap<>();

    private final Map<Map<Property<?>, Comparable<?>>, BlockState> states = new HashMap<>();
    private BlockState defaultState;
    FluidState fluid = Fluids.EMPTY.defaultState();            // water and lava blocks hold their fluid
    @Nullable BiFunction<BlockPos, BlockState, BlockEntity> blockEntity; // blocks that carry a block entity

    public Block(BlockBehaviour.Properties properties) {
        super(properties);
        defaultState = state(Map.of());
    }

    public BlockState m_49966_() { return defaultState; }      // defaultBlockState

    // asItem (ItemLike): the stand-in registers no block items, so a block's item is air
    @Override public net.minecraft.world.item.Item m_5456_() { return net.minecraft.world.item.Items.f_41852_; }

    public static synchronized int m_49956_(BlockState state) { // getId
        return IDS.computeIfAbsent(state, s -> { BY_ID.add(s); return BY_ID.size() - 1; });
    }
    public static synchronized BlockState m_49803_(Integer id) { // stateById
        return id >= 0 && id < BY_ID.size() ? BY_ID.get(id) : Blocks.f_50016_.m_49966_();
    }

    // a property this block's states carry, with its default value
    protected <T extends Comparable<T>> void addProperty(Property<T> property, T defaultValue) {
        Map<Property<?>, Comparable<?>> values = new LinkedHashMap<>(defaultState.values());
        values.put(property, defaultValue);
        defaultState = state(values);
    }

    // the one state object with these values
    public BlockState state(Map<Property<?>, Comparable<?>> values) {
        return states.computeIfAbsent(Map.copyOf(values), v -> new BlockState(this, v));
    }

    // ---- behaviour the states ask for ----
    public boolean isAir() { return properties.isAir(); }
    public boolean hasCollision() { return properties.hasCollision(); }
    public boolean canOcclude() { return properties.canOcclude(); }
    public boolean isRandomlyTicking() { return properties.isRandomlyTicking(); }
    public int lightEmission(BlockState state) { return properties.lightEmission(state); }
    public FluidState fluidState() { return fluid; }
    @Nullable public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return blockEntity == null ? null : blockEntity.apply(pos, state);
    }
    public void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {}

    @Override public String toString() { return "Block{" + BuiltInRegistries.BLOCK.getKey(this) + "}"; }
}
