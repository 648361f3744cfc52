// Stand-in for Forge's ForgeRegistries: the registries this project reads (the vanilla content is loaded on the first read).
package net.minecraftforge.registries;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

public class ForgeRegistries {
    public static final IForgeRegistry<Block> BLOCKS =
            new ForgeRegistry<>(Registries.f_256747_, "blocks", new ResourceLocation("minecraft", "air"));
    public static final IForgeRegistry<Item> ITEMS =
            new ForgeRegistry<>(Registries.f_256913_, "items", new ResourceLocation("minecraft", "air"));
    public static final IForgeRegistry<EntityType<?>> ENTITY_TYPES =
            new ForgeRegistry<>(Registries.f_256939_, "entity_types", null);
    public static final IForgeRegistry<MenuType<?>> MENU_TYPES =
            new ForgeRegistry<>(Registries.MENU, "menu", null);

    private ForgeRegistries() {
    }
}
