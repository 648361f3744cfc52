// Stand-in for Minecraft 1.20.1's ServerLevel: a level of the server, with its chunk source, players and spawn.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final ServerChunkCache chunkSource = new ServerChunkCache(this);
    private BlockPos spawnPos;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false, null);
        this.server = server;
    }

    /** getServer */
    @Override
    public MinecraftServer m_7654_() {
        return server;
    }

    /** getChunkSource */
    public ServerChunkCache m_7726_() {
        return chunkSource;
    }

    /** getEntity(UUID) */
    public Entity m_8791_(UUID id) {
        return getEntityByUuid(id);
    }

    public void addNewPlayer(ServerPlayer player) {
        m_7967_(player);
    }

    public List<ServerPlayer> serverPlayers() {
        List<ServerPlayer> out = new ArrayList<>();
        for (Entity entity : getAllEntities()) {
            if (entity instanceof ServerPlayer player) {
                out.add(player);
            }
        }
        return out;
    }

    /** The world spawn: the set one, else the top of the column at 0, 0. */
    public BlockPos getSharedSpawnPos() {
        return spawnPos != null ? spawnPos : new BlockPos(0, m_6924_(Heightmap.Types.MOTION_BLOCKING, 0, 0), 0);
    }

    /** Each player within 16 blocks (times the volume, if louder) hears it, except the one given. */
    @Override
    public void playSound(Entity except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        double range = 16.0 * Math.max(1.0f, volume);
        for (ServerPlayer player : serverPlayers()) {
            if (player != except && player.m_20275_(x, y, z) <= range * range) {
                player.sounds.add(sound);
            }
        }
    }
}
