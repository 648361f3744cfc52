// Stand-in for Minecraft 1.20.1's Holder: only what this project calls, written from its callers.
package net.minecraft.core;

import java.util.Objects;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraftforge.registries.IForgeRegistry;

public interface Holder<T> {
    /** value */
    T m_203334_();

    /** A registered value with its id; tag checks go through its registry (none for sounds here). */
    class Reference<T> implements Holder<T> {
        private final IForgeRegistry<T> registry;
        private final ResourceLocation key;
        private final T value;

        public Reference(IForgeRegistry<T> registry, ResourceLocation key, T value) {
            this.registry = registry;
            this.key = key;
            this.value = value;
        }

        @Override
        public T m_203334_() {
            return value;
        }

        /** is(TagKey) */
        public boolean m_203656_(TagKey<T> tag) {
            return registry != null
                    && Objects.equals(tag.registry(), registry.getRegistryKey())
                    && registry.tags().getTag(tag).contains(value);
        }

        public ResourceLocation key() {
            return key;
        }
    }
}
