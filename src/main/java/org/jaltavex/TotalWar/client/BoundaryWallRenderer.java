/*
 * Draws translucent red vertical walls along the current match slot rectangle held in
 * WarClientState, at the render stage after weather. Each edge is cut into pieces up to SEGMENT
 * blocks long. A piece is drawn only if its midpoint lies within MAX_RANGE blocks of the player
 * horizontally. Each piece is a pair of quads spanning a height band around the player. All quads
 * go into one buffer that is drawn once per frame.
 */
package org.jaltavex.TotalWar.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.world.level.Level;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import org.joml.Matrix4f;

public class BoundaryWallRenderer {

    /**
     * Horizontal cutoff in blocks, checked squared against each piece's midpoint.
     */
    private static final int MAX_RANGE = 160;
    /**
     * Maximum piece length. The last piece on an edge is shortened so it ends exactly at the max
     * coordinate. For example, minX 0 and maxX 20 give the pieces 0-8, 8-16 and 16-20.
     */
    private static final int SEGMENT = 8;
    /**
     * Colour shared by every wall vertex: mostly red at 35% opacity, so the world stays visible
     * through it.
     */
    private static final float COLOR_R = 1.0f;
    private static final float COLOR_G = 0.15f;
    private static final float COLOR_B = 0.15f;
    private static final float COLOR_A = 0.35f;

    @SubscribeEvent
    public void onRenderLevel(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_WEATHER) {
            return;
        }
        if (!WarClientState.hasWorldBounds()) {
            return;
        }
        Minecraft minecraft = Minecraft.m_91087_();
        LocalPlayer player = minecraft.f_91074_;
        Level level = minecraft.f_91073_;
        if (player == null || level == null) {
            return;
        }
        int minX = WarClientState.getSlotMinX();
        int minZ = WarClientState.getSlotMinZ();
        int maxX = WarClientState.getSlotMaxX();
        int maxZ = WarClientState.getSlotMaxZ();
        // An all-zero rectangle counts as no bounds, so nothing is drawn even when the bounds flag
        // is set.
        if (minX == 0 && minZ == 0 && maxX == 0 && maxZ == 0) {
            return;
        }

        Camera camera = event.getCamera();
        double camX = camera.m_90583_().f_82479_;
        double camY = camera.m_90583_().f_82480_;
        double camZ = camera.m_90583_().f_82481_;
        // The band runs from 8 blocks below to 28 blocks above the player's height, kept one block
        // inside the level's lower and upper limits. For example, a player at 64 gives a band from
        // 56 to 92.
        double y0 = Math.max(level.m_141937_() + 1, player.m_20186_() - 8.0);
        double y1 = Math.min(level.m_151558_() - 1, player.m_20186_() + 28.0);

        // A fresh stack is oriented by the camera and then shifted by minus the camera position,
        // so vertices can be given in world coordinates.
        PoseStack poseStack = new PoseStack();
        poseStack.m_252781_(camera.m_253121_());
        poseStack.m_85837_(-camX, -camY, -camZ);
        Matrix4f matrix = poseStack.m_85850_().m_252922_();
        // Squared once, so the per-piece checks need no square root: 160 gives 25600.
        double rangeSq = MAX_RANGE * MAX_RANGE;

        // Blending is on for the alpha, depth testing is on so terrain hides the walls, and
        // culling is off. All three are reset after the draw at the end.
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.enableDepthTest();
        RenderSystem.disableCull();
        RenderSystem.setShader(GameRenderer::m_172811_);
        BufferBuilder builder = Tesselator.m_85913_().m_85915_();
        // Opens a single quad batch that every piece below appends to. It is ended exactly once,
        // after both loops.
        builder.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);

        // Walks along X and tests each piece separately on the minZ edge and the maxZ edge. The
        // loop stops before maxX because the clamped x2 already reaches it.
        for (int x = minX; x < maxX; x += SEGMENT) {
            int x2 = Math.min(x + SEGMENT, maxX);
            if (distanceSq(player.m_20185_(), player.m_20189_(), (x + x2) * 0.5, minZ) <= rangeSq) {
                drawWallSegment(builder, matrix, x, minZ, x2, minZ, y0, y1);
            }
            if (distanceSq(player.m_20185_(), player.m_20189_(), (x + x2) * 0.5, maxZ) <= rangeSq) {
                drawWallSegment(builder, matrix, x, maxZ, x2, maxZ, y0, y1);
            }
        }
        // Same pass for the minX and maxX edges along Z. The corner points are shared with the
        // ends of the X loop.
        for (int z = minZ; z < maxZ; z += SEGMENT) {
            int z2 = Math.min(z + SEGMENT, maxZ);
            if (distanceSq(player.m_20185_(), player.m_20189_(), minX, (z + z2) * 0.5) <= rangeSq) {
                drawWallSegment(builder, matrix, minX, z, minX, z2, y0, y1);
            }
            if (distanceSq(player.m_20185_(), player.m_20189_(), maxX, (z + z2) * 0.5) <= rangeSq) {
                drawWallSegment(builder, matrix, maxX, z, maxX, z2, y0, y1);
            }
        }

        Tesselator.m_85913_().m_85914_();
        RenderSystem.enableCull();
        RenderSystem.disableDepthTest();
        RenderSystem.disableBlend();
    }

    /**
     * Adds half a block to x and z so the wall stands on block centres. It then emits the same
     * plane a second time with the end points swapped, so the two quads have opposite vertex
     * order.
     */
    private void drawWallSegment(BufferBuilder builder, Matrix4f matrix, double x1, double z1, double x2, double z2, double y0, double y1) {
        float fx1 = (float) (x1 + 0.5);
        float fz1 = (float) (z1 + 0.5);
        float fx2 = (float) (x2 + 0.5);
        float fz2 = (float) (z2 + 0.5);
        float fy0 = (float) y0;
        float fy1 = (float) y1;

        addQuad(builder, matrix, fx1, fy0, fz1, fx2, fy1, fz2);
        addQuad(builder, matrix, fx2, fy0, fz2, fx1, fy1, fz1);
    }

    /**
     * Vertices go bottom-start, top-start, top-end, bottom-end, forming one rectangle between the
     * two ground points.
     */
    private void addQuad(BufferBuilder builder, Matrix4f matrix, float x1, float y0, float z1, float x2, float y1, float z2) {
        builder.m_252986_(matrix, x1, y0, z1).m_85950_(COLOR_R, COLOR_G, COLOR_B, COLOR_A).m_5752_();
        builder.m_252986_(matrix, x1, y1, z1).m_85950_(COLOR_R, COLOR_G, COLOR_B, COLOR_A).m_5752_();
        builder.m_252986_(matrix, x2, y1, z2).m_85950_(COLOR_R, COLOR_G, COLOR_B, COLOR_A).m_5752_();
        builder.m_252986_(matrix, x2, y0, z2).m_85950_(COLOR_R, COLOR_G, COLOR_B, COLOR_A).m_5752_();
    }

    private double distanceSq(double ax, double az, double bx, double bz) {
        double dx = ax - bx;
        double dz = az - bz;
        return dx * dx + dz * dz;
    }
}
