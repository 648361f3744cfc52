/*
 * Draws a floating text label above each capture point the client knows about, coloured by the
 * team that holds it. On the after-weather render stage it reads the point list from
 * WarClientState and skips points more than 512 blocks from the player. For each remaining point
 * it builds a short name-plus-distance label and draws it as camera-facing text. All labels go
 * into one shared buffer that is drawn once after the loop.
 */
package org.jaltavex.TotalWar.client;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import org.jaltavex.TotalWar.match.Team;
import org.jaltavex.TotalWar.net.data.PointMarkerData;

public class PointMarkerRenderer {
    @SubscribeEvent
    public void onRenderLevel(RenderLevelStageEvent event) {
        // Only this stage is handled, so the labels are drawn once per frame rather than at every
        // stage.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_WEATHER) return;

        Minecraft minecraft = Minecraft.m_91087_();
        LocalPlayer player = minecraft.f_91074_;
        if (player == null) return;

        List<PointMarkerData> points = WarClientState.getPointMarkers();
        if (points.isEmpty()) return;

        PoseStack poseStack = event.getPoseStack();
        Camera camera = event.getCamera();
        Font font = minecraft.f_91062_;
        MultiBufferSource.BufferSource buffer = minecraft.m_91269_().m_110104_();

        for (PointMarkerData point : points) {
            // Adding 0.5 on X and Z centres the label over the block, and the Y offset lifts it
            // 2.6 blocks above the point's stored height.
            double worldX = point.x + 0.5D;
            double worldY = point.y + 2.6D;
            double worldZ = point.z + 0.5D;

            double distSq = player.m_20275_(worldX, point.y, worldZ);
            // Points beyond 512 blocks are skipped, and comparing squared values avoids a square
            // root for culled points.
            if (distSq > 512.0D * 512.0D) continue;

            // For example, a squared distance of 2500 gives a label of 50 metres.
            int meters = (int) Math.round(Math.sqrt(distSq));
            Component label = formatLabel(point.name, point.owner, meters);
            int color = teamColor(point.owner);

            poseStack.m_85836_();
            // The stage's pose is camera-relative, so the camera position is subtracted.
            poseStack.m_85837_(worldX - camera.m_90583_().f_82479_, worldY - camera.m_90583_().f_82480_, worldZ - camera.m_90583_().f_82481_);
            // Rotating by the camera's orientation keeps the text facing the viewer.
            poseStack.m_252781_(camera.m_253121_());
            // Negative X and Y scale flips the glyphs so they read upright and left to right, and
            // 0.03 makes one font pixel 0.03 blocks wide.
            poseStack.m_85841_(-0.03F, -0.03F, 0.03F);

            float textWidth = font.m_92852_(label);
            // Starting at minus half the text width centres the label horizontally over the point.
            font.m_272077_(label, -textWidth / 2.0F, 0.0F, color, true, poseStack.m_85850_().m_252922_(),
                    buffer, Font.DisplayMode.NORMAL, 0, LightTexture.FULL_BRIGHT);
            poseStack.m_85849_();
        }

        // A single flush after the loop draws every buffered label together.
        buffer.m_109911_();
    }

    private Component formatLabel(String name, Team owner, int meters) {
        // A null or blank name falls back to a translated placeholder. The result is then cut to
        // four characters, so "Alpha Base" shows as "Alph".
        String label = name == null || name.isBlank() ? Component.m_237115_("hud.totalwar.point_marker.unknown").getString() : name.trim();
        if (label.length() > 4) {
            label = label.substring(0, 4);
        }

        return Component.m_237110_("hud.totalwar.point_marker", label, meters);
    }

    private int teamColor(Team owner) {
        if (owner == Team.A) {
            return 0xFF5555;
        }
        if (owner == Team.B) {
            return 0x5555FF;
        }
        // Any owner other than A or B, including null, gets grey.
        return 0xAAAAAA;
    }
}
