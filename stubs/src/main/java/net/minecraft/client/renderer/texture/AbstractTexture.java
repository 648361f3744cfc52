// Stand-in for Minecraft 1.20.1's AbstractTexture: only what this project calls, written from its callers.
package net.minecraft.client.renderer.texture;

public abstract class AbstractTexture implements AutoCloseable {
    private boolean closed;

    @Override
    public void close() {
        closed = true;
    }

    /** Plain: whether close() was called. */
    public boolean isClosed() {
        return closed;
    }
}
