/*
 * Client request naming one ability by id; the server passes that id to AbilityRegistry.openDetail
 * for the sending player.
 */
package cn.cytavel.network;

import cn.cytavel.server.AbilityRegistry;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class OpenAbilityDetailPacket {

    private final String abilityId;

    public OpenAbilityDetailPacket(String abilityId) {
        this.abilityId = abilityId;
    }

    public OpenAbilityDetailPacket(FriendlyByteBuf buf) {
        this.abilityId = buf.m_130277_();
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130070_(abilityId);
    }

    public static void handle(OpenAbilityDetailPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        ServerPlayer player = context.getSender();
        if (player != null) {
            // enqueueWork defers the registry call to the main thread instead of the network
            // thread. With no sender nothing is queued, yet the packet is still marked handled.
            context.enqueueWork(() -> AbilityRegistry.openDetail(player, msg.abilityId));
        }
        context.setPacketHandled(true);
    }
}
