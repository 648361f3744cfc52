/*
 * Sends the full detail of one map slot from the server to a client. The detail is the slot
 * summary, a bounding box, two bases, a list of control points and an optional color array. encode
 * and decode walk the same field order, with each variable-length part prefixed by its count.
 * writeBase and readBase use a fixed-size layout, so an absent base does not shift later fields.
 * On the client, handle passes the decoded packet to the ClientPacketHandler from WarNetwork, if
 * one is registered.
 */
package org.jaltavex.TotalWar.net.packet;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

import org.jaltavex.TotalWar.net.ClientPacketHandler;
import org.jaltavex.TotalWar.net.WarNetwork;
import org.jaltavex.TotalWar.net.data.PlotBaseData;
import org.jaltavex.TotalWar.net.data.PlotDetailData;
import org.jaltavex.TotalWar.net.data.PlotPointData;
import org.jaltavex.TotalWar.net.data.PlotSlotSummary;

public class PlotDetailPacket {
    private final PlotDetailData detail;

    public PlotDetailPacket(PlotDetailData detail) {
        this.detail = detail;
    }

    public PlotDetailData getDetail() {
        return detail;
    }

    /**
     * detail, detail.slot and detail.points are dereferenced without checks, so they must be
     * non-null. The string fields, the bases and mapColors may be null.
     */
    public static void encode(PlotDetailPacket msg, FriendlyByteBuf buffer) {
        PlotDetailData detail = msg.detail;
        PlotSlotSummary slot = detail.slot;
        buffer.m_130130_(slot.index);
        buffer.m_130070_(slot.mapId == null ? "" : slot.mapId);
        buffer.m_130070_(slot.displayName == null ? "" : slot.displayName);
        buffer.m_130130_(slot.sizeX);
        buffer.m_130130_(slot.sizeZ);
        buffer.m_130130_(slot.offsetX);
        buffer.m_130130_(slot.offsetZ);
        buffer.writeBoolean(slot.generated);
        buffer.writeBoolean(slot.active);

        buffer.m_130130_(detail.minX);
        buffer.m_130130_(detail.minY);
        buffer.m_130130_(detail.minZ);
        buffer.m_130130_(detail.maxX);
        buffer.m_130130_(detail.maxY);
        buffer.m_130130_(detail.maxZ);

        writeBase(buffer, detail.baseA);
        writeBase(buffer, detail.baseB);

        // The count goes first so decode knows how many six-field point records follow.
        buffer.m_130130_(detail.points.size());
        for (PlotPointData point : detail.points) {
            buffer.m_130070_(point.id == null ? "" : point.id);
            buffer.m_130070_(point.name == null ? "" : point.name);
            buffer.writeDouble(point.x);
            buffer.writeDouble(point.y);
            buffer.writeDouble(point.z);
            buffer.writeDouble(point.radius);
        }

        // A null array and an empty array both go out as count 0, and decode turns count 0 into
        // null, so an empty array arrives as null.
        if (detail.mapColors == null) {
            buffer.m_130130_(0);
        } else {
            buffer.m_130130_(detail.mapColors.length);
            for (int color : detail.mapColors) {
                buffer.writeInt(color);
            }
        }
    }

    public static PlotDetailPacket decode(FriendlyByteBuf buffer) {
        // Java evaluates constructor arguments left to right, so these reads consume the buffer in
        // the order encode wrote the slot fields. Reordering the arguments here or in
        // PlotSlotSummary breaks the layout.
        PlotSlotSummary slot = new PlotSlotSummary(
                buffer.m_130242_(),
                buffer.m_130277_(),
                buffer.m_130277_(),
                buffer.m_130242_(),
                buffer.m_130242_(),
                buffer.m_130242_(),
                buffer.m_130242_(),
                buffer.readBoolean(),
                buffer.readBoolean()
        );

        int minX = buffer.m_130242_();
        int minY = buffer.m_130242_();
        int minZ = buffer.m_130242_();
        int maxX = buffer.m_130242_();
        int maxY = buffer.m_130242_();
        int maxZ = buffer.m_130242_();

        PlotBaseData baseA = readBase(buffer);
        PlotBaseData baseB = readBase(buffer);

        int pointCount = buffer.m_130242_();
        List<PlotPointData> points = new ArrayList<>();
        for (int i = 0; i < pointCount; i++) {
            points.add(new PlotPointData(
                    buffer.m_130277_(),
                    buffer.m_130277_(),
                    buffer.readDouble(),
                    buffer.readDouble(),
                    buffer.readDouble(),
                    buffer.readDouble()
            ));
        }

        // A count of 0 leaves colors null instead of allocating an empty array.
        int colorCount = buffer.m_130242_();
        int[] colors = null;
        if (colorCount > 0) {
            colors = new int[colorCount];
            for (int i = 0; i < colorCount; i++) {
                colors[i] = buffer.readInt();
            }
        }

        return new PlotDetailPacket(new PlotDetailData(
                slot, minX, minY, minZ, maxX, maxY, maxZ, baseA, baseB, points, colors
        ));
    }

    public static void handle(PlotDetailPacket msg, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ctx.enqueueWork(() -> {
            // If no client handler is registered, the detail is dropped silently.
            ClientPacketHandler handler = WarNetwork.getClientHandler();
            if (handler != null) {
                handler.updatePlotDetail(msg);
            }
        });
        ctx.setPacketHandled(true);
    }

    /**
     * An absent base still writes a false flag and zeroed coordinates and angles, keeping every
     * base the same width on the wire.
     */
    private static void writeBase(FriendlyByteBuf buffer, PlotBaseData base) {
        if (base == null) {
            buffer.writeBoolean(false);
            buffer.writeDouble(0.0);
            buffer.writeDouble(0.0);
            buffer.writeDouble(0.0);
            buffer.writeFloat(0.0f);
            buffer.writeFloat(0.0f);
            return;
        }
        buffer.writeBoolean(base.set);
        buffer.writeDouble(base.x);
        buffer.writeDouble(base.y);
        buffer.writeDouble(base.z);
        buffer.writeFloat(base.yaw);
        buffer.writeFloat(base.pitch);
    }

    /**
     * Never returns null: an absent base comes back as a PlotBaseData with set false and all
     * zeros, so callers must check set rather than null.
     */
    private static PlotBaseData readBase(FriendlyByteBuf buffer) {
        boolean set = buffer.readBoolean();
        double x = buffer.readDouble();
        double y = buffer.readDouble();
        double z = buffer.readDouble();
        float yaw = buffer.readFloat();
        float pitch = buffer.readFloat();
        return new PlotBaseData(set, x, y, z, yaw, pitch);
    }
}
