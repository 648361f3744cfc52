// Stand-in for Minecraft 1.20.1's (blaze3d) RenderSystem: only what this project calls, written from its callers.
package com.mojang.blaze3d.systems;

import java.util.function.Supplier;

import net.minecraft.client.renderer.ShaderInstance;

/** Takes the render state the callers set; nothing is kept or drawn. */
public class RenderSystem {
    public static void enableBlend() {
    }

    public static void disableBlend() {
    }

    public static void defaultBlendFunc() {
    }

    public static void enableCull() {
    }

    public static void disableCull() {
    }

    public static void enableDepthTest() {
    }

    public static void disableDepthTest() {
    }

    public static void setShader(Supplier<ShaderInstance> supplier) {
    }

    public static void setShaderColor(float r, float g, float b, float a) {
    }
}
