/*
 * Polls two key mappings at the end of each client tick. The magazine key toggles: it closes an
 * open WarMagazineScreen, or otherwise asks the server for the magazine. The marker key casts a
 * ray from the player's view. If a match is running, it sends the hit position to the server as a
 * team marker; otherwise it keeps a marker on this client only.
 */
package org.jaltavex.TotalWar.client;

import net.minecraft.client.Minecraft;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import org.jaltavex.TotalWar.client.screen.WarMagazineScreen;
import org.jaltavex.TotalWar.net.WarNetwork;
import org.jaltavex.TotalWar.net.packet.PlaceTeamMarkerPacket;
import org.jaltavex.TotalWar.net.packet.RequestMagazinePacket;

public class WarClientKeyHandler {
    @SubscribeEvent
    public void onClientTick(TickEvent.ClientTickEvent event) {
        // Only the end phase is handled, so each press is checked once per tick.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        if (WarKeyMappings.OPEN_MAGAZINE != null && WarKeyMappings.OPEN_MAGAZINE.m_90859_()) {
            Minecraft mc = Minecraft.m_91087_();
            if (mc.f_91080_ instanceof WarMagazineScreen) {
                mc.m_91152_(null);
                // Returning here also skips the marker key for this tick.
                return;
            }

            if (mc.f_91074_ == null) {
                return;
            }

            WarNetwork.sendToServer(new RequestMagazinePacket());
        }

        if (WarKeyMappings.PLACE_TEAM_MARKER != null && WarKeyMappings.PLACE_TEAM_MARKER.m_90859_()) {
            Minecraft mc = Minecraft.m_91087_();
            if (mc.f_91074_ == null) {
                return;
            }

            String matchId = WarClientState.getActiveMatchId();

            // The ray looks up to 600 blocks along the player's view, and a miss places nothing.
            HitResult hit = mc.f_91074_.m_19907_(600.0D, 0.0F, false);
            if (hit == null || hit.m_6662_() == HitResult.Type.MISS) {
                return;
            }

            Vec3 pos = hit.m_82450_();
            if (pos == null) {
                return;
            }

            // Without a running match that has a non-blank id, the marker is stored only on this
            // client, named after the player, with a duration of 10.
            if (matchId == null || matchId.isBlank() || !WarClientState.isMatchRunning()) {
                WarClientState.setLocalMarker(
                    pos.f_82479_,
                    pos.f_82480_,
                    pos.f_82481_,
                    mc.f_91074_.m_36316_().getName(),
                    10
                );
            } else {
                WarNetwork.sendToServer(new PlaceTeamMarkerPacket(matchId, pos.f_82479_, pos.f_82480_, pos.f_82481_));
            }
            // The confirmation sound plays on both paths, before any reply from the server.
            mc.f_91074_.m_5496_(SoundEvents.f_12490_.m_203334_(), 0.8F, 1.2F);
        }
    }
}
