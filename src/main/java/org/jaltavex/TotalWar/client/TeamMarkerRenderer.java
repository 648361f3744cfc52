/*
 * Draws a single waypoint marker, a diamond with the distance above it and the owner's name below,
 * that stays visible through terrain. Each after-weather frame it uses the shared team marker from
 * WarClientState if one exists, and otherwise the player's local marker. An expired marker is
 * cleared from WarClientState here instead of being drawn. A team marker is also hidden when it is
 * neutral or belongs to a match other than the active one. Depth testing is off for the whole draw
 * and is restored after the text buffer is flushed.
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
import net.minecraft.client.gui.Font;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import org.joml.Matrix4f;
import org.jaltavex.TotalWar.match.Team;

public class TeamMarkerRenderer {
    private static final double MAX_RENDER_DIST = 30.0D * 30.0D;

    @SubscribeEvent
    public void onRenderLevel(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_WEATHER) {
            return;
        }

        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer player = mc.f_91074_;
        if (player == null || mc.f_91073_ == null) {
            return;
        }

        if (!WarClientState.hasTeamMarker() && !WarClientState.hasLocalMarker()) {
            return;
        }

        // The team marker takes priority, and the local marker is used only when no team marker
        // exists.
        boolean useTeamMarker = WarClientState.hasTeamMarker();
        Team markerTeam = Team.NEUTRAL;
        double worldX;
        double worldY;
        double worldZ;
        String owner;
        if (useTeamMarker) {
            markerTeam = WarClientState.getTeamMarkerTeam();
            if (markerTeam == Team.NEUTRAL) {
                return;
            }
            String activeMatchId = WarClientState.getActiveMatchId();
            // A marker from another match is hidden only when the client knows a non-blank active
            // match id; with no id, any team marker is shown.
            if (activeMatchId != null && !activeMatchId.isBlank()
                    && !activeMatchId.equals(WarClientState.getTeamMarkerMatchId())) {
                return;
            }
            int remaining = WarClientState.getTeamMarkerRemainingSeconds();
            // Expiry is detected while rendering: once the remaining time reaches zero the marker
            // is cleared and nothing is drawn.
            if (remaining <= 0) {
                WarClientState.clearTeamMarker();
                return;
            }
            worldX = WarClientState.getTeamMarkerX();
            worldY = WarClientState.getTeamMarkerY();
            worldZ = WarClientState.getTeamMarkerZ();
            owner = WarClientState.getTeamMarkerOwner();
        } else {
            int remaining = WarClientState.getLocalMarkerRemainingSeconds();
            if (remaining <= 0) {
                WarClientState.clearLocalMarker();
                return;
            }
            worldX = WarClientState.getLocalMarkerX();
            worldY = WarClientState.getLocalMarkerY();
            worldZ = WarClientState.getLocalMarkerZ();
            owner = WarClientState.getLocalMarkerOwner();
            // Local markers store no team, so they are given team A, which selects the red colour
            // below.
            markerTeam = Team.A;
        }

        Camera camera = event.getCamera();
        double distSq = player.m_20275_(worldX, worldY, worldZ);
        if (distSq > MAX_RENDER_DIST * MAX_RENDER_DIST) {
            return;
        }

        float dist = (float) Math.sqrt(distSq);
        int meters = Math.round(dist);

        // A fresh pose stack is used instead of the event's, so the camera position is subtracted
        // explicitly below to make the coordinates camera-relative.
        PoseStack poseStack = new PoseStack();
        Font font = mc.f_91062_;
        MultiBufferSource.BufferSource buffer = mc.m_91269_().m_110104_();

        // Team A gets red and every other team gets blue. The top byte is full alpha, but only the
        // RGB bytes are used by the diamond.
        int color = markerTeam == Team.A ? 0xFFE04F4F : 0xFF4FA4E0;
        // The diamond shrinks logarithmically with distance and is clamped between 14 and 28. At 0
        // m it is 28, at 20 m it is about 28 - 3·ln 21 ≈ 18.9, and from about 105 m on it stays at
        // 14.
        float size = Mth.m_14036_(28.0F - (float) Math.log1p(dist) * 3.0F, 14.0F, 28.0F);

        // With depth testing off, the marker and its text draw over any blocks in the way.
        RenderSystem.disableDepthTest();
        poseStack.m_85836_();
        poseStack.m_85837_(-camera.m_90583_().f_82479_, -camera.m_90583_().f_82480_, -camera.m_90583_().f_82481_);
        // The marker floats 2.4 blocks above its stored position.
        poseStack.m_85837_(worldX, worldY + 2.4D, worldZ);
        poseStack.m_252781_(camera.m_253121_());
        float scale = 0.03F;
        // Negative X and Y scale keeps the text upright and readable.
        poseStack.m_85841_(-scale, -scale, scale);

        // A black diamond 3 units larger is drawn first at 45% opacity, so the coloured one on top
        // shows a dark border. Drawing them in the other order would cover the colour.
        renderDiamond(poseStack.m_85850_().m_252922_(), size + 3.0F, 0xFF000000, 0.45F);
        renderDiamond(poseStack.m_85850_().m_252922_(), size, color, 0.9F);

        String top = Component.m_237110_("hud.totalwar.distance_meters", meters).getString();
        float topW = font.m_92895_(top);
        // The distance text sits above the diamond, with its top edge one font height plus 6 units
        // above the diamond's top tip.
        font.m_271703_(top, -topW / 2.0F, -size - font.f_92710_ - 6.0F, color, true,
            poseStack.m_85850_().m_252922_(), buffer, Font.DisplayMode.NORMAL,
            0, net.minecraft.client.renderer.LightTexture.FULL_BRIGHT);

        // The owner line is left out when the name is null or blank.
        if (owner != null && !owner.isBlank()) {
            float bottomW = font.m_92895_(owner);
            font.m_271703_(owner, -bottomW / 2.0F, size + 6.0F, color, true,
                poseStack.m_85850_().m_252922_(), buffer, Font.DisplayMode.NORMAL,
                0, net.minecraft.client.renderer.LightTexture.FULL_BRIGHT);
        }

        poseStack.m_85849_();
        // The text is only buffered until this flush, so it must happen before depth testing is
        // re-enabled, or the text would be hidden behind blocks.
        buffer.m_109911_();
        RenderSystem.enableDepthTest();
    }

    private void renderDiamond(Matrix4f matrix, float size, int color, float alpha) {
        // Only the RGB bytes of the colour are used; the alpha comes from the separate argument,
        // clamped to 0–1.
        float r = (color >> 16 & 0xFF) / 255.0F;
        float g = (color >> 8 & 0xFF) / 255.0F;
        float b = (color & 0xFF) / 255.0F;
        float a = Mth.m_14036_(alpha, 0.0F, 1.0F);

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        // Culling is turned off so the quad stays visible whichever way its winding ends up after
        // the mirrored scale.
        RenderSystem.disableCull();
        RenderSystem.setShader(GameRenderer::m_172811_);

        BufferBuilder builder = Tesselator.m_85913_().m_85915_();
        // The four vertices of the fan, in the order top, right, bottom, left, form a diamond
        // centred on the origin whose half-diagonal is size.
        builder.m_166779_(VertexFormat.Mode.TRIANGLE_FAN, DefaultVertexFormat.f_85815_);
        builder.m_252986_(matrix, 0.0F, size, 0.0F).m_85950_(r, g, b, a).m_5752_();
        builder.m_252986_(matrix, size, 0.0F, 0.0F).m_85950_(r, g, b, a).m_5752_();
        builder.m_252986_(matrix, 0.0F, -size, 0.0F).m_85950_(r, g, b, a).m_5752_();
        builder.m_252986_(matrix, -size, 0.0F, 0.0F).m_85950_(r, g, b, a).m_5752_();
        // The fan is drawn immediately, and then the cull and blend state is restored.
        Tesselator.m_85913_().m_85914_();
        RenderSystem.enableCull();
        RenderSystem.disableBlend();
    }
}
