/*
 * Handles a client's request to open the magazine. The packet carries no payload. On the server it
 * checks that the sender is in a running match and turns the configured magazine entries into
 * MagazineItemData. It then replies with an OpenMagazinePacket carrying the match id, the player's
 * killCoins and the item list.
 */
package org.jaltavex.TotalWar.net.packet;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

import org.jaltavex.TotalWar.WarControl;
import org.jaltavex.TotalWar.config.MagazineConfig;
import org.jaltavex.TotalWar.config.MagazineEntryConfig;
import org.jaltavex.TotalWar.config.WarConfigData;
import org.jaltavex.TotalWar.match.MatchInstance;
import org.jaltavex.TotalWar.match.MatchManager;
import org.jaltavex.TotalWar.match.MatchState;
import org.jaltavex.TotalWar.match.PlayerMatchData;
import org.jaltavex.TotalWar.net.WarNetwork;
import org.jaltavex.TotalWar.net.data.MagazineItemData;
import org.jaltavex.TotalWar.util.ItemStackCodec;

public class RequestMagazinePacket {
    /**
     * Nothing is written, and decode builds an instance without reading anything.
     */
    public static void encode(RequestMagazinePacket msg, FriendlyByteBuf buffer) {
    }

    public static RequestMagazinePacket decode(FriendlyByteBuf buffer) {
        return new RequestMagazinePacket();
    }

    public static void handle(RequestMagazinePacket msg, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ctx.enqueueWork(() -> {
            ServerPlayer player = ctx.getSender();
            if (player == null) {
                return;
            }
            WarControl wc = WarControl.get();
            MatchManager mm = wc == null ? null : wc.getMatchManager();
            if (mm == null) {
                return;
            }
            MatchInstance match = mm.getMatchForPlayer(player);
            // Senders outside a match, or in a match not in RUNNING state, get no reply at all.
            if (match == null || match.getState() != MatchState.RUNNING) {
                return;
            }
            WarConfigData cfg = wc.getConfigData();
            MagazineConfig mag = cfg == null ? null : cfg.magazine;
            List<MagazineItemData> items = new ArrayList<>();
            // A missing config, magazine or item list still produces a reply, just with an empty
            // item list. Null entries are skipped.
            if (mag != null && mag.items != null) {
                for (MagazineEntryConfig entry : mag.items) {
                    if (entry == null) {
                        continue;
                    }
                    // Non-positive costs are sent as 1: a cost of 0 or -5 becomes 1, while a cost
                    // of 3 stays 3.
                    int cost = entry.cost > 0 ? entry.cost : 1;
                    items.add(new MagazineItemData(entry.id, entry.name, entry.description, cost,
                            ItemStackCodec.decode(entry.item)));
                }
            }
            // Coins come from MatchManager's player data, and a player with no data is shown 0
            // coins.
            PlayerMatchData data = mm.getPlayerData(player.m_20148_());
            int killCoins = data == null ? 0 : data.killCoins;
            WarNetwork.sendToClient(new OpenMagazinePacket(match.getId(), killCoins, items), player);
        });
        ctx.setPacketHandled(true);
    }
}
