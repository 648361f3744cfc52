// Stand-in for Minecraft 1.20.1's RegistryAccess: looks registries up by key among Forge's registries.
package net.minecraft.core;

import java.util.List;
import java.util.Optional;

import net.minecraft.resources.ResourceKey;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.IForgeRegistry;

public interface RegistryAccess extends HolderLookup.Provider {
    /** The one set of registries of this stand-in. */
    RegistryAccess BUILTIN = new RegistryAccess() {
        @Override
        @SuppressWarnings("unchecked")
        public <T> HolderLookup.RegistryLookup<T> m_255025_(ResourceKey<? extends Registry<? extends T>> key) {
            // Only these four registries are searched; a key of any other throws, where the game's
            // registry access knows more.
            for (IForgeRegistry<?> registry : List.of(ForgeRegistries.BLOCKS, ForgeRegistries.ITEMS,
                    ForgeRegistries.ENTITY_TYPES, ForgeRegistries.MENU_TYPES)) {
                if (registry.getRegistryKey().equals(key)) {
                    IForgeRegistry<T> found = (IForgeRegistry<T>) registry;
                    return id -> found.containsKey(id) ? Optional.of(found.getHolder(found.getValue(id))) : Optional.empty();
                }
            }
            throw new IllegalStateException("Missing registry: " + key);
        }
    };
}
