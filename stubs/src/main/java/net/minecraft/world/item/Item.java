// Stand-in for Minecraft 1.20.1's Item: only what this project and the stand-in use.
package net.minecraft.world.item;

import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.registries.ForgeRegistries;

public class Item implements ItemLike {
    private static final Map<Block, Item> BY_BLOCK = new IdentityHashMap<>();
    private final int maxStackSize;

    public Item(Item.Properties properties) {
        this.maxStackSize = properties.maxStackSize;
    }

    /** The block item of a block, or null. */
    public static Item byBlock(Block block) {
        // An unlinked block gives null in this stub, where vanilla returns air.
        return BY_BLOCK.get(block);
    }

    static void linkBlock(Block block, Item item) {
        BY_BLOCK.put(block, item);
    }

    /** asItem */
    @Override
    public Item m_5456_() {
        return this;
    }

    /** getMaxStackSize */
    public int m_41459_() {
        return maxStackSize;
    }

    /** builtInRegistryHolder */
    public Holder.Reference<Item> m_204114_() {
        return ForgeRegistries.ITEMS.getHolder(this);
    }

    public String getDescriptionId() {
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(this);
        return "item." + id.m_135827_() + "." + id.m_135815_();
    }

    @Override
    public String toString() {
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(this);
        // Gives the full namespaced id; vanilla's Item.toString gives only the path.
        return id == null ? "unregistered item" : id.toString();
    }

    public static class Properties {
        private int maxStackSize = 64;

        public Item.Properties stacksTo(int size) {
            this.maxStackSize = size;
            return this;
        }
    }
}
