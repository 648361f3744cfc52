// Stand-in for Forge's IForgeRegistry: only what this project and the stand-in call.
package net.minecraftforge.registries;

import java.util.Collection;
import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.tags.ITagManager;

public interface IForgeRegistry<V> extends Iterable<V> {
    boolean containsKey(ResourceLocation key);

    /** Null for an unknown key, or the registry's default value where it has one (air for items and blocks). */
    V getValue(ResourceLocation key);

    ResourceLocation getKey(V value);

    ITagManager<V> tags();

    void register(ResourceLocation key, V value);

    ResourceKey<Registry<V>> getRegistryKey();

    Set<ResourceLocation> getKeys();

    Collection<V> getValues();

    /** The holder of a registered value (null when it is not registered). */
    Holder.Reference<V> getHolder(V value);
}
