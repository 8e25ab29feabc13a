/*
 * An empty request packet: the buffer constructor reads nothing and encode writes nothing, so
 * decode and encode stay matched. handle asks AbilityRegistry.send to act for the sender.
 */
package cn.cytavel.network;

import cn.cytavel.server.AbilityRegistry;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** 客户端请求能力列表（能力面板）。 */
public class RequestAbilityListPacket {

    public RequestAbilityListPacket() {
    }

    public RequestAbilityListPacket(FriendlyByteBuf buf) {
    }

    public void encode(FriendlyByteBuf buf) {
    }

    public static void handle(RequestAbilityListPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        ServerPlayer player = context.getSender();
        if (player != null) {
            AbilityRegistry.send(player);
        }
        // Marked handled even when no sender was found, so the packet counts as consumed either
        // way.
        context.setPacketHandled(true);
    }
}
