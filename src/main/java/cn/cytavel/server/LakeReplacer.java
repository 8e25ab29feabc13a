/*
 * Turns a disc of blocks below a point into the mod's lake-water block and records each replaced
 * block so the terrain can be put back. build appends position and original state-id pairs to
 * Data, a per-level SavedData holding two parallel lists, and returns the positions it recorded.
 * restore puts back only those positions, restoreAll puts back every recorded one, and
 * onServerStarted calls restoreAll for any level that still has records. Entries are appended and
 * removed from both lists together at the same index.
 */
package cn.cytavel.server;

import cn.cytavel.common.ModBlocks;

import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import org.slf4j.Logger;

/**
 * 化·湖：在指定范围内把方块替换为湖水，原状态存入 SavedData，可统一还原（@see restoreAll）。
 */
public class LakeReplacer {
    private static final Logger LOGGER = LogUtils.getLogger();

    /** 同步客户端，不做邻块形状更新，不产生掉落 */
    public static final int FLAGS = 50;

    /** 不被化湖替换的方块 */
    public static final TagKey<Block> PROTECTED = TagKey.m_203882_(Registries.f_256747_,
            new ResourceLocation("canjuanzhi", "lake_protected"));

    /**
     * 化·湖：以 center 为圆心、radius 为半径，自 center 下一格起向下 3 层替换为湖水，原状态入表。
     * 未加载区块、已是湖水、方块实体、受保护方块均跳过。返回这一次入表的位置（@see restore）。
     */
    public static List<Long> build(ServerLevel level, BlockPos center, int radius) {
        // One record per level, shared by every lake built in it.
        Data data = Data.get(level);
        List<Long> mine = new ArrayList<>();
        int depth = 3;
        // 自 center 下一格起向下 depth 层
        int topY = center.m_123342_() - 1;
        int changed = 0;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                // Squared-distance circle test: radius 2 keeps (2,0) since 4 ≤ 4 but drops (2,1)
                // since 5 > 4. Radius 0 keeps only the center column; a negative radius runs no
                // loop at all.
                if (dx * dx + dz * dz > radius * radius) {
                    continue;
                }
                // With topY = y − 1 and depth 3, the layers are y − 1, y − 2 and y − 3.
                for (int dy = 0; dy < depth; dy++) {
                    pos.m_122178_(center.m_123341_() + dx, topY - dy, center.m_123343_() + dz);
                    // Skipped positions are neither changed nor recorded, so neither restore
                    // method writes to them.
                    if (!level.m_46805_(pos)) {
                        continue;
                    }
                    BlockState orig = level.m_8055_(pos);
                    if (orig.m_60713_(ModBlocks.LAKE_WATER.get())) {
                        continue; // 已是湖水，跳过免重复入表
                    }
                    if (level.m_7702_(pos) != null) {
                        continue; // 不拆方块实体
                    }
                    if (orig.m_204336_(PROTECTED)) {
                        continue; // 受保护方块不化
                    }
                    // Recorded before the replacement, so the stored state is the block that was
                    // there.
                    data.record(pos.m_7949_(), orig);
                    // mine uses the same packed long form as Data.poses, so restore can match
                    // entries by value.
                    mine.add(pos.m_121878_());
                    level.m_7731_(pos, ModBlocks.LAKE_WATER.get().m_49966_(), FLAGS);
                    changed++;
                }
            }
        }
        // Marked once after the whole loop rather than once per block.
        data.m_77762_();
        LOGGER.info("cytavel: 化湖 center={} radius={} 替换={} 格", center, radius, changed);
        return mine;
    }

    /** 还原所有已记录的方块并清空记录；未入表不碰。同一位置记过两次时从后往前写，最早的原状态留下。 */
    public static void restoreAll(ServerLevel level) {
        Data data = Data.get(level);
        // Counted before the lists are cleared, and used only for the log line.
        int restored = data.poses.size();
        for (int i = data.poses.size() - 1; i >= 0; i--) {
            BlockState st = Block.m_49803_(data.states.get(i));
            level.m_7731_(BlockPos.m_122022_(data.poses.get(i)), st, 18);
        }
        data.poses.clear();
        data.states.clear();
        data.m_77762_();
        if (restored > 0) {
            LOGGER.info("cytavel: 地形还原 {} 格", restored);
        }
    }

    /** 只还原 mine 里的位置（一次化湖所入的表）并把它们移出记录；别的湖不碰。 */
    public static void restore(ServerLevel level, List<Long> mine) {
        Data data = Data.get(level);
        // A set gives quick membership checks for each recorded entry scanned below.
        Set<Long> own = new HashSet<>(mine);
        // Going backwards keeps lower indices valid while removing, and for a position recorded
        // twice the earliest original state is written last.
        for (int i = data.poses.size() - 1; i >= 0; i--) {
            if (!own.contains(data.poses.get(i))) continue;
            level.m_7731_(BlockPos.m_122022_(data.poses.get(i)), Block.m_49803_(data.states.get(i)), 18);
            data.poses.remove(i);
            data.states.remove(i);
        }
        data.m_77762_();
    }

    /** 服务器启动时还原上次遗留的化湖方块。 */
    @SubscribeEvent
    public static void onServerStarted(ServerStartedEvent event) {
        for (ServerLevel level : event.getServer().m_129785_()) {
            // Levels with no records are left untouched.
            if (!Data.get(level).poses.isEmpty()) {
                restoreAll(level);
            }
        }
    }

    /** 化湖记录（按维度存档）：方块位置与原状态 ID。 */
    public static class Data extends SavedData {
        /**
         * poses holds packed block positions and states the matching block-state ids; entry i of
         * each list belongs together.
         */
        public final List<Long> poses = new ArrayList<>();
        public final List<Integer> states = new ArrayList<>();

        public void record(BlockPos pos, BlockState st) {
            poses.add(pos.m_121878_());
            states.add(Block.m_49956_(st));
        }

        public static Data get(ServerLevel lvl) {
            // Loads the data saved under the name cytavel_lake, or creates an empty one.
            return lvl.m_8895_().m_164861_(Data::load, Data::new, "cytavel_lake");
        }

        /**
         * Rebuilds both lists from the arrays that m_7176_ writes under poses and states.
         */
        public static Data load(CompoundTag tag) {
            Data data = new Data();
            for (long l : tag.m_128467_("poses")) {
                data.poses.add(l);
            }
            for (int i : tag.m_128465_("states")) {
                data.states.add(i);
            }
            return data;
        }

        @Override
        public CompoundTag m_7176_(CompoundTag tag) {
            tag.m_128388_("poses", poses.stream().mapToLong(Long::longValue).toArray());
            tag.m_128385_("states", states.stream().mapToInt(Integer::intValue).toArray());
            return tag;
        }
    }
}
