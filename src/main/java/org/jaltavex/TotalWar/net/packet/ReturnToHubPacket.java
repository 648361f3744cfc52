/*
 * A payload-free request from a client to leave its current match or go back to the hub.
 * Afterwards the server resets the sender's game mode to SURVIVAL and calls m_5634_ and m_38705_
 * on them.
 */
package org.jaltavex.TotalWar.net.packet;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;
import net.minecraftforge.network.NetworkEvent;

import org.jaltavex.TotalWar.WarControl;
import org.jaltavex.TotalWar.match.MatchManager;

public class ReturnToHubPacket {
    public static void encode(ReturnToHubPacket msg, FriendlyByteBuf buf) {}
    public static ReturnToHubPacket decode(FriendlyByteBuf buf) { return new ReturnToHubPacket(); }
    public static void handle(ReturnToHubPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player != null) {
                WarControl wc = WarControl.get();
                MatchManager mm = wc == null ? null : wc.getMatchManager();
                if (mm != null) {
                    // Players in a match go through leaveMatch; everyone else is sent to the hub
                    // directly.
                    if (mm.isInMatch(player)) {
                        mm.leaveMatch(player);
                    } else {
                        mm.sendPlayerToHub(player);
                    }
                }
                // These resets run for any sender, even when WarControl or its MatchManager is
                // absent and no hub move took place.
                player.m_143403_(GameType.SURVIVAL);
                player.m_5634_(player.m_21233_());
                player.m_36324_().m_38705_(20);
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
