// Stand-in for Minecraft 1.20.1's ClientPacketListener: only what this project calls, written from its callers.
package net.minecraft.client.multiplayer;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ServerboundClientCommandPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * The client's connection: the online player list (an entry for each player the host adds) and
 * packets sent to the server, of which the respawn request is queued on the server.
 */
public class ClientPacketListener {
    private final Minecraft minecraft;
    private final Map<UUID, PlayerInfo> players = new LinkedHashMap<>();

    public ClientPacketListener(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** getPlayerInfo(UUID): null for a player not online. */
    public PlayerInfo m_104949_(UUID id) {
        return players.get(id);
    }

    /** getOnlinePlayers. */
    public Collection<PlayerInfo> m_105142_() {
        return Collections.unmodifiableCollection(players.values());
    }

    /** send: PERFORM_RESPAWN has the server respawn this client's player (queued on the server). */
    public void m_104955_(Packet<?> packet) {
        if (packet instanceof ServerboundClientCommandPacket command
                && command.getAction() == ServerboundClientCommandPacket.Action.PERFORM_RESPAWN) {
            MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
            LocalPlayer local = minecraft.f_91074_;
            if (server == null || local == null) {
                return;
            }
            UUID id = local.m_20148_();
            server.execute(() -> {
                ServerPlayer player = server.m_6846_().m_11259_(id);
                if (player != null) {
                    server.m_6846_().m_11236_(player, false);
                }
            });
        }
    }

    /** Plain: adds the player to the online list (kept if already there). */
    public PlayerInfo addPlayer(GameProfile profile) {
        return players.computeIfAbsent(profile.getId(), id -> new PlayerInfo(profile));
    }
}
