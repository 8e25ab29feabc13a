/*
 * Client request that sets the banned flag of one soul type for the sending player, unlike the
 * all-types switch in BulkSoulBanPacket.
 */
package cn.cytavel.network;

import cn.cytavel.server.DomainManager;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class ToggleSoulBanPacket {

    private final ResourceLocation type;
    private final boolean banned;

    public ToggleSoulBanPacket(ResourceLocation type, boolean banned) {
        this.type = type;
        this.banned = banned;
    }

    public ToggleSoulBanPacket(FriendlyByteBuf buf) {
        // The type is read before the flag, matching encode; changing the order on either side
        // breaks decoding.
        this.type = buf.m_130281_();
        this.banned = buf.readBoolean();
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130085_(type);
        buf.writeBoolean(banned);
    }

    public static void handle(ToggleSoulBanPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        ServerPlayer player = context.getSender();
        if (player != null) {
            // msg.banned is the target value chosen by the client, not a toggle.
            // DomainManager.setSoulBanned applies it on the main thread, and only when a sender
            // exists.
            context.enqueueWork(() -> DomainManager.setSoulBanned(player, msg.type, msg.banned));
        }
        context.setPacketHandled(true);
    }
}
