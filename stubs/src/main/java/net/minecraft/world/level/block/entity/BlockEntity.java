// Stand-in for Minecraft 1.20.1's BlockEntity: only what this project and the stand-in use.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public abstract class BlockEntity {
    private final BlockEntityType<?> type;

    protected BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        this.type = type;
    }

    /** load */
    public void m_142466_(CompoundTag tag) {
    }

    /** Writes the block entity's own data. */
    protected void saveAdditional(CompoundTag tag) {
    }

    /** saveWithId: the data plus "id" */
    public final CompoundTag m_187481_() {
        CompoundTag tag = m_187482_();
        tag.m_128359_("id", type.getId().toString());
        return tag;
    }

    /** saveWithoutMetadata: the data alone */
    public final CompoundTag m_187482_() {
        CompoundTag tag = new CompoundTag();
        saveAdditional(tag);
        return tag;
    }

    /** setChanged */
    public void m_6596_() {
    }

    public void setLevel(Level level) {
    }
}
