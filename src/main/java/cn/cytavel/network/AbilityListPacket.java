/*
 * Sends the server's list of ability rows to the client and opens the ability panel with it.
 * encode writes the row count and then each row's fifteen fields, and the buffer constructor reads
 * them back in the same order. handle defers opening the panel to the main thread and runs it only
 * on the client.
 */
package cn.cytavel.network;

import cn.cytavel.client.AbilityPanelClient;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public class AbilityListPacket {

    /**
     * @param group   所属组的 ID；"rule" 表示规则组
     * @param tierMax 熟练度当前档位上限；≤0 表示无熟练度
     */
    public record Row(String id, String name, boolean learned, String status, String source,
                      boolean togglable, boolean toggleOn, boolean ownPanel, String group,
                      int rarityColor, String rarityKey, int uses, int tierMax,
                      int tierIndex, int tierCount) {

        /** 熟练度百分比（0..100；tierMax≤0 时为 -1）。统一口径：计数/档max。 */
        public int tierPercent() {
            if (tierMax <= 0) return -1;
            // The multiplication is done in long so 100 * uses cannot overflow int before the cap.
            // For example, uses 30 with tierMax 120 gives 25, and uses 250 with tierMax 200 gives
            // 125, which is capped to 100.
            return (int) Math.min(100L, 100L * uses / tierMax);
        }

        public boolean isRule() {
            return "rule".equals(group);
        }
    }

    /**
     * Holds the list reference that was passed in or freshly decoded; on the client this same list
     * is handed to AbilityPanelClient.open.
     */
    private final List<Row> rows;

    public AbilityListPacket(List<Row> rows) {
        this.rows = rows;
    }

    public AbilityListPacket(FriendlyByteBuf buf) {
        int size = buf.m_130242_();
        List<Row> list = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            // Arguments are evaluated left to right, so these reads line up with encode field by
            // field. Adding or moving a Row component needs the same change in both places.
            list.add(new Row(buf.m_130277_(), buf.m_130277_(), buf.readBoolean(),
                    buf.m_130277_(), buf.m_130277_(),
                    buf.readBoolean(), buf.readBoolean(), buf.readBoolean(),
                    buf.m_130277_(), buf.m_130242_(), buf.m_130277_(),
                    buf.m_130242_(), buf.m_130242_(), buf.m_130242_(), buf.m_130242_()));
        }
        this.rows = list;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130130_(rows.size());
        for (Row r : rows) {
            buf.m_130070_(r.id());
            buf.m_130070_(r.name());
            buf.writeBoolean(r.learned());
            buf.m_130070_(r.status());
            buf.m_130070_(r.source());
            buf.writeBoolean(r.togglable());
            buf.writeBoolean(r.toggleOn());
            buf.writeBoolean(r.ownPanel());
            buf.m_130070_(r.group());
            buf.m_130130_(r.rarityColor());
            buf.m_130070_(r.rarityKey());
            buf.m_130130_(r.uses());
            buf.m_130130_(r.tierMax());
            buf.m_130130_(r.tierIndex());
            buf.m_130130_(r.tierCount());
        }
    }

    public static void handle(AbilityListPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // The nested supplier means AbilityPanelClient is only reached on the client dist, and
        // enqueueWork puts that call on the main thread.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> AbilityPanelClient.open(msg.rows)));
        context.setPacketHandled(true);
    }
}
