// Stand-in for Forge's registry implementation: ids to values in registration order, and their tags.
// Every read first makes sure the vanilla content is registered (Bootstrap).
package net.minecraftforge.registries;

import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.Bootstrap;
import net.minecraftforge.registries.tags.ITagManager;

public class ForgeRegistry<V> implements IForgeRegistry<V> {
    private final ResourceKey<Registry<V>> registryKey;
    private final ResourceLocation defaultKey;
    private final Map<ResourceLocation, V> byKey = new LinkedHashMap<>();
    private final Map<V, Holder.Reference<V>> holders = new IdentityHashMap<>();
    private final TagManager<V> tags;

    /**
     * @param tagFolder folder under data/<namespace>/tags/ holding this registry's tags
     * @param defaultKey value returned for unknown keys, or null
     */
    public ForgeRegistry(ResourceKey<Registry<V>> registryKey, String tagFolder, ResourceLocation defaultKey) {
        this.registryKey = registryKey;
        this.defaultKey = defaultKey;
        this.tags = new TagManager<>(this, tagFolder);
    }

    @Override
    public void register(ResourceLocation key, V value) {
        if (holders.containsKey(value)) {
            throw new IllegalStateException("Value registered twice: " + key);
        }
        // A key registered again (a new game session in the same process) takes the new value.
        V old = byKey.put(key, value);
        if (old != null) {
            holders.remove(old);
        }
        holders.put(value, new Holder.Reference<>(this, key, value));
    }

    @Override
    public boolean containsKey(ResourceLocation key) {
        Bootstrap.bootStrap();
        return byKey.containsKey(key);
    }

    @Override
    public V getValue(ResourceLocation key) {
        Bootstrap.bootStrap();
        V value = byKey.get(key);
        if (value == null && defaultKey != null) {
            value = byKey.get(defaultKey);
        }
        return value;
    }

    @Override
    public ResourceLocation getKey(V value) {
        Bootstrap.bootStrap();
        Holder.Reference<V> holder = holders.get(value);
        return holder == null ? null : holder.key();
    }

    /**
     * Null for a value never registered, where Forge's getHolder(V) returns an Optional.
     */
    @Override
    public Holder.Reference<V> getHolder(V value) {
        Bootstrap.bootStrap();
        return holders.get(value);
    }

    @Override
    public ITagManager<V> tags() {
        Bootstrap.bootStrap();
        return tags;
    }

    @Override
    public ResourceKey<Registry<V>> getRegistryKey() {
        return registryKey;
    }

    @Override
    public Set<ResourceLocation> getKeys() {
        Bootstrap.bootStrap();
        return Collections.unmodifiableSet(byKey.keySet());
    }

    @Override
    public Collection<V> getValues() {
        Bootstrap.bootStrap();
        return Collections.unmodifiableCollection(byKey.values());
    }

    @Override
    public Iterator<V> iterator() {
        return getValues().iterator();
    }
}
