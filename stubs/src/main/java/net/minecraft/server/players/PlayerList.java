// Stand-in for Minecraft 1.20.1's PlayerList: the online players, with login, logout and respawn.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.network.NetworkRegistry;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    /** getPlayer(UUID): null when not online */
    public ServerPlayer m_11259_(UUID id) {
        for (ServerPlayer player : players) {
            if (player.m_20148_().equals(id)) {
                return player;
            }
        }
        return null;
    }

    /** getPlayers */
    public List<ServerPlayer> m_11314_() {
        return Collections.unmodifiableList(players);
    }

    /**
     * Login: the mod channels check the client's versions (a refusal closes the connection), then
     * the player joins the list and its level, and PlayerLoggedInEvent is posted.
     */
    public void login(ServerPlayer player) {
        if (players.contains(player) || m_11259_(player.m_20148_()) != null) {
            throw new IllegalStateException("Player already online: " + player.m_6302_());
        }
        List<ResourceLocation> refused = NetworkRegistry.refusedChannels(player.f_8906_.f_9742_);
        if (!refused.isEmpty()) {
            throw new IllegalStateException("Connection closed - mismatched mod channel list: " + refused);
        }
        players.add(player);
        player.m_284548_().addNewPlayer(player);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    /** Logout: PlayerLoggedOutEvent is posted first, then the player leaves its vehicle, level and the list. */
    public void logout(ServerPlayer player) {
        if (!players.contains(player)) {
            return;
        }
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        player.m_6915_();
        player.stopRiding();
        player.m_9236_().removeEntity(player);
        players.remove(player);
    }

    /**
     * respawn(ServerPlayer, boolean keepAllPlayerData): full health and alive again, effects gone,
     * fed, moved to the overworld's spawn with no menu open, then PlayerRespawnEvent. Returns the
     * same player object.
     */
    public ServerPlayer m_11236_(ServerPlayer player, boolean keepAllPlayerData) {
        player.revive();
        player.m_21219_();
        player.m_36324_().m_38705_(20);
        player.m_6915_();
        ServerLevel overworld = server.overworld();
        BlockPos spawn = overworld.getSharedSpawnPos();
        player.m_8999_(overworld, spawn.m_123341_() + 0.5, spawn.m_123342_(), spawn.m_123343_() + 0.5, 0.0f, 0.0f);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(player));
        return player;
    }

    /** A system message (or action-bar line) to every online player. */
    public void broadcastSystemMessage(Component message, boolean actionBar) {
        for (ServerPlayer player : List.copyOf(players)) {
            player.m_5661_(message, actionBar);
        }
    }
}
