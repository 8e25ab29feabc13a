/*
 * Client-to-server request that bans or unbans every soul type for the sending player at once; a
 * single boolean is its whole payload.
 */
package cn.cytavel.network;

import cn.cytavel.server.DomainManager;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class BulkSoulBanPacket {

    private final boolean banned;

    public BulkSoulBanPacket(boolean banned) {
        this.banned = banned;
    }

    public BulkSoulBanPacket(FriendlyByteBuf buf) {
        this.banned = buf.readBoolean();
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeBoolean(banned);
    }

    public static void handle(BulkSoulBanPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        ServerPlayer player = context.getSender();
        // The sender is null when no server player is attached to the context, and then nothing is
        // changed.
        if (player != null) {
            DomainManager.setAllSoulsBanned(player, msg.banned);
        }
        context.setPacketHandled(true);
    }
}
