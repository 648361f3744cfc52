// Stand-in for Minecraft 1.20.1's ChunkAccess: a 16x16 column of the world.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.ChunkPos;

public abstract class ChunkAccess {
    protected ChunkAccess(ChunkPos chunkPos) {
    }
}
