/*
 * Carries one plot-editing command from a client to the server: an ActionType plus every argument
 * any action may need, so the wire layout is the same for all seven actions. encode writes the
 * fields in a fixed order and decode reads them back in that same order, so the two must always
 * change together. handle runs the request on the main thread. It drops the request unless the
 * sender passes m_20310_(2) and WarControl, its config and its MatchManager are all present. It
 * then routes slot actions to MatchManager and base or control point actions to WarControl.
 */
package org.jaltavex.TotalWar.net.packet;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

import org.jaltavex.TotalWar.WarControl;
import org.jaltavex.TotalWar.match.MatchManager;

public class PlotActionPacket {
    /**
     * Each constant's ordinal is what goes on the wire, so reordering or inserting constants
     * changes what packets built with the old order mean.
     */
    public enum ActionType {
        UPDATE_SLOT,
        REGENERATE_SLOT,
        DELETE_SLOT,
        REPLACE_SLOT,
        SET_BASE,
        ADD_POINT,
        DELETE_POINT
    }

    /**
     * Fields the chosen action does not use still travel. For example, UPDATE_SLOT reads only
     * mapId, while ADD_POINT uses mapId, pointId, name, radius and x, y, z.
     */
    private final ActionType action;
    private final String mapId;
    private final String targetMapId;
    private final String pointId;
    private final String name;
    private final double radius;
    private final double x;
    private final double y;
    private final double z;
    private final String team;

    public PlotActionPacket(ActionType action, String mapId, String targetMapId, String pointId, 
                           String name, double radius, double x, double y, double z, String team) {
        this.action = action;
        this.mapId = mapId;
        this.targetMapId = targetMapId;
        this.pointId = pointId;
        this.name = name;
        this.radius = radius;
        this.x = x;
        this.y = y;
        this.z = z;
        this.team = team;
    }

    public static void encode(PlotActionPacket msg, FriendlyByteBuf buffer) {
        buffer.m_130130_(msg.action.ordinal());
        // Null strings are written as empty strings, so after decode these fields hold "" rather
        // than null.
        buffer.m_130070_(msg.mapId == null ? "" : msg.mapId);
        buffer.m_130070_(msg.targetMapId == null ? "" : msg.targetMapId);
        buffer.m_130070_(msg.pointId == null ? "" : msg.pointId);
        buffer.m_130070_(msg.name == null ? "" : msg.name);
        buffer.writeDouble(msg.radius);
        buffer.writeDouble(msg.x);
        buffer.writeDouble(msg.y);
        buffer.writeDouble(msg.z);
        buffer.m_130070_(msg.team == null ? "" : msg.team);
    }

    public static PlotActionPacket decode(FriendlyByteBuf buffer) {
        int actionIdx = buffer.m_130242_();
        // The index is clamped into the enum's range rather than rejected. With seven constants, 9
        // becomes min(9, 6) = 6, which is DELETE_POINT, and -3 becomes max(0, -3) = 0, which is
        // UPDATE_SLOT.
        ActionType action = ActionType.values()[Math.max(0, Math.min(actionIdx, ActionType.values().length - 1))];
        String mapId = buffer.m_130277_();
        String targetMapId = buffer.m_130277_();
        String pointId = buffer.m_130277_();
        String name = buffer.m_130277_();
        double radius = buffer.readDouble();
        double x = buffer.readDouble();
        double y = buffer.readDouble();
        double z = buffer.readDouble();
        String team = buffer.m_130277_();
        return new PlotActionPacket(action, mapId, targetMapId, pointId, name, radius, x, y, z, team);
    }

    public static void handle(PlotActionPacket msg, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        // The work is queued rather than run here, and setPacketHandled below is called at once,
        // before this lambda executes.
        ctx.enqueueWork(() -> {
            ServerPlayer player = ctx.getSender();
            if (player == null) return;
            if (!player.m_20310_(2)) return;
            
            WarControl wc = WarControl.get();
            if (wc == null || wc.getConfigData() == null) return;
            MatchManager mm = wc.getMatchManager();
            if (mm == null) return;

            // There is no default branch because decode's clamp guarantees every decoded action
            // matches one case.
            switch (msg.action) {
                case UPDATE_SLOT -> mm.updateMapSlot(player, msg.mapId);
                case REGENERATE_SLOT -> mm.regenerateMapSlot(player, msg.mapId);
                case DELETE_SLOT -> mm.deleteMapSlot(player, msg.mapId);
                case REPLACE_SLOT -> mm.replaceMapSlot(player, msg.mapId, msg.targetMapId);
                case SET_BASE -> wc.setMapBaseAt(player, msg.mapId, msg.team, msg.x, msg.y, msg.z);
                case ADD_POINT -> wc.setControlPointAt(player, msg.mapId, msg.pointId, msg.radius, msg.name, msg.x, msg.y, msg.z);
                case DELETE_POINT -> wc.deleteControlPoint(player, msg.mapId, msg.pointId);
            }
        });
        ctx.setPacketHandled(true);
    }
}
