// Stand-in for Minecraft 1.20.1's MultiBufferSource: only what this project calls, written from its callers.
package net.minecraft.client.renderer;

public interface MultiBufferSource {

    /** Collects batched drawing until endBatch; nothing is drawn. */
    public static class BufferSource implements MultiBufferSource {
        public void m_109911_() {
        }
    }
}
