/*
 * Carries no bytes, since both constructors and encode are empty, so arriving is the whole
 * message; handle forwards the sending player to DomainManager.tryActivate.
 */
package cn.cytavel.network;

import cn.cytavel.server.DomainManager;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** 客户端按下领域键：请求开启/关闭冥泽。 */
public class ActivateDomainPacket {

    public ActivateDomainPacket() {
    }

    public ActivateDomainPacket(FriendlyByteBuf buf) {
    }

    public void encode(FriendlyByteBuf buf) {
    }

    public static void handle(ActivateDomainPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        ServerPlayer player = context.getSender();
        // getSender is null when no server player sent the packet, and then nothing is activated.
        if (player != null) {
            DomainManager.tryActivate(player);
        }
        context.setPacketHandled(true);
    }
}
