/*
 * Delivers a match id, a kill-coin count and a list of priced item entries to the client's
 * openMagazine handler. The constructor and getItems both copy the list, so neither the caller's
 * list nor a list handed out later can change the packet's contents. Each entry travels as an id,
 * name, description, cost and an item value, and decode reads them back in that order.
 */
package org.jaltavex.TotalWar.net.packet;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

import org.jaltavex.TotalWar.net.ClientPacketHandler;
import org.jaltavex.TotalWar.net.WarNetwork;
import org.jaltavex.TotalWar.net.data.MagazineItemData;

public class OpenMagazinePacket {
    private final String matchId;
    private final int killCoins;
    private final List<MagazineItemData> items;

    public OpenMagazinePacket(String matchId, int killCoins, List<MagazineItemData> items) {
        // A null id becomes "" and a null list becomes empty, so encode never has to check either.
        this.matchId = matchId == null ? "" : matchId;
        this.killCoins = killCoins;
        this.items = items == null ? new ArrayList<>() : new ArrayList<>(items);
    }

    public String getMatchId() {
        return matchId;
    }

    public int getKillCoins() {
        return killCoins;
    }

    public List<MagazineItemData> getItems() {
        // A fresh copy is made on each call, so a caller's edits never reach the packet.
        return new ArrayList<>(items);
    }

    public static void encode(OpenMagazinePacket packet, FriendlyByteBuf buffer) {
        buffer.m_130070_(packet.matchId);
        buffer.m_130130_(packet.killCoins);
        buffer.m_130130_(packet.items.size());
        for (MagazineItemData item : packet.items) {
            buffer.m_130130_(item.id);
            buffer.m_130070_(item.name);
            buffer.m_130070_(item.description);
            buffer.m_130130_(item.cost);
            // The item value is written last in each record, matching the last read in decode's
            // constructor call.
            buffer.m_130055_(item.item);
        }
    }

    public static OpenMagazinePacket decode(FriendlyByteBuf buffer) {
        String matchId = buffer.m_130277_();
        int killCoins = buffer.m_130242_();
        int size = buffer.m_130242_();
        List<MagazineItemData> items = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            // Fields are read into locals first, which makes the read order explicit: id, name,
            // description, cost, then the item value.
            int id = buffer.m_130242_();
            String name = buffer.m_130277_();
            String description = buffer.m_130277_();
            int cost = buffer.m_130242_();
            items.add(new MagazineItemData(id, name, description, cost, buffer.m_130267_()));
        }
        return new OpenMagazinePacket(matchId, killCoins, items);
    }

    public static void handle(OpenMagazinePacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            ClientPacketHandler handler = WarNetwork.getClientHandler();
            if (handler != null) {
                handler.openMagazine(packet);
            }
        });
        context.setPacketHandled(true);
    }
}
