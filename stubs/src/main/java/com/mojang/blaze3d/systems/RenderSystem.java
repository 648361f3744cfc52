// Stand-in for Minecraft 1.20.1's (blaze3d) RenderSystem: only what this project calls, written from its callers.
package com.mojang.blaze3d.systems;

import java.util.function.Supplier;

import net.minecraft.client.renderer.ShaderInstance;

/** Keeps the render state the callers set; nothing is drawn. */
public class RenderSystem {
    private static boolean blend;
    private static boolean cull = true;
    private static boolean depthTest;
    private static Supplier<ShaderInstance> shader;
    private static final float[] shaderColor = {1f, 1f, 1f, 1f};

    public static void enableBlend() {
        blend = true;
    }

    public static void disableBlend() {
        blend = false;
    }

    public static void defaultBlendFunc() {
    }

    public static void enableCull() {
        cull = true;
    }

    public static void disableCull() {
        cull = false;
    }

    public static void enableDepthTest() {
        depthTest = true;
    }

    public static void disableDepthTest() {
        depthTest = false;
    }

    public static void setShader(Supplier<ShaderInstance> supplier) {
        shader = supplier;
    }

    public static void setShaderColor(float r, float g, float b, float a) {
        shaderColor[0] = r;
        shaderColor[1] = g;
        shaderColor[2] = b;
        shaderColor[3] = a;
    }

    /** Plain accessors for the host. */
    public static boolean isBlendEnabled() {
        return blend;
    }

    public static boolean isCullEnabled() {
        return cull;
    }

    public static boolean isDepthTestEnabled() {
        return depthTest;
    }
}
