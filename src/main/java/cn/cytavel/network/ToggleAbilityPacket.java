/*
 * Client request carrying one ability id, which the server passes to AbilityRegistry.toggle for
 * the sending player.
 */
package cn.cytavel.network;

import cn.cytavel.server.AbilityRegistry;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class ToggleAbilityPacket {

    private final String abilityId;

    public ToggleAbilityPacket(String abilityId) {
        this.abilityId = abilityId;
    }

    public ToggleAbilityPacket(FriendlyByteBuf buf) {
        this.abilityId = buf.m_130277_();
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130070_(abilityId);
    }

    public static void handle(ToggleAbilityPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        ServerPlayer player = context.getSender();
        if (player != null) {
            // The toggle runs through enqueueWork on the main thread, and only when a sender
            // player exists; otherwise the packet is just marked handled.
            context.enqueueWork(() -> AbilityRegistry.toggle(player, msg.abilityId));
        }
        context.setPacketHandled(true);
    }
}
