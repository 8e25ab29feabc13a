// Stand-in for Minecraft's Level: only what the canjuanzhi mod calls.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;

// One dimension: flat ground (grass on dirt on stone below y = 64, air above), blocks the world changed kept
// in a map, block entities, entities, time and weather.
public class Level {
    public static final ResourceKey<Level> f_46428_ = key("overworld");   // OVERWORLD
    public static final ResourceKey<Level> f_46429_ = key("the_nether");  // NETHER
    public static final ResourceKey<Level> f_46430_ = key("the_end");     // END
    public static final int MIN_Y = -64, MAX_Y = 320;

    public final RandomSource f_46441_ = RandomSource.m_216327_();     // random
    private final ResourceKey<Level> dimension;
    private final Map<BlockPos, BlockState> changed = new HashMap<>();
    private int highestChanged = MIN_Y;
    private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    @Nullable private DamageSources damageSources;
    protected long gameTime, dayTime;
    protected boolean raining, thundering;
    protected int weatherTicks;                                          // ticks the rain has left

    protected Level(ResourceKey<Level> dimension) { this.dimension = dimension; }

    private static ResourceKey<Level> key(String path) {
        return ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("minecraft", path));
    }

    public ResourceKey<Level> m_46472_() { return dimension; }           // dimension
    public boolean m_5776_() { return false; }                            // isClientSide
    public RegistryAccess m_9598_() { return RegistryAccess.INSTANCE; }   // registryAccess
    public DamageSources m_269111_() {                                    // damageSources
        if (damageSources == null) damageSources = new DamageSources();
        return damageSources;
    }

    // the nether and the end have no sky, fixed time and no weather
    private boolean hasSky() { return !dimension.equals(f_46429_) && !dimension.equals(f_46430_); }

    // ---- time and weather ----
    public long m_46467_() { return gameTime; }                           // getGameTime
    public boolean m_46471_() { return raining; }                         // isRaining
    public boolean m_46470_() { return thundering; }                      // isThundering
    public boolean m_46461_() { return hasSky() && skyDarken() < 4; }     // isDay

    // how much the sky darkens the light: 11 at night, more in rain and storm
    private int skyDarken() {
        long t = dayTime % 24000;
        int dark = t < 12000 ? 0 : 11;
        if (raining) dark += 3;
        if (thundering) dark += 2;
        return Math.min(11, dark);
    }

    public boolean m_46758_(BlockPos pos) {                               // isRainingAt
        return raining && hasSky() && m_45527_(pos)
                && top(pos.m_123341_(), pos.m_123343_(), Heightmap.Types.MOTION_BLOCKING_NO_LEAVES) <= pos.m_123342_();
    }

    public boolean m_45527_(BlockPos pos) {                               // canSeeSky
        return pos.m_123342_() >= top(pos.m_123341_(), pos.m_123343_(), null);
    }

    // getMaxLocalRawBrightness: open sky light (less at night) or the light of a nearby block, whichever is more
    public int m_46803_(BlockPos pos) {
        int sky = hasSky() && m_45527_(pos) ? 15 - skyDarken() : 0;
        int block = m_8055_(pos).lightEmission();
        for (Map.Entry<BlockPos, BlockState> e : changed.entrySet()) {
            BlockPos p = e.getKey();
            int dist = Math.abs(p.m_123341_() - pos.m_123341_()) + Math.abs(p.m_123342_() - pos.m_123342_())
                    + Math.abs(p.m_123343_() - pos.m_123343_());
            block = Math.max(block, e.getValue().lightEmission() - dist);
        }
        return Math.max(sky, block);
    }

    // ---- blocks ----
    public boolean m_46805_(BlockPos pos) {                               // isLoaded
        return pos.m_123342_() >= MIN_Y && pos.m_123342_() < MAX_Y;
    }

    private static BlockState ground(int y) {
        if (y >= 64 || y < MIN_Y) return Blocks.f_50016_.m_49966_();
        if (y == 63) return Blocks.f_50440_.m_49966_();
        return (y >= 60 ? Blocks.f_50493_ : Blocks.f_50069_).m_49966_();
    }

    public BlockState m_8055_(BlockPos pos) {                             // getBlockState
        BlockState state = changed.get(pos);
        return state != null ? state : ground(pos.m_123342_());
    }

    public FluidState m_6425_(BlockPos pos) { return m_8055_(pos).fluidState(); } // getFluidState
    public boolean m_46859_(BlockPos pos) { return m_8055_(pos).m_60795_(); }      // isEmptyBlock

    // setBlock: the flags (client sync, neighbour updates) mean nothing here; block entities follow the block
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        if (!m_46805_(pos)) return false;
        BlockState old = m_8055_(pos);
        if (old == state) return false;
        BlockPos at = pos.m_7949_();
        if (state == ground(at.m_123342_())) changed.remove(at);
        else {
            changed.put(at, state);
            highestChanged = Math.max(highestChanged, at.m_123342_());
        }
        if (!old.m_60713_(state.m_60734_())) {
            blockEntities.remove(at);
            BlockEntity be = state.m_60734_().newBlockEntity(at, state);
            if (be != null) {
                be.setLevel(this);
                blockEntities.put(at, be);
            }
        }
        return true;
    }

    public boolean m_46597_(BlockPos pos, BlockState state) { return m_7731_(pos, state, 3); } // setBlockAndUpdate
    public boolean m_7471_(BlockPos pos, boolean moving) {                // removeBlock
        return m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
    }
    public void m_7260_(BlockPos pos, BlockState old, BlockState now, int flags) {} // sendBlockUpdated: no clients

    @Nullable public BlockEntity m_7702_(BlockPos pos) { return blockEntities.get(pos); } // getBlockEntity
    public Map<BlockPos, BlockEntity> blockEntities() { return Collections.unmodifiableMap(blockEntities); }

    // the first y above the column's top block (any block when type is null)
    private int top(int x, int z, @Nullable Heightmap.Types type) {
        for (int y = Math.max(highestChanged, 63); y >= MIN_Y; y--) {
            BlockState state = m_8055_(new BlockPos(x, y, z));
            boolean counts = type == null ? !state.m_60795_()
                    : !state.m_60812_(this, null).m_83281_() || !state.fluidState().m_76178_();
            if (counts) return y + 1;
        }
        return MIN_Y;
    }

    public BlockPos m_5452_(Heightmap.Types type, BlockPos pos) {          // getHeightmapPos
        return new BlockPos(pos.m_123341_(), top(pos.m_123341_(), pos.m_123343_(), type), pos.m_123343_());
    }

    // noCollision: no block with a collision shape inside the box (entities do not block)
    public boolean m_45756_(@Nullable Entity entity, AABB box) {
        for (int x = (int) Math.floor(box.f_82288_); x < Math.ceil(box.f_82291_); x++)
            for (int y = (int) Math.floor(box.f_82289_); y < Math.ceil(box.f_82292_); y++)
                for (int z = (int) Math.floor(box.f_82290_); z < Math.ceil(box.f_82293_); z++) {
                    BlockPos p = new BlockPos(x, y, z);
                    if (!m_8055_(p).m_60812_(this, p).m_83281_()) return false;
                }
        return true;
    }

    // ---- entities ----
    public List<Entity> entityList() { return Collections.unmodifiableList(entities); }

    // addFreshEntity: posts EntityJoinLevelEvent; cancelled, or an entity with that UUID already here, stays out
    public boolean m_7967_(Entity entity) {
        if (entity.m_213877_()) return false;
        for (Entity e : entities) if (e.m_20148_().equals(entity.m_20148_())) return false;
        if (MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this))) return false;
        entity.setLevel(this);
        entities.add(entity);
        return true;
    }

    public void removeEntity(Entity entity) { entities.remove(entity); }

    // getEntitiesOfClass: the entities of that class whose box meets the area
    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB area, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : entities) {
            if (!type.isInstance(e) || !e.m_20191_().m_82381_(area)) continue;
            T t = type.cast(e);
            if (filter.test(t)) out.add(t);
        }
        return out;
    }
    // getEntities: every entity but one whose box meets the area
    public List<Entity> m_45933_(@Nullable Entity except, AABB area) {
        return m_6443_(Entity.class, area, e -> e != except);
    }
    public <T extends Entity> List<T> m_45976_(Class<T> type, AABB area) { return m_6443_(type, area, e -> true); }

    // playSound: the stand-in has no listeners
    public void m_5594_(@Nullable Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {}

    @Override public String toString() { return "Level[" + dimension.m_135782_() + "]"; }
}
