// Stand-in for Minecraft 1.20.1's LevelChunk: the blocks (air where unset) and block entities of one chunk.
package net.minecraft.world.level.chunk;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class LevelChunk extends ChunkAccess {
    private final Map<Long, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();

    public LevelChunk(ChunkPos pos) {
        super(pos);
    }

    /** getBlockEntities */
    public Map<BlockPos, BlockEntity> m_62954_() {
        return blockEntities;
    }

    public BlockState getBlockState(BlockPos pos) {
        BlockState state = blocks.get(key(pos));
        return state == null ? Blocks.f_50016_.m_49966_() : state;
    }

    /** Stores the state (air removes the entry) and returns the previous one. */
    public BlockState setBlockState(BlockPos pos, BlockState state) {
        BlockState old = state.m_60795_() ? blocks.remove(key(pos)) : blocks.put(key(pos), state);
        return old == null ? Blocks.f_50016_.m_49966_() : old;
    }

    private static long key(BlockPos pos) {
        return ((long) pos.m_123341_() & 0x3FFFFFFL) << 38 | ((long) pos.m_123343_() & 0x3FFFFFFL) << 12 | (pos.m_123342_() & 0xFFFL);
    }
}
