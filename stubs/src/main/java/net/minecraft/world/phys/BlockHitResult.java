// Stand-in for Minecraft 1.20.1's BlockHitResult: a ray cast that hit a block, or missed.
package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;

public class BlockHitResult extends HitResult {
    private final boolean miss;

    public BlockHitResult(Vec3 location, BlockPos blockPos, boolean miss) {
        super(location);
        this.miss = miss;
    }

    @Override
    public HitResult.Type m_6662_() {
        return miss ? HitResult.Type.MISS : HitResult.Type.BLOCK;
    }
}
