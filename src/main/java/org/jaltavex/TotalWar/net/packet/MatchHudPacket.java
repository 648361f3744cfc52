/*
 * Carries one HUD snapshot of a match from server to client. It holds team scores, owned counts,
 * the score target, remaining seconds, a running flag, a killCoins value and a clear flag. It also
 * holds an X/Z slot rectangle in whole numbers and a centre plus radius for each of two bases. The
 * fields are final and exposed only through getters. encode writes them in declaration order and
 * decode must read the same sequence, because the constructor takes them by position. On the game
 * thread the whole packet is passed to updateHud, if a client handler is registered.
 */
package org.jaltavex.TotalWar.net.packet;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

import org.jaltavex.TotalWar.net.ClientPacketHandler;
import org.jaltavex.TotalWar.net.WarNetwork;

public class MatchHudPacket {
    private final String matchId;
    private final int scoreA;
    private final int scoreB;
    private final int ownedA;
    private final int ownedB;
    private final int scoreToWin;
    private final int timeRemainingSeconds;
    private final boolean matchRunning;
    private final int killCoins;
    /**
     * The clear flag travels with every data field, so a packet with it set still carries a full
     * snapshot.
     */
    private final boolean clear;
    /**
     * The slot bounds cover X and Z only, with no Y extent sent.
     */
    private final int slotMinX;
    private final int slotMinZ;
    private final int slotMaxX;
    private final int slotMaxZ;
    /**
     * Each base is a centre point plus a radius, all sent as full doubles.
     */
    private final double baseAX;
    private final double baseAY;
    private final double baseAZ;
    private final double baseARadius;
    private final double baseBX;
    private final double baseBY;
    private final double baseBZ;
    private final double baseBRadius;

    /**
     * Many parameters share a type, so swapping two ints or two doubles still compiles but
     * silently mixes up fields. Keep this order in step with encode and decode.
     */
    public MatchHudPacket(String matchId, int scoreA, int scoreB, int ownedA, int ownedB,
                          int scoreToWin, int timeRemainingSeconds, boolean matchRunning,
                          int killCoins, boolean clear, int slotMinX, int slotMinZ, int slotMaxX, int slotMaxZ,
                          double baseAX, double baseAY, double baseAZ, double baseARadius,
                          double baseBX, double baseBY, double baseBZ, double baseBRadius) {
        this.matchId = matchId;
        this.scoreA = scoreA;
        this.scoreB = scoreB;
        this.ownedA = ownedA;
        this.ownedB = ownedB;
        this.scoreToWin = scoreToWin;
        this.timeRemainingSeconds = timeRemainingSeconds;
        this.matchRunning = matchRunning;
        this.killCoins = killCoins;
        this.clear = clear;
        this.slotMinX = slotMinX;
        this.slotMinZ = slotMinZ;
        this.slotMaxX = slotMaxX;
        this.slotMaxZ = slotMaxZ;
        this.baseAX = baseAX;
        this.baseAY = baseAY;
        this.baseAZ = baseAZ;
        this.baseARadius = baseARadius;
        this.baseBX = baseBX;
        this.baseBY = baseBY;
        this.baseBZ = baseBZ;
        this.baseBRadius = baseBRadius;
    }

    public String getMatchId() {
        return matchId;
    }

    public int getScoreA() {
        return scoreA;
    }

    public int getScoreB() {
        return scoreB;
    }

    public int getOwnedA() {
        return ownedA;
    }

    public int getOwnedB() {
        return ownedB;
    }

    public int getScoreToWin() {
        return scoreToWin;
    }

    public int getTimeRemainingSeconds() {
        return timeRemainingSeconds;
    }

    public boolean isMatchRunning() {
        return matchRunning;
    }

    public int getKillCoins() {
        return killCoins;
    }

    public boolean isClear() {
        return clear;
    }

    public int getSlotMinX() {
        return slotMinX;
    }

    public int getSlotMinZ() {
        return slotMinZ;
    }

    public int getSlotMaxX() {
        return slotMaxX;
    }

    public int getSlotMaxZ() {
        return slotMaxZ;
    }

    public double getBaseAX() {
        return baseAX;
    }

    public double getBaseAY() {
        return baseAY;
    }

    public double getBaseAZ() {
        return baseAZ;
    }

    public double getBaseARadius() {
        return baseARadius;
    }

    public double getBaseBX() {
        return baseBX;
    }

    public double getBaseBY() {
        return baseBY;
    }

    public double getBaseBZ() {
        return baseBZ;
    }

    public double getBaseBRadius() {
        return baseBRadius;
    }

    /**
     * Write order: match id, six ints (scores, owned counts, score to win, seconds), running flag,
     * killCoins, clear flag, four slot ints, then eight doubles for base A and then base B. Ints
     * written with m_130130_ are read back with m_130242_.
     */
    public static void encode(MatchHudPacket packet, FriendlyByteBuf buffer) {
        buffer.m_130070_(packet.matchId);
        buffer.m_130130_(packet.scoreA);
        buffer.m_130130_(packet.scoreB);
        buffer.m_130130_(packet.ownedA);
        buffer.m_130130_(packet.ownedB);
        buffer.m_130130_(packet.scoreToWin);
        buffer.m_130130_(packet.timeRemainingSeconds);
        buffer.writeBoolean(packet.matchRunning);
        buffer.m_130130_(packet.killCoins);
        buffer.writeBoolean(packet.clear);
        buffer.m_130130_(packet.slotMinX);
        buffer.m_130130_(packet.slotMinZ);
        buffer.m_130130_(packet.slotMaxX);
        buffer.m_130130_(packet.slotMaxZ);
        buffer.writeDouble(packet.baseAX);
        buffer.writeDouble(packet.baseAY);
        buffer.writeDouble(packet.baseAZ);
        buffer.writeDouble(packet.baseARadius);
        buffer.writeDouble(packet.baseBX);
        buffer.writeDouble(packet.baseBY);
        buffer.writeDouble(packet.baseBZ);
        buffer.writeDouble(packet.baseBRadius);
    }

    /**
     * Arguments are evaluated left to right, so each read lands on the parameter in the same
     * position. The two readBoolean calls sit 8th and 10th, which matches matchRunning and clear.
     */
    public static MatchHudPacket decode(FriendlyByteBuf buffer) {
        return new MatchHudPacket(
                buffer.m_130277_(),
                buffer.m_130242_(),
                buffer.m_130242_(),
                buffer.m_130242_(),
                buffer.m_130242_(),
                buffer.m_130242_(),
                buffer.m_130242_(),
                buffer.readBoolean(),
                buffer.m_130242_(),
                buffer.readBoolean(),
                buffer.m_130242_(),
                buffer.m_130242_(),
                buffer.m_130242_(),
                buffer.m_130242_(),
                buffer.readDouble(),
                buffer.readDouble(),
                buffer.readDouble(),
                buffer.readDouble(),
                buffer.readDouble(),
                buffer.readDouble(),
                buffer.readDouble(),
                buffer.readDouble()
        );
    }

    /**
     * updateHud is called from the queued work, not directly. With no registered client handler,
     * the snapshot is dropped.
     */
    public static void handle(MatchHudPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            ClientPacketHandler handler = WarNetwork.getClientHandler();
            if (handler != null) {
                handler.updateHud(packet);
            }
        });
        context.setPacketHandled(true);
    }
}
