/*
 * The same empty-payload request as the other panel packets, routed to RulePanelData.send for the
 * sending player; a packet without a server-player sender does nothing but is still marked
 * handled.
 */
package cn.cytavel.network;

import cn.cytavel.server.RulePanelData;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** 客户端请求规则列表（规则面板）。 */
public class RequestRuleListPacket {

    public RequestRuleListPacket() {
    }

    public RequestRuleListPacket(FriendlyByteBuf buf) {
    }

    public void encode(FriendlyByteBuf buf) {
    }

    public static void handle(RequestRuleListPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        ServerPlayer player = context.getSender();
        if (player != null) {
            RulePanelData.send(player);
        }
        context.setPacketHandled(true);
    }
}
