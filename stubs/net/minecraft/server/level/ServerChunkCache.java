// Stand-in for Minecraft's ServerChunkCache: only what the canjuanzhi mod calls.
package net.minecraft.server.level;

import javax.annotation.Nullable;

import net.minecraft.world.level.chunk.LevelChunk;

// Every chunk of the stand-in's levels counts as loaded.
public class ServerChunkCache {
    private final ServerLevel level;

    ServerChunkCache(ServerLevel level) { this.level = level; }

    @Nullable public LevelChunk m_7131_(int x, int z) { return new LevelChunk(level, x, z); } // getChunkNow
}
