/*
 * Server-to-client snapshot of rule rows plus a fusion summary and three counters. encode writes
 * the row count, each row's seven fields, then the four fusion strings and the active, maximum and
 * unlocked counts. The buffer constructor reads them in exactly that order, and the accessors
 * expose every field to the receiving side.
 */
package cn.cytavel.network;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class RuleListPacket {

    /**
     * @param id        规则 id
     * @param name      规则名
     * @param system    所属体系名
     * @param desc      规则效果/机制
     * @param unlocked  是否已解锁
     * @param active    当前是否已启用
     * @param hintKey   未生效原因提示的 lang key
     */
    public record Row(String id, String name, String system, String desc,
                      boolean unlocked, boolean active, String hintKey) {}

    /*
     * fusionStats    融合体的展示行
     * fusionName     融合体名字
     * fusionRecipe   配方名
     * fusionDesc     融合体机制描述
     * activeCount    当前已启用数
     * maxActive      启用上限
     * unlockedCount  已解锁数
     */
    private final List<Row> rows;
    /**
     * The constructor takes fusionName, fusionRecipe and fusionDesc before fusionStats, while the
     * wire order puts fusionStats first. Match arguments by name, not by position, when building
     * this packet.
     */
    private final String fusionStats;
    private final String fusionName;
    private final String fusionRecipe;
    private final String fusionDesc;
    private final int activeCount;
    private final int maxActive;
    private final int unlockedCount;

    public RuleListPacket(List<Row> rows, String fusionName, String fusionRecipe, String fusionDesc,
                          String fusionStats, int activeCount, int maxActive, int unlockedCount) {
        this.rows = rows;
        this.fusionStats = fusionStats;
        this.fusionName = fusionName;
        this.fusionRecipe = fusionRecipe;
        this.fusionDesc = fusionDesc;
        this.activeCount = activeCount;
        this.maxActive = maxActive;
        this.unlockedCount = unlockedCount;
    }

    public RuleListPacket(FriendlyByteBuf buf) {
        // The leading count sizes the list; a count of zero gives an empty list, and the fusion
        // fields still follow it in the buffer.
        int size = buf.m_130242_();
        List<Row> list = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            // Arguments are evaluated left to right, so the seven reads follow Row's component
            // order, which is the order encode writes them.
            list.add(new Row(buf.m_130277_(), buf.m_130277_(), buf.m_130277_(), buf.m_130277_(),
                    buf.readBoolean(), buf.readBoolean(), buf.m_130277_()));
        }
        this.rows = list;
        // The fusion fields come after the last row, so every row must be consumed first; reading
        // them in any other order shifts every later value.
        this.fusionStats = buf.m_130277_();
        this.fusionName = buf.m_130277_();
        this.fusionRecipe = buf.m_130277_();
        this.fusionDesc = buf.m_130277_();
        this.activeCount = buf.m_130242_();
        this.maxActive = buf.m_130242_();
        this.unlockedCount = buf.m_130242_();
    }

    public void encode(FriendlyByteBuf buf) {
        // The format carries positions only, with no field tags, so any change to the order here
        // must be mirrored in the buffer constructor.
        buf.m_130130_(rows.size());
        for (Row r : rows) {
            buf.m_130070_(r.id());
            buf.m_130070_(r.name());
            buf.m_130070_(r.system());
            buf.m_130070_(r.desc());
            buf.writeBoolean(r.unlocked());
            buf.writeBoolean(r.active());
            buf.m_130070_(r.hintKey());
        }
        buf.m_130070_(fusionStats);
        buf.m_130070_(fusionName);
        buf.m_130070_(fusionRecipe);
        buf.m_130070_(fusionDesc);
        buf.m_130130_(activeCount);
        buf.m_130130_(maxActive);
        buf.m_130130_(unlockedCount);
    }

    public List<Row> rows() { return rows; }
    public String fusionStats() { return fusionStats; }
    public String fusionName() { return fusionName; }
    public String fusionRecipe() { return fusionRecipe; }
    public String fusionDesc() { return fusionDesc; }
    public int activeCount() { return activeCount; }
    public int maxActive() { return maxActive; }
    public int unlockedCount() { return unlockedCount; }

    public static void handle(RuleListPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().setPacketHandled(true);
    }
}
