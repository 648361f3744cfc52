// Stand-in for Minecraft 1.20.1's LightTexture: only what this project calls, written from its callers.
package net.minecraft.client.renderer;

public class LightTexture {
    /** FULL_BRIGHT: block and sky light both 15, packed. */
    public static final int f_173040_ = 15728880;
    /** The sources also write it by its readable name. */
    public static final int FULL_BRIGHT = f_173040_;
}
