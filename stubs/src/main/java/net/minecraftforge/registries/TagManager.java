// Stand-in for Forge's tag manager: tags read lazily from data/<ns>/tags/<folder>/<path>.json on the classpath.
package net.minecraftforge.registries;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraftforge.registries.tags.ITag;
import net.minecraftforge.registries.tags.ITagManager;

class TagManager<V> implements ITagManager<V> {
    private final IForgeRegistry<V> registry;
    private final String folder;
    private final Map<ResourceLocation, ITag<V>> loaded = new LinkedHashMap<>();

    TagManager(IForgeRegistry<V> registry, String folder) {
        this.registry = registry;
        this.folder = folder;
    }

    @Override
    public ITag<V> getTag(TagKey<V> name) {
        return tag(name.location());
    }

    @Override
    public Iterator<ITag<V>> iterator() {
        // Only tags already asked for through getTag are listed, where Forge lists every tag of
        // the registry.
        return Collections.unmodifiableCollection(loaded.values()).iterator();
    }

    private ITag<V> tag(ResourceLocation id) {
        ITag<V> tag = loaded.get(id);
        if (tag == null) {
            Set<V> values = new LinkedHashSet<>();
            collect(id, values, new HashSet<>());
            tag = new Tag<>(List.copyOf(values));
            // Cached for the whole process and never rebuilt when data packs reload, unlike
            // vanilla tags.
            loaded.put(id, tag);
        }
        return tag;
    }

    /** Adds the tag's entries; "#ns:path" entries pull in other tags, unknown ids are skipped. */
    private void collect(ResourceLocation id, Set<V> into, Set<ResourceLocation> visiting) {
        // A reference cycle just stops here, where vanilla reports it as an error.
        if (!visiting.add(id)) {
            return;
        }
        for (String entry : entries(id)) {
            if (entry.startsWith("#")) {
                ResourceLocation ref = ResourceLocation.m_135820_(entry.substring(1));
                if (ref != null) {
                    collect(ref, into, visiting);
                }
            } else {
                ResourceLocation key = ResourceLocation.m_135820_(entry);
                // Unknown ids and missing tags are skipped silently and "required" is never read,
                // whereas vanilla drops a tag with a missing required entry.
                if (key != null && registry.containsKey(key)) {
                    into.add(registry.getValue(key));
                }
            }
        }
        visiting.remove(id);
    }

    /** Reads every file of this tag on the classpath in order; "replace": true drops what came before. */
    private List<String> entries(ResourceLocation id) {
        String path = "data/" + id.m_135827_() + "/tags/" + folder + "/" + id.m_135815_() + ".json";
        List<String> out = new ArrayList<>();
        try {
            Enumeration<URL> files = TagManager.class.getClassLoader().getResources(path);
            while (files.hasMoreElements()) {
                try (Reader reader = new InputStreamReader(files.nextElement().openStream(), StandardCharsets.UTF_8)) {
                    JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                    if (json.has("replace") && json.get("replace").getAsBoolean()) {
                        out.clear();
                    }
                    if (json.has("values")) {
                        for (JsonElement value : json.getAsJsonArray("values")) {
                            out.add(value.isJsonObject() ? value.getAsJsonObject().get("id").getAsString() : value.getAsString());
                        }
                    }
                }
            }
        } catch (IOException | RuntimeException e) {
            throw new IllegalStateException("Cannot read tag file " + path, e);
        }
        return out;
    }

    private record Tag<V>(List<V> values) implements ITag<V> {
        @Override
        public boolean contains(V value) {
            return values.contains(value);
        }

        @Override
        public boolean isEmpty() {
            return values.isEmpty();
        }

        @Override
        public Iterator<V> iterator() {
            return values.iterator();
        }
    }
}
