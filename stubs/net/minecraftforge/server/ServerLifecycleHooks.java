// Stand-in for Forge's ServerLifecycleHooks: only what the canjuanzhi mod calls.
package net.minecraftforge.server;

import javax.annotation.Nullable;

import net.minecraft.server.MinecraftServer;

public class ServerLifecycleHooks {
    @Nullable private static MinecraftServer current;

    // the running server; MinecraftServer's constructor sets it, the host clears it when it stops
    @Nullable public static MinecraftServer getCurrentServer() { return current; }
    public static void setCurrentServer(@Nullable MinecraftServer server) { current = server; }
}
