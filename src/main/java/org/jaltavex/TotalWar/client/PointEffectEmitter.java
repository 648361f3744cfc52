/*
 * Spawns client particle effects on every tenth end-of-tick that has a player and a level. Each
 * capture point within 192 blocks horizontally gets a team-coloured ground ring, a short vertical
 * column and two rotating rings. When match bounds are known, it also spawns red vertical lines
 * along the slot rectangle and red rings around both bases. All positions come from
 * WarClientState, which the packet handler fills.
 */
package org.jaltavex.TotalWar.client;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import org.joml.Vector3f;
import org.jaltavex.TotalWar.match.Team;
import org.jaltavex.TotalWar.net.data.PointMarkerData;

public class PointEffectEmitter {

    /**
     * Counts only end-phase ticks that have a player and a level. It is reset to zero each time
     * effects fire, so ticks spent without a level do not count toward the next burst.
     */
    private int tickCounter = 0;

    @SubscribeEvent
    public void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        Minecraft minecraft = Minecraft.m_91087_();
        LocalPlayer player = minecraft.f_91074_;
        Level level = minecraft.f_91073_;
        if (player == null || level == null) {
            return;
        }

        // 10ティックごとにエフェクト生成
        tickCounter++;
        if (tickCounter < 10) {
            return;
        }
        tickCounter = 0;

        long time = level.m_46467_();
        List<PointMarkerData> points = WarClientState.getPointMarkers();
        for (PointMarkerData point : points) {
            double dx = player.m_20185_() - point.x;
            double dz = player.m_20189_() - point.z;
            double distSq = dx * dx + dz * dz;
            // 遠すぎるポイントでは生成しない
            if (distSq > 192.0 * 192.0) {
                continue;
            }
            spawnRing(level, point);
            spawnColumn(level, point);
            spawnOrbitingRods(level, point, time);
        }

        if (WarClientState.hasWorldBounds()) {
            spawnBoundaryWalls(level, player.m_20185_(), player.m_20189_());
            spawnBaseRings(level);
        }
    }

    /**
     * Places 24 dust particles on a circle whose radius is at least 2, so a radius of 1 is raised
     * to 2. The circle is centred on the raw point coordinates, while the column and rods add 0.5.
     */
    private void spawnRing(Level level, PointMarkerData point) {
        int segments = 24;
        double radius = Math.max(2.0, point.radius);
        DustParticleOptions dust = dustForTeam(point.owner);
        for (int i = 0; i < segments; i++) {
            double angle = (Math.PI * 2.0 * i) / segments;
            double x = point.x + Math.cos(angle) * radius;
            double z = point.z + Math.sin(angle) * radius;
            level.m_7106_(dust, x, point.y + 0.15, z, 0.0, 0.0, 0.0);
        }
    }

    /**
     * Four particles centred on the block, at 1.4, 2.3, 3.2 and 4.1 above the point.
     */
    private void spawnColumn(Level level, PointMarkerData point) {
        DustParticleOptions dust = dustForTeam(point.owner);
        for (int i = 0; i < 4; i++) {
            double y = point.y + 1.4 + i * 0.9;
            level.m_7106_(dust, point.x + 0.5, y, point.z + 0.5, 0.0, 0.0, 0.0);
        }
    }

    /**
     * The radius is 60% of the point radius but at least 3.5: radius 10 gives 6, and radius 4
     * gives 3.5. The phase grows by 0.06 per unit of level time and is offset by the point
     * position, so neighbouring points do not turn in step. There are two rings of 8 particles,
     * 1.2 blocks apart, with the upper ring shifted by 0.6.
     */
    private void spawnOrbitingRods(Level level, PointMarkerData point, long time) {
        double radius = Math.max(3.5, point.radius * 0.6);
        int rings = 2;
        int count = 8;
        double base = time * 0.06 + (point.x + point.z) * 0.02;
        for (int r = 0; r < rings; r++) {
            double y = point.y + 1.0 + r * 1.2;
            double phase = base + r * 0.6;
            for (int i = 0; i < count; i++) {
                double angle = phase + (Math.PI * 2.0 * i) / count;
                double x = point.x + 0.5 + Math.cos(angle) * radius;
                double z = point.z + 0.5 + Math.sin(angle) * radius;
                // A small upward velocity makes the rod particles drift up.
                level.m_7106_(ParticleTypes.f_123810_, x, y, z, 0.0, 0.01, 0.0);
            }
        }
    }

    /**
     * Places posts every 6 blocks from the min to the max coordinate inclusive. For example, minX
     * 0 and maxX 20 give posts at 0, 6, 12 and 18. The max coordinate gets a post only if it falls
     * on a step, unlike the clamped pieces in the wall renderer.
     */
    private void spawnBoundaryWalls(Level level, double playerX, double playerZ) {
        int minX = WarClientState.getSlotMinX();
        int minZ = WarClientState.getSlotMinZ();
        int maxX = WarClientState.getSlotMaxX();
        int maxZ = WarClientState.getSlotMaxZ();
        if (minX == 0 && maxX == 0 && minZ == 0 && maxZ == 0) {
            return;
        }
        DustParticleOptions dust = new DustParticleOptions(new Vector3f(1.0f, 0.2f, 0.2f), 0.8f);
        int step = 6;
        double maxRangeSq = 160.0 * 160.0;
        for (int x = minX; x <= maxX; x += step) {
            if (distanceSq(playerX, playerZ, x, minZ) <= maxRangeSq) {
                spawnVerticalLine(level, x + 0.5, minZ + 0.5, dust);
            }
            if (distanceSq(playerX, playerZ, x, maxZ) <= maxRangeSq) {
                spawnVerticalLine(level, x + 0.5, maxZ + 0.5, dust);
            }
        }
        for (int z = minZ; z <= maxZ; z += step) {
            if (distanceSq(playerX, playerZ, minX, z) <= maxRangeSq) {
                spawnVerticalLine(level, minX + 0.5, z + 0.5, dust);
            }
            if (distanceSq(playerX, playerZ, maxX, z) <= maxRangeSq) {
                spawnVerticalLine(level, maxX + 0.5, z + 0.5, dust);
            }
        }
    }

    private void spawnBaseRings(Level level) {
        spawnBaseRing(level, WarClientState.getBaseAX(), WarClientState.getBaseAY(), WarClientState.getBaseAZ(), WarClientState.getBaseARadius());
        spawnBaseRing(level, WarClientState.getBaseBX(), WarClientState.getBaseBY(), WarClientState.getBaseBZ(), WarClientState.getBaseBRadius());
    }

    private void spawnBaseRing(Level level, double x, double y, double z, double radius) {
        // A radius of 0.5 or less counts as no base, so nothing is drawn.
        if (radius <= 0.5) {
            return;
        }
        // 36 segments, spaced 10 degrees apart.
        int segments = 36;
        DustParticleOptions dust = new DustParticleOptions(new Vector3f(1.0f, 0.2f, 0.2f), 0.6f);
        for (int i = 0; i < segments; i++) {
            double angle = (Math.PI * 2.0 * i) / segments;
            double px = x + Math.cos(angle) * radius;
            double pz = z + Math.sin(angle) * radius;
            level.m_7106_(dust, px, y + 0.15, pz, 0.0, 0.0, 0.0);
        }
    }

    private void spawnVerticalLine(Level level, double x, double z, DustParticleOptions dust) {
        for (int i = 0; i < 5; i++) {
            // Fixed heights of 1, 4, 7, 10 and 13, independent of the terrain or the player's
            // height.
            level.m_7106_(dust, x, 1.0 + i * 3.0, z, 0.0, 0.0, 0.0);
        }
    }

    private double distanceSq(double ax, double az, double bx, double bz) {
        double dx = ax - bx;
        double dz = az - bz;
        return dx * dx + dz * dz;
    }

    /**
     * A and B get distinct tints at full size; any other owner gets a smaller grey. A new options
     * object is built on every call.
     */
    private DustParticleOptions dustForTeam(Team owner) {
        if (owner == Team.A) {
            return new DustParticleOptions(new Vector3f(1.0f, 0.35f, 0.35f), 1.0f);
        }
        if (owner == Team.B) {
            return new DustParticleOptions(new Vector3f(0.35f, 0.45f, 1.0f), 1.0f);
        }
        return new DustParticleOptions(new Vector3f(0.7f, 0.7f, 0.7f), 0.8f);
    }
}
