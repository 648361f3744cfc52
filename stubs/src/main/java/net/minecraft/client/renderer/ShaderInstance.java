// Stand-in for Minecraft 1.20.1's ShaderInstance: only what this project calls, written from its callers.
package net.minecraft.client.renderer;

public class ShaderInstance {
    private final String name;

    public ShaderInstance(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
