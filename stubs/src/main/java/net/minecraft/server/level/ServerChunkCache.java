// Stand-in for Minecraft 1.20.1's ServerChunkCache: every chunk counts as loaded; tickets are only kept.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkStatus;

public class ServerChunkCache {
    private final ServerLevel level;
    private final List<Ticket> tickets = new ArrayList<>();

    public ServerChunkCache(ServerLevel level) {
        this.level = level;
    }

    /** getChunk(x, z, status, load): the LevelChunk, always there */
    public ChunkAccess m_7587_(int x, int z, ChunkStatus status, boolean load) {
        return level.getChunk(x, z);
    }

    public <T> void addRegionTicket(TicketType<T> type, ChunkPos pos, int distance, T value) {
        tickets.add(new Ticket(type, pos, distance, value));
    }

    /** removeRegionTicket */
    public <T> void m_8438_(TicketType<T> type, ChunkPos pos, int distance, T value) {
        tickets.remove(new Ticket(type, pos, distance, value));
    }

    public int getTicketCount() {
        return tickets.size();
    }

    private record Ticket(TicketType<?> type, ChunkPos pos, int distance, Object value) {
    }
}
