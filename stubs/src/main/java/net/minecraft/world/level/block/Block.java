// Stand-in for Minecraft 1.20.1's Block: only what this project and the stand-in use.
package net.minecraft.world.level.block;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.registries.ForgeRegistries;

public class Block extends BlockBehaviour implements ItemLike {
    private final BlockState defaultState = new BlockState(this);

    /** asItem: the block's item, or air when it has none */
    @Override
    public Item m_5456_() {
        Item air = Items.f_41852_;
        Item item = Item.byBlock(this);
        return item == null ? air : item;
    }

    /** defaultBlockState */
    public final BlockState m_49966_() {
        return defaultState;
    }

    public boolean isAir() {
        return false;
    }

    public String getDescriptionId() {
        ResourceLocation id = ForgeRegistries.BLOCKS.getKey(this);
        return "block." + id.m_135827_() + "." + id.m_135815_();
    }

    /**
     * Gives the bare registry id, or "unregistered block"; Minecraft's Block.toString wraps the
     * key as Block{...}.
     */
    @Override
    public String toString() {
        ResourceLocation id = ForgeRegistries.BLOCKS.getKey(this);
        return id == null ? "unregistered block" : id.toString();
    }
}
