// Stand-in for Forge's PacketDistributor: only what the canjuanzhi mod calls.
package net.minecraftforge.network;

import java.util.function.Supplier;

import net.minecraft.server.level.ServerPlayer;

public class PacketDistributor<T> {
    // To one player's client.
    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>();

    public PacketTarget with(Supplier<T> input) { return new PacketTarget(input); }

    public static class PacketTarget {
        private final Supplier<?> input;

        PacketTarget(Supplier<?> input) { this.input = input; }

        // The receiver, e.g. the ServerPlayer for PLAYER.
        public Object target() { return input.get(); }
    }
}
