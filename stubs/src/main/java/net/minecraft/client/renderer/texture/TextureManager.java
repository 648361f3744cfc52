// Stand-in for Minecraft 1.20.1's TextureManager: only what this project calls, written from its callers.
package net.minecraft.client.renderer.texture;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/** Keeps the textures registered under their ids. */
public class TextureManager {
    private final Map<ResourceLocation, AbstractTexture> textures = new LinkedHashMap<>();
    private final Map<String, Integer> dynamicCounts = new LinkedHashMap<>();

    /** register(String, DynamicTexture): gives a fresh id minecraft:dynamic/<name>_<n>. */
    public ResourceLocation m_118490_(String name, DynamicTexture texture) {
        int n = dynamicCounts.merge(name, 1, Integer::sum);
        String path = "dynamic/" + name.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9/._-]", "_") + "_" + n;
        ResourceLocation id = new ResourceLocation("minecraft", path);
        textures.put(id, texture);
        return id;
    }

    /** release: forgets the texture and closes it. */
    public void m_118513_(ResourceLocation id) {
        AbstractTexture texture = textures.remove(id);
        if (texture != null) {
            texture.close();
        }
    }

    /** Plain: the texture registered under id, or null. */
    public AbstractTexture getTexture(ResourceLocation id) {
        return textures.get(id);
    }
}
