/*
 * Spreads a chunk template capture over many calls so a large region is saved a few chunks at a
 * time. The constructor runs prepareTemplate and puts a cursor at the min chunk. Each tick saves
 * up to chunksPerTick chunks, moving along X and then to the next Z row, and ends the job when the
 * cursor passes the last row or a save fails. Progress getters derive counts and a percentage from
 * the cursor.
 */
package org.jaltavex.TotalWar.world;

import java.util.UUID;

import net.minecraft.server.level.ServerLevel;

import org.jaltavex.TotalWar.TotalWarMod;
import org.jaltavex.TotalWar.config.RegionBoxConfig;

public final class MapTemplateSaveJob {
    private final ServerLevel level;
    private final String mapId;
    private final UUID requesterId;
    private final MapTemplateManager.TemplateMeta meta;
    private int chunkX;
    private int chunkZ;
    private boolean failed;
    private boolean done;
    /**
     * Starts at -1 so a first check at 0% is reported.
     */
    private int lastLoggedPercent = -1;

    public MapTemplateSaveJob(ServerLevel level, RegionBoxConfig region, String mapId, UUID requesterId) {
        this.level = level;
        this.mapId = mapId;
        this.requesterId = requesterId;
        // A failed prepare marks the job done and failed at once, so meta stays null and tick
        // returns true at once.
        this.meta = MapTemplateManager.prepareTemplate(region, mapId);
        if (this.meta == null) {
            this.failed = true;
            this.done = true;
        } else {
            this.chunkX = this.meta.minChunkX;
            this.chunkZ = this.meta.minChunkZ;
        }
    }

    /**
     * Returns true once finished; isFailed tells success from failure. done is set only when the
     * loop sees the cursor past maxChunkZ, which can be on a later call than the last save;
     * chunksPerTick of zero or less does no work.
     */
    public boolean tick(int chunksPerTick) {
        if (done) {
            return true;
        }

        for (int i = 0; i < chunksPerTick; i++) {
            if (chunkZ > meta.maxChunkZ) {
                done = true;
                break;
            }

            if (!MapTemplateManager.saveChunk(level, meta, mapId, chunkX, chunkZ)) {
                TotalWarMod.LOGGER.error("Chunk save failed for map {}", mapId);
                failed = true;
                done = true;
                break;
            }

            advance();
        }

        return done;
    }

    public int getTotalChunks() {
        if (meta == null) {
            return 0;
        }
        int width = meta.maxChunkX - meta.minChunkX + 1;
        int height = meta.maxChunkZ - meta.minChunkZ + 1;
        return Math.max(0, width * height);
    }

    public int getProcessedChunks() {
        int total = getTotalChunks();
        if (total == 0) {
            return 0;
        }
        if (done) {
            return total;
        }

        int width = meta.maxChunkX - meta.minChunkX + 1;
        // Row-major count of chunks before the cursor; with width 4 and the cursor at (minChunkX +
        // 1, minChunkZ + 2) this gives 2 * 4 + 1 = 9.
        int processed = (chunkZ - meta.minChunkZ) * width + (chunkX - meta.minChunkX);
        if (processed < 0) {
            return 0;
        }
        return Math.min(processed, total);
    }

    public int getProgressPercent() {
        int total = getTotalChunks();
        if (total <= 0) {
            return done ? 100 : 0;
        }
        // Multiplying in long keeps processed * 100 from overflowing.
        return (int) Math.min(100, (getProcessedChunks() * 100L) / total);
    }

    /**
     * Reports at each rise of at least 5 points and once at completion; after reporting 10, a
     * value of 14 returns false and 15 returns true.
     */
    public boolean shouldLogProgress() {
        int percent = getProgressPercent();
        if (percent == 100 && done) {
            if (lastLoggedPercent < 100) {
                lastLoggedPercent = 100;
                return true;
            }
            return false;
        }

        if (percent >= lastLoggedPercent + 5) {
            lastLoggedPercent = percent;
            return true;
        }
        return false;
    }

    /**
     * Steps X and wraps to minChunkX on the next Z row, so each row is finished before Z grows.
     */
    private void advance() {
        chunkX++;
        if (chunkX > meta.maxChunkX) {
            chunkX = meta.minChunkX;
            chunkZ++;
        }
    }

    public boolean isFailed() {
        return failed;
    }

    public String getMapId() {
        return mapId;
    }

    public UUID getRequesterId() {
        return requesterId;
    }
}
