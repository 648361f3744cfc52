// Stand-in for Minecraft 1.20.1's NbtUtils: only what this project calls, written from its callers.
package net.minecraft.nbt;

import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderGetter;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.registries.ForgeRegistries;

/** Block states as NBT: {Name:"namespace:path"} (the stand-in's blocks have no properties). */
public class NbtUtils {
    private NbtUtils() {
    }

    /** writeBlockState */
    public static CompoundTag m_129202_(BlockState state) {
        CompoundTag tag = new CompoundTag();
        ResourceLocation id = ForgeRegistries.BLOCKS.getKey(state.m_60734_());
        if (id == null) {
            throw new IllegalArgumentException("Unregistered block " + state.m_60734_());
        }
        tag.putString("Name", id.toString());
        return tag;
    }

    /** readBlockState: air for a missing name or an unknown block. */
    public static BlockState m_247651_(HolderGetter<Block> blocks, CompoundTag tag) {
        if (!tag.contains("Name", Tag.TAG_STRING)) {
            return Blocks.f_50016_.m_49966_();
        }
        ResourceLocation id = ResourceLocation.m_135820_(tag.getString("Name"));
        Optional<Holder.Reference<Block>> block = id == null ? Optional.empty() : blocks.get(id);
        return block.map(holder -> holder.m_203334_().m_49966_()).orElse(Blocks.f_50016_.m_49966_());
    }
}
