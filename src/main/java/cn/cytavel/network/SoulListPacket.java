/*
 * Carries each soul type with its count and banned flag from server to client, then opens the soul
 * management panel with that list. The wire format is a row count followed by the type, count and
 * flag of each row.
 */
package cn.cytavel.network;

import cn.cytavel.client.SoulPanelClient;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public class SoulListPacket {

    public record Row(ResourceLocation type, int count, boolean banned) {}

    private final List<Row> rows;

    public SoulListPacket(List<Row> rows) {
        this.rows = rows;
    }

    public SoulListPacket(FriendlyByteBuf buf) {
        int size = buf.m_130242_();
        List<Row> list = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            // Reads type, count and banned in the order encode writes them; the count read first
            // sizes the list, so zero yields an empty list.
            list.add(new Row(buf.m_130281_(), buf.m_130242_(), buf.readBoolean()));
        }
        this.rows = list;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130130_(rows.size());
        for (Row r : rows) {
            buf.m_130085_(r.type());
            buf.m_130130_(r.count());
            buf.writeBoolean(r.banned());
        }
    }

    /** 客户端入口：打开灵魂管理面板。 */
    public static void handle(SoulListPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // Opening the panel waits for the main thread and is limited to the client dist, which
        // keeps SoulPanelClient out of server code paths.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> SoulPanelClient.open(msg.rows)));
        context.setPacketHandled(true);
    }
}
