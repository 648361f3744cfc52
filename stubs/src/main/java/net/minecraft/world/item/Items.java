// Stand-in for Minecraft 1.20.1's Items: the vanilla items this stand-in registers, plus a block item per block.
package net.minecraft.world.item;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.registries.ForgeRegistries;

public class Items {
    /** AIR */
    public static final Item f_41852_ = register("air", new BlockItem(Blocks.f_50016_, new Item.Properties()));

    static {
        // Every block already registered gets a BlockItem under its own id, stacking to 64, and
        // later blocks get none; vanilla gives some blocks, such as fire, no item, and beds stack
        // to 1.
        for (ResourceLocation id : ForgeRegistries.BLOCKS.getKeys()) {
            Block block = ForgeRegistries.BLOCKS.getValue(id);
            if (block != Blocks.f_50016_) {
                ForgeRegistries.ITEMS.register(id, new BlockItem(block, new Item.Properties()));
            }
        }
    }

    /** BARRIER */
    public static final Item f_42127_ = simple("barrier", 64);
    /** IRON_AXE */
    public static final Item f_42386_ = simple("iron_axe", 1);
    /** STICK */
    public static final Item f_42398_ = simple("stick", 64);
    /** ARROW */
    public static final Item f_42412_ = simple("arrow", 64);
    /** IRON_SWORD */
    public static final Item f_42468_ = simple("iron_sword", 1);
    /** FILLED_MAP */
    public static final Item f_42487_ = simple("filled_map", 64);
    /** PAPER */
    public static final Item f_42516_ = simple("paper", 64);
    /** COMPASS */
    public static final Item f_42573_ = simple("compass", 64);
    /** EMERALD */
    public static final Item f_42616_ = simple("emerald", 64);
    /** BLUE_BANNER */
    public static final Item f_42671_ = simple("blue_banner", 16);
    /** MAP */
    public static final Item f_42676_ = simple("map", 64);
    /** FIREWORK_ROCKET */
    public static final Item f_42688_ = simple("firework_rocket", 64);
    /** RED_BANNER */
    public static final Item f_42727_ = simple("red_banner", 16);
    /** TOTEM_OF_UNDYING */
    public static final Item f_42747_ = simple("totem_of_undying", 1);

    public static final Item STONE_SWORD = simple("stone_sword", 1);
    public static final Item BOW = simple("bow", 1);
    public static final Item SHIELD = simple("shield", 1);
    public static final Item COOKED_BEEF = simple("cooked_beef", 64);
    public static final Item GOLDEN_APPLE = simple("golden_apple", 64);
    public static final Item IRON_PICKAXE = simple("iron_pickaxe", 1);
    public static final Item IRON_SHOVEL = simple("iron_shovel", 1);
    /**
     * No armour material is kept, unlike vanilla ArmorItem.
     */
    public static final Item LEATHER_HELMET = armor("leather_helmet", EquipmentSlot.HEAD);
    public static final Item LEATHER_CHESTPLATE = armor("leather_chestplate", EquipmentSlot.CHEST);
    public static final Item LEATHER_LEGGINGS = armor("leather_leggings", EquipmentSlot.LEGS);
    public static final Item LEATHER_BOOTS = armor("leather_boots", EquipmentSlot.FEET);
    public static final Item IRON_HELMET = armor("iron_helmet", EquipmentSlot.HEAD);
    public static final Item IRON_CHESTPLATE = armor("iron_chestplate", EquipmentSlot.CHEST);
    public static final Item IRON_LEGGINGS = armor("iron_leggings", EquipmentSlot.LEGS);
    public static final Item IRON_BOOTS = armor("iron_boots", EquipmentSlot.FEET);

    private Items() {
    }

    private static Item simple(String path, int maxStack) {
        return register(path, new Item(new Item.Properties().stacksTo(maxStack)));
    }

    private static Item armor(String path, EquipmentSlot slot) {
        return register(path, new ArmorItem(slot, new Item.Properties().stacksTo(1)));
    }

    private static Item register(String path, Item item) {
        ForgeRegistries.ITEMS.register(new ResourceLocation("minecraft", path), item);
        return item;
    }
}
