// Stand-in for Minecraft 1.20.1's Blocks: the vanilla blocks this stand-in registers.
package net.minecraft.world.level.block;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Registers only these twelve blocks, nearly all as plain Block; Minecraft's Blocks holds every
 * vanilla block, with its own block classes.
 */
public class Blocks {
    /** AIR */
    public static final Block f_50016_ = register("air", new AirBlock());
    public static final Block STONE = register("stone", new Block());
    public static final Block DIRT = register("dirt", new Block());
    public static final Block GRASS_BLOCK = register("grass_block", new Block());
    public static final Block COBBLESTONE = register("cobblestone", new Block());
    public static final Block OAK_PLANKS = register("oak_planks", new Block());
    public static final Block OAK_LOG = register("oak_log", new Block());
    public static final Block SAND = register("sand", new Block());
    public static final Block SANDSTONE = register("sandstone", new Block());
    public static final Block STONE_BRICKS = register("stone_bricks", new Block());
    public static final Block GLASS = register("glass", new Block());
    public static final Block CHEST = register("chest", new ChestBlock());

    private Blocks() {
    }

    private static Block register(String path, Block block) {
        ForgeRegistries.BLOCKS.register(new ResourceLocation("minecraft", path), block);
        return block;
    }
}
