/*
 * Applies a map template to a region chunk by chunk, spread over calls to tick. The constructor
 * turns the region's block box into an inclusive chunk range and starts at its low corner. Each
 * tick passes up to chunksPerTick chunks to MapTemplateManager.applyChunkTemplate, moving along X
 * and then stepping Z. The job stops at the first failing chunk or once Z passes the range. The
 * progress methods read the current position to report counts and percentages, and
 * shouldLogProgress throttles how often progress is logged.
 */
package org.jaltavex.TotalWar.world;

import java.util.UUID;

import net.minecraft.server.level.ServerLevel;

import org.jaltavex.TotalWar.config.RegionBoxConfig;

public final class MapTemplateApplyJob {
    private final ServerLevel level;
    private final RegionBoxConfig region;
    private final String mapId;
    private final int offsetX;
    private final int offsetZ;
    private final UUID requesterId;
    private final boolean clearFirst;
    private final boolean skipIfSame;

    private final int minChunkX;
    private final int maxChunkX;
    private final int minChunkZ;
    private final int maxChunkZ;
    private int chunkX;
    private int chunkZ;

    private boolean failed;
    private boolean done;
    private int lastLoggedPercent = -1;

    public MapTemplateApplyJob(ServerLevel level, RegionBoxConfig region, String mapId,
                               int offsetX, int offsetZ, UUID requesterId, boolean clearFirst,
                               boolean skipIfSame) {
        this.level = level;
        this.region = region;
        this.mapId = mapId;
        this.offsetX = offsetX;
        this.offsetZ = offsetZ;
        this.requesterId = requesterId;
        this.clearFirst = clearFirst;
        this.skipIfSame = skipIfSame;

        // Missing inputs give an empty range, with max below min, and mark the job failed and
        // done, so tick returns true at once and the total is 0.
        if (level == null || region == null || region.min == null || region.max == null) {
            this.minChunkX = 0;
            this.maxChunkX = -1;
            this.minChunkZ = 0;
            this.maxChunkZ = -1;
            this.failed = true;
            this.done = true;
            return;
        }

        // Corners may come in any order, so min and max are taken per axis.
        int minX = Math.min(region.min.x, region.max.x);
        int minZ = Math.min(region.min.z, region.max.z);
        int maxX = Math.max(region.min.x, region.max.x);
        int maxZ = Math.max(region.min.z, region.max.z);

        // floorDiv rounds toward negative infinity, so block -1 falls in chunk -1 and block 15 in
        // chunk 0, whereas plain division would put -1 in chunk 0.
        this.minChunkX = Math.floorDiv(minX, 16);
        this.maxChunkX = Math.floorDiv(maxX, 16);
        this.minChunkZ = Math.floorDiv(minZ, 16);
        this.maxChunkZ = Math.floorDiv(maxZ, 16);
        this.chunkX = minChunkX;
        this.chunkZ = minChunkZ;
    }

    public boolean tick(int chunksPerTick) {
        if (done) {
            return true;
        }
        // The end is only noticed at the start of a loop pass, so a tick that applies the last
        // chunk in its final pass returns false and the next call returns true; a chunksPerTick of
        // 0 or less applies nothing.
        for (int i = 0; i < chunksPerTick; i++) {
            if (chunkZ > maxChunkZ) {
                done = true;
                return true;
            }
            // A false result stops the job for good with failed set, and later chunks are never
            // applied.
            if (!MapTemplateManager.applyChunkTemplate(level, region, offsetX, offsetZ, mapId,
                    chunkX, chunkZ, clearFirst, skipIfSame)) {
                failed = true;
                done = true;
                return true;
            }
            advance();
        }
        return done;
    }

    /**
     * Row-major order: X runs from min to max, then wraps back while Z rises by one.
     */
    private void advance() {
        chunkX++;
        if (chunkX > maxChunkX) {
            chunkX = minChunkX;
            chunkZ++;
        }
    }

    public boolean isFailed() {
        return failed;
    }

    public boolean isDone() {
        return done;
    }

    public String getMapId() {
        return mapId;
    }

    public UUID getRequesterId() {
        return requesterId;
    }

    public int getTotalChunks() {
        int width = maxChunkX - minChunkX + 1;
        int height = maxChunkZ - minChunkZ + 1;
        if (width <= 0 || height <= 0) {
            return 0;
        }
        return width * height;
    }

    public int getProcessedChunks() {
        int total = getTotalChunks();
        if (total == 0) {
            return 0;
        }
        if (done) {
            return total;
        }
        int width = maxChunkX - minChunkX + 1;
        // Row-major index of the next chunk to apply, which equals the count already applied: with
        // width 4, a position 1 chunk along X and 2 along Z from the corner gives 2*4+1 = 9.
        int index = (chunkZ - minChunkZ) * width + (chunkX - minChunkX);
        if (index < 0) {
            return 0;
        }
        return Math.min(index, total);
    }

    public int getProgressPercent() {
        int total = getTotalChunks();
        // Only a job built from missing inputs has no chunks, and it reports 100 because it is
        // marked done; a job stopped by a failed chunk is also done, so it reports 100 as well.
        if (total <= 0) {
            return done ? 100 : 0;
        }
        int processed = getProcessedChunks();
        // Rounded down, so 100 comes only when done: 1 of 3 gives 33, 2 of 3 gives 66.
        return (int) Math.min(100L, (processed * 100L) / total);
    }

    /**
     * Reports at most once per 5-point rise, and 100 exactly once after the job is done.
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
        // Starting from -1, the first report comes at 4 percent or more, and after logging 33 the
        // next one needs 38.
        if (percent >= lastLoggedPercent + 5) {
            lastLoggedPercent = percent;
            return true;
        }
        return false;
    }
}
