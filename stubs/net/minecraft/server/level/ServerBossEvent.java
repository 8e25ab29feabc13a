// Stand-in for Minecraft's ServerBossEvent: only what the canjuanzhi mod calls.
package net.minecraft.server.level;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.network.chat.Component;

// A boss bar and the players who see it.
public class ServerBossEvent extends net.minecraft.world.BossEvent {
    private final Set<ServerPlayer> players = new LinkedHashSet<>();

    public ServerBossEvent(Component name) { super(name); }

    public void m_7706_() { players.clear(); }                          // removeAllPlayers
}
