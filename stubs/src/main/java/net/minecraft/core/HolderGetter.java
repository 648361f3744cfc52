// Stand-in for Minecraft 1.20.1's HolderGetter: looks values up by id in one registry.
package net.minecraft.core;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

public interface HolderGetter<T> {
    /** The registered value with this id, if any. */
    Optional<Holder.Reference<T>> get(ResourceLocation id);
}
