/*
 * Sends the client a list of plot slots and a list of maps for its openPlotConfig screen. Each
 * slot travels as an int index, two strings, four ints for size and offset, and two flags, and
 * each map as two strings. decode rebuilds both lists in that order, and handle runs the client
 * handler on the main thread.
 */
package org.jaltavex.TotalWar.net.packet;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

import org.jaltavex.TotalWar.net.ClientPacketHandler;
import org.jaltavex.TotalWar.net.WarNetwork;
import org.jaltavex.TotalWar.net.data.MapSummary;
import org.jaltavex.TotalWar.net.data.PlotSlotSummary;

public class OpenPlotConfigPacket {
    private final List<PlotSlotSummary> slots;
    private final List<MapSummary> maps;

    public OpenPlotConfigPacket(List<PlotSlotSummary> slots, List<MapSummary> maps) {
        this.slots = slots;
        this.maps = maps;
    }

    public List<PlotSlotSummary> getSlots() {
        return slots;
    }

    public List<MapSummary> getMaps() {
        return maps;
    }

    public static void encode(OpenPlotConfigPacket packet, FriendlyByteBuf buffer) {
        buffer.m_130130_(packet.slots.size());
        for (PlotSlotSummary slot : packet.slots) {
            buffer.m_130130_(slot.index);
            // Null slot strings are sent as "", so after decode a slot never has a null mapId or
            // displayName; a slot with no map arrives with an empty mapId.
            buffer.m_130070_(slot.mapId == null ? "" : slot.mapId);
            buffer.m_130070_(slot.displayName == null ? "" : slot.displayName);
            buffer.m_130130_(slot.sizeX);
            buffer.m_130130_(slot.sizeZ);
            buffer.m_130130_(slot.offsetX);
            buffer.m_130130_(slot.offsetZ);
            // generated and active are read back by the two readBoolean calls in the same
            // positions, so swapping them here would silently swap the flags.
            buffer.writeBoolean(slot.generated);
            buffer.writeBoolean(slot.active);
        }
        buffer.m_130130_(packet.maps.size());
        for (MapSummary map : packet.maps) {
            // Map ids and names get the same null-to-empty treatment.
            buffer.m_130070_(map.id == null ? "" : map.id);
            buffer.m_130070_(map.name == null ? "" : map.name);
        }
    }

    public static OpenPlotConfigPacket decode(FriendlyByteBuf buffer) {
        int slotCount = buffer.m_130242_();
        List<PlotSlotSummary> slots = new ArrayList<>();
        for (int i = 0; i < slotCount; i++) {
            // Nine reads per slot, in left-to-right argument order: index, mapId, displayName,
            // sizeX, sizeZ, offsetX, offsetZ, generated, active.
            slots.add(new PlotSlotSummary(buffer.m_130242_(), buffer.m_130277_(), buffer.m_130277_(),
                    buffer.m_130242_(), buffer.m_130242_(), buffer.m_130242_(), buffer.m_130242_(),
                    buffer.readBoolean(), buffer.readBoolean()));
        }
        int mapCount = buffer.m_130242_();
        List<MapSummary> maps = new ArrayList<>();
        for (int i = 0; i < mapCount; i++) {
            maps.add(new MapSummary(buffer.m_130277_(), buffer.m_130277_()));
        }
        return new OpenPlotConfigPacket(slots, maps);
    }

    public static void handle(OpenPlotConfigPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        // The packet is forwarded on the main thread and dropped if no client handler is
        // registered.
        context.enqueueWork(() -> {
            ClientPacketHandler handler = WarNetwork.getClientHandler();
            if (handler != null) {
                handler.openPlotConfig(packet);
            }
        });
        context.setPacketHandled(true);
    }
}
