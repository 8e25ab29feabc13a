// Stand-in for Minecraft's Blocks: only what the canjuanzhi mod calls.
package net.minecraft.world.level.block;

import java.util.function.BiFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;
import net.minecraftforge.registries.ForgeRegistries;

// The vanilla blocks the mod names, plus the few the stand-in's ground and host use.
public class Blocks {
    public static final Block f_50016_ = register("air", new Block(Properties.m_284310_().air()));
    public static final Block f_50069_ = register("stone", new Block(Properties.m_284310_()));
    public static final Block f_50493_ = register("dirt", new Block(Properties.m_284310_()));
    public static final Block f_50440_ = register("grass_block", new Block(Properties.m_284310_()));
    public static final Block f_50546_ = register("coarse_dirt", new Block(Properties.m_284310_()));
    public static final Block f_50599_ = register("podzol", new Block(Properties.m_284310_()));
    public static final Block f_49990_ = register("water", fluid(new Block(Properties.m_284310_().noCollision())));
    public static final Block f_50083_ = register("fire", new Block(Properties.m_284310_().noCollision().m_60953_(s -> 15)));
    public static final Block f_50450_ = register("magma_block", new Block(Properties.m_284310_().m_60953_(s -> 3)));
    /**
     * Cactus gets a full-block collision shape here, while Minecraft's cactus box is slightly
     * narrower than a block.
     */
    public static final Block f_50128_ = register("cactus", new Block(Properties.m_284310_().m_60955_()));
    /**
     * The light is fixed at 15 and the block has no lit property, unlike Minecraft, where a
     * campfire gives 15 only while lit and 0 when put out.
     */
    public static final Block f_50683_ = register("campfire", new Block(Properties.m_284310_().m_60955_().m_60953_(s -> 15)));
    public static final Block f_50684_ = register("soul_campfire", new Block(Properties.m_284310_().m_60955_().m_60953_(s -> 10)));
    public static final Block f_50685_ = register("sweet_berry_bush", new Block(Properties.m_284310_().noCollision()));
    public static final Block f_152499_ = register("powder_snow", new Block(Properties.m_284310_().noCollision()));
    public static final Block f_50033_ = register("cobweb", new Block(Properties.m_284310_().noCollision()));
    public static final Block f_50034_ = register("grass", new Block(Properties.m_284310_().noCollision()));
    public static final Block f_50035_ = register("fern", new Block(Properties.m_284310_().noCollision()));
    public static final Block f_50111_ = register("dandelion", new Block(Properties.m_284310_().noCollision()));
    public static final Block f_50112_ = register("poppy", new Block(Properties.m_284310_().noCollision()));
    public static final Block f_50072_ = register("cornflower", new Block(Properties.m_284310_().noCollision()));
    public static final Block f_50092_ = register("wheat", new Block(Properties.m_284310_().noCollision()));
    public static final Block f_152480_ = register("light", new LightBlock(Properties.m_284310_().noCollision()));
    // frosted ice melts back into water on a random tick
    public static final Block f_50449_ = register("frosted_ice", new Block(Properties.m_284310_().m_60955_().randomTicks()) {
        // One random tick turns the ice straight into water, while Minecraft's frosted ice ages
        // step by step and melts only in enough light or with few frosted neighbours.
        @Override public void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
            level.m_46597_(pos, f_49990_.m_49966_());
        }
    });
    // for the host: a loot chest with its block entity
    public static final Block f_50087_ = register("chest", withEntity(new Block(Properties.m_284310_().m_60955_()),
            (pos, state) -> new RandomizableContainerBlockEntity(pos, state, 27)));

    private static Block register(String path, Block block) {
        ForgeRegistries.BLOCKS.register(new ResourceLocation("minecraft", path), block);
        return block;
    }

    private static Block fluid(Block block) {
        block.fluid = Fluids.WATER.defaultState();
        return block;
    }

    private static Block withEntity(Block block, BiFunction<BlockPos, BlockState, BlockEntity> factory) {
        block.blockEntity = factory;
        return block;
    }
}
