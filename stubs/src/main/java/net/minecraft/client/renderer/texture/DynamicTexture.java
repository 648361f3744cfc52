// Stand-in for Minecraft 1.20.1's DynamicTexture: only what this project calls, written from its callers.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

/** A texture whose pixels the caller writes; upload only checks that it is still open. */
public class DynamicTexture extends AbstractTexture {
    private NativeImage pixels;

    public DynamicTexture(int width, int height, boolean clear) {
        this.pixels = new NativeImage(width, height, clear);
    }

    public NativeImage m_117991_() {
        return pixels;
    }

    public void m_117985_() {
        if (pixels == null) {
            throw new IllegalStateException("Texture is closed");
        }
    }

    @Override
    public void close() {
        if (pixels != null) {
            pixels.close();
            pixels = null;
        }
        super.close();
    }
}
