// Stand-in for Forge's IForgeEntity: the per-entity persistent data saved as "ForgeData".
package net.minecraftforge.common.extensions;

import net.minecraft.nbt.CompoundTag;

public interface IForgeEntity {
    CompoundTag getPersistentData();
}
