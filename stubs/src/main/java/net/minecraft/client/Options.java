// Stand-in for Minecraft 1.20.1's Options: only what this project calls, written from its callers.
package net.minecraft.client;

public class Options {
    /** GLFW key code of Tab. */
    public static final int KEY_TAB = 258;

    /** hideGui (F1). */
    public boolean f_92062_;
    /** keyPlayerList (Tab). */
    public final KeyMapping f_92099_ = new KeyMapping("key.playerlist", KEY_TAB, "key.categories.multiplayer");
}
