/*
 * Asks for the soul list with an empty payload: nothing is written or read, and handle calls
 * DomainManager.sendSoulList for the sending player, so the sender is the only input.
 */
package cn.cytavel.network;

import cn.cytavel.server.DomainManager;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** 客户端请求魂魄列表（魂魄面板）。 */
public class RequestSoulListPacket {

    public RequestSoulListPacket() {
    }

    public RequestSoulListPacket(FriendlyByteBuf buf) {
    }

    public void encode(FriendlyByteBuf buf) {
    }

    public static void handle(RequestSoulListPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        ServerPlayer player = context.getSender();
        if (player != null) {
            DomainManager.sendSoulList(player);
        }
        context.setPacketHandled(true);
    }
}
