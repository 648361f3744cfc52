// Stand-in for Minecraft 1.20.1's ServerChunkCache: every chunk counts as loaded; tickets are ignored.
package net.minecraft.server.level;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkStatus;

public class ServerChunkCache {
    private final ServerLevel level;

    public ServerChunkCache(ServerLevel level) {
        this.level = level;
    }

    /** getChunk(x, z, status, load): the LevelChunk, always there */
    public ChunkAccess m_7587_(int x, int z, ChunkStatus status, boolean load) {
        return level.getChunk(x, z);
    }

    /** removeRegionTicket */
    public <T> void m_8438_(TicketType<T> type, ChunkPos pos, int distance, T value) {
    }
}
