// Stand-in for Forge's NetworkEvent: only what the canjuanzhi mod calls.
package net.minecraftforge.network;

import java.util.concurrent.CompletableFuture;

import net.minecraft.server.level.ServerPlayer;

public class NetworkEvent extends net.minecraftforge.eventbus.api.Event {

    // What a packet handler gets: where the packet came from.
    public static class Context {
        private final ServerPlayer sender;

        public Context(ServerPlayer sender) {
            this.sender = sender;
        }

        // The player who sent a to-server packet; null for to-client packets.
        public ServerPlayer getSender() { return sender; }

        // One thread: the work runs at once.
        public CompletableFuture<Void> enqueueWork(Runnable work) {
            // Forge queues this to the main thread unless it is already on that thread.
            work.run();
            return CompletableFuture.completedFuture(null);
        }

        // Nothing waits on it in one process.
        public void setPacketHandled(boolean handled) {}
    }
}
