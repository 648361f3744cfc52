// Stand-in for Minecraft 1.20.1's AbstractTexture: only what this project calls, written from its callers.
package net.minecraft.client.renderer.texture;

public abstract class AbstractTexture implements AutoCloseable {
    @Override
    public void close() {
    }
}
