// Stand-in for Minecraft 1.20.1's BlockEntityType: the id saved with a block entity.
package net.minecraft.world.level.block.entity;

import net.minecraft.resources.ResourceLocation;

public class BlockEntityType<T extends BlockEntity> {
    public static final BlockEntityType<ChestBlockEntity> CHEST = new BlockEntityType<>(new ResourceLocation("minecraft", "chest"));

    private final ResourceLocation id;

    public BlockEntityType(ResourceLocation id) {
        this.id = id;
    }

    public ResourceLocation getId() {
        return id;
    }
}
