// Stand-in for Minecraft 1.20.1's HolderLookup: only what this project reaches through RegistryAccess.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;

public interface HolderLookup<T> extends HolderGetter<T> {

    interface Provider {
        /** lookupOrThrow */
        <T> RegistryLookup<T> m_255025_(ResourceKey<? extends Registry<? extends T>> key);
    }

    interface RegistryLookup<T> extends HolderLookup<T> {
    }
}
