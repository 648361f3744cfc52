// Stand-in for Minecraft 1.20.1's TicketType: why a chunk is held loaded.
package net.minecraft.server.level;

import net.minecraft.world.level.ChunkPos;

public class TicketType<T> {
    /** FORCED */
    public static final TicketType<ChunkPos> f_9445_ = new TicketType<>("forced");

    private final String name;

    public TicketType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
