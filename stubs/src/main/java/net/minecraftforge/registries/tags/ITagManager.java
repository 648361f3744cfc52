// Stand-in for Forge's ITagManager: only what this project calls.
package net.minecraftforge.registries.tags;

import net.minecraft.tags.TagKey;

public interface ITagManager<V> extends Iterable<ITag<V>> {
    /** Never null: an unknown tag is empty. */
    ITag<V> getTag(TagKey<V> name);
}
