/*
 * Holds the deferred block register for the canjuanzhi namespace and its single entry. register
 * must be called with the mod event bus so that the entry is actually created. LAKE_WATER's
 * supplier is run only then, which is why it is wrapped in a lambda.
 */
package cn.cytavel.common;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/** 本 mod 方块注册 */
public class ModBlocks {

    /**
     * Entries added here are only recorded until the register is attached to the bus.
     */
    public static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(ForgeRegistries.BLOCKS, "canjuanzhi");

    /** 「水面」方块：不可破坏，光照 5。 */
    public static final RegistryObject<Block> LAKE_WATER = BLOCKS.register("lake_water",
            () -> new LakeWaterBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283927_)
                    .m_60913_(-1.0F, 3_600_000.0F)
                    .m_60953_(s -> 5)
                    .m_60955_()
                    .m_222994_()));

    /**
     * Must run once during mod construction; without it, LAKE_WATER never resolves.
     */
    public static void register(IEventBus bus) {
        BLOCKS.register(bus);
    }
}
