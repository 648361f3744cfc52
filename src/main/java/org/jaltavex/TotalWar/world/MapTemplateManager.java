/*
 * Captures a box-shaped world region into NBT files under the config directory and later writes
 * those blocks back, shifted in X and Z. prepareTemplate must run first: it orders the box
 * corners, deletes old chunk files and any single-file template, and writes meta.nbt with the
 * bounds and sizes. saveChunk then stores one chunk column of the box as a palette, block entries
 * and block entity data, with positions relative to the box's min corner. applyTemplate clears the
 * destination box and replays every chunk file, or a single-file template when no meta.nbt exists,
 * while applyChunkTemplate handles one chunk at a time. Writers and readers share the file names
 * and the tags "palette", "blocks", "blockEntities", "pos", "state" and "nbt".
 */
package org.jaltavex.TotalWar.world;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.fml.loading.FMLPaths;

import org.jaltavex.TotalWar.TotalWarMod;
import org.jaltavex.TotalWar.config.RegionBoxConfig;

public final class MapTemplateManager {
    /**
     * Resolved against the Forge config directory: a single-file template lives at
     * TEMPLATE_DIR/<mapId>.nbt and a chunk template in the folder TEMPLATE_DIR/<mapId>/.
     */
    private static final String TEMPLATE_DIR = "warcontrol/templates";
    private static final String META_FILE = "meta.nbt";

    /**
     * Immutable, ordered bounds of a template box, with inclusive sizes, so minX 10 and maxX 25
     * give sizeX 16. Chunk indices use floorDiv, so negative coordinates round down: minX -1 lands
     * in chunk -1, not 0.
     */
    public static final class TemplateMeta {
        public final int minX;
        public final int minY;
        public final int minZ;
        public final int maxX;
        public final int maxY;
        public final int maxZ;
        public final int sizeX;
        public final int sizeY;
        public final int sizeZ;
        public final int minChunkX;
        public final int maxChunkX;
        public final int minChunkZ;
        public final int maxChunkZ;

        private TemplateMeta(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
            this.minX = minX;
            this.minY = minY;
            this.minZ = minZ;
            this.maxX = maxX;
            this.maxY = maxY;
            this.maxZ = maxZ;
            this.sizeX = maxX - minX + 1;
            this.sizeY = maxY - minY + 1;
            this.sizeZ = maxZ - minZ + 1;
            this.minChunkX = Math.floorDiv(minX, 16);
            this.maxChunkX = Math.floorDiv(maxX, 16);
            this.minChunkZ = Math.floorDiv(minZ, 16);
            this.maxChunkZ = Math.floorDiv(maxZ, 16);
        }
    }

    private MapTemplateManager() {}

    /**
     * Path of the single-file template, which applyTemplate reads only when no meta.nbt exists.
     */
    public static Path getTemplatePath(String mapId) {
        return FMLPaths.CONFIGDIR.get().resolve(TEMPLATE_DIR).resolve(mapId + ".nbt");
    }

    private static Path getTemplateDir(String mapId) {
        return FMLPaths.CONFIGDIR.get().resolve(TEMPLATE_DIR).resolve(mapId);
    }

    private static Path getTemplateMetaPath(String mapId) {
        return getTemplateDir(mapId).resolve(META_FILE);
    }

    /**
     * meta.nbt marks a chunk template because prepareTemplate writes it before any chunk is saved.
     */
    public static boolean hasChunkTemplate(String mapId) {
        return Files.exists(getTemplateMetaPath(mapId));
    }

    /**
     * Spot-checks one block: it reads the chunk file that holds the region's min X/Z corner and
     * compares its first stored block with the block the level reports at the shifted position.
     * Null input, a missing sample file, an empty block list, a malformed pos or a bad state index
     * all return true; only a read error or a differing state returns false.
     */
    public static boolean verifyTemplateSample(ServerLevel level, RegionBoxConfig region, int offsetX, int offsetZ, String mapId) {
        if (level == null || region == null || region.min == null || region.max == null) {
            return true;
        }

        Path dir = getTemplateDir(mapId);
        int minX = Math.min(region.min.x, region.max.x);
        int minZ = Math.min(region.min.z, region.max.z);
        int chunkX = Math.floorDiv(minX, 16);
        int chunkZ = Math.floorDiv(minZ, 16);
        // Named from the source region's chunk coordinates, the same way saveChunk names its
        // files.
        Path sampleFile = dir.resolve("chunk_" + chunkX + "_" + chunkZ + ".nbt");
        if (!Files.exists(sampleFile)) {
            return true;
        }

        CompoundTag chunkTag;
        try {
            chunkTag = NbtIo.m_128937_(sampleFile.toFile());
        } catch (IOException e) {
            TotalWarMod.LOGGER.error("Failed to read sample chunk {}", sampleFile, e);
            return false;
        }

        ListTag blocksTag = chunkTag.m_128437_("blocks", 10);
        if (blocksTag.isEmpty()) {
            return true;
        }

        CompoundTag entry = blocksTag.m_128728_(0);
        int[] pos = entry.m_128465_("pos");
        if (pos.length != 3) {
            return true;
        }

        ListTag paletteTag = chunkTag.m_128437_("palette", 10);
        int stateIndex = entry.m_128451_("state");
        if (stateIndex < 0 || stateIndex >= paletteTag.size()) {
            return true;
        }

        BlockState state =
                NbtUtils.m_247651_(level.m_9598_().m_255025_(Registries.f_256747_), paletteTag.m_128728_(stateIndex));
        int minY = Math.min(region.min.y, region.max.y);
        // Stored pos is relative to the source min corner, so minX + pos[0] is the source X and
        // adding offsetX - minX moves it to the destination; minX 100, pos[0] 3 and offsetX 1000
        // give 1003. Y is not shifted.
        int worldX = minX + pos[0] + (offsetX - Math.min(region.min.x, region.max.x));
        int worldY = minY + pos[1];
        int worldZ = minZ + pos[2] + (offsetZ - Math.min(region.min.z, region.max.z));
        BlockPos worldPos = new BlockPos(worldX, worldY, worldZ);
        return level.m_8055_(worldPos).equals(state);
    }

    /**
     * Returns null for missing corners or any directory or meta write error. A non-null result
     * means the directory exists, old chunk files were deleted and meta.nbt holds the new bounds.
     */
    public static TemplateMeta prepareTemplate(RegionBoxConfig region, String mapId) {
        if (region == null || region.min == null || region.max == null) {
            return null;
        }

        int minX = Math.min(region.min.x, region.max.x);
        int minY = Math.min(region.min.y, region.max.y);
        int minZ = Math.min(region.min.z, region.max.z);
        int maxX = Math.max(region.min.x, region.max.x);
        int maxY = Math.max(region.min.y, region.max.y);
        int maxZ = Math.max(region.min.z, region.max.z);
        TemplateMeta meta = new TemplateMeta(minX, minY, minZ, maxX, maxY, maxZ);

        Path dir = getTemplateDir(mapId);
        try {
            Files.createDirectories(dir);
            // Clearing old files keeps chunks from an earlier, possibly larger region from being
            // replayed along with the new one.
            Files.deleteIfExists(getTemplatePath(mapId));
            try (Stream<Path> stream = Files.list(dir)) {
                stream.filter(path -> path.getFileName().toString().startsWith("chunk_")
                                && path.getFileName().toString().endsWith(".nbt"))
                        .forEach(path -> {
                            try {
                                Files.deleteIfExists(path);
                            } catch (IOException e) {
                                TotalWarMod.LOGGER.warn("Failed to delete old chunk {}", path, e);
                            }
                        });
            }
        } catch (IOException e) {
            TotalWarMod.LOGGER.error("Failed to create template directory {}", dir, e);
            return null;
        }

        // Chunk bounds are not written; TemplateMeta recomputes them from min and max.
        CompoundTag tag = new CompoundTag();
        tag.m_128405_("minX", meta.minX);
        tag.m_128405_("minY", meta.minY);
        tag.m_128405_("minZ", meta.minZ);
        tag.m_128405_("maxX", meta.maxX);
        tag.m_128405_("maxY", meta.maxY);
        tag.m_128405_("maxZ", meta.maxZ);
        tag.m_128405_("sizeX", meta.sizeX);
        tag.m_128405_("sizeY", meta.sizeY);
        tag.m_128405_("sizeZ", meta.sizeZ);

        try {
            NbtIo.m_128944_(tag, getTemplateMetaPath(mapId).toFile());
        } catch (IOException e) {
            TotalWarMod.LOGGER.error("Failed to write template meta {}", mapId, e);
            return null;
        }

        return meta;
    }

    /**
     * Stores the part of the box inside chunk (chunkX, chunkZ): X and Z are clipped to that
     * chunk's 16-block span and Y covers the whole box. For example, meta.minX 20 and chunkX 1
     * give startX max(20, 16) = 20 and endX min(maxX, 31). Returns false only for null input or a
     * write error.
     */
    public static boolean saveChunk(ServerLevel level, TemplateMeta meta, String mapId, int chunkX, int chunkZ) {
        if (level == null || meta == null) {
            return false;
        }

        int startX = Math.max(meta.minX, chunkX * 16);
        int endX = Math.min(meta.maxX, chunkX * 16 + 15);
        int startZ = Math.max(meta.minZ, chunkZ * 16);
        int endZ = Math.min(meta.maxZ, chunkZ * 16 + 15);

        ListTag paletteTag = new ListTag();
        ListTag blocksTag = new ListTag();
        ListTag blockEntitiesTag = new ListTag();
        // Maps each distinct state to its palette index, so each block entry stores an int;
        // indices follow first-seen order in the x, y, z loop.
        Map<BlockState, Integer> palette = new HashMap<>();
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();

        for (int x = startX; x <= endX; x++) {
            for (int y = meta.minY; y <= meta.maxY; y++) {
                for (int z = startZ; z <= endZ; z++) {
                    pos.m_122178_(x, y, z);
                    BlockState state = level.m_8055_(pos);
                    // States for which m_60795_ is true are not stored, so those positions are
                    // only reset when the apply step clears the box first.
                    if (state.m_60795_()) {
                        continue;
                    }

                    Integer index = palette.get(state);
                    if (index == null) {
                        index = paletteTag.size();
                        palette.put(state, index);
                        paletteTag.add(NbtUtils.m_129202_(state));
                    }

                    CompoundTag entry = new CompoundTag();
                    entry.m_128385_("pos", new int[] {
                            x - meta.minX,
                            y - meta.minY,
                            z - meta.minZ
                    });
                    entry.m_128405_("state", index);
                    blocksTag.add(entry);

                    // Block entity data is kept in its own list under the same relative pos, and
                    // only when m_155947_ is true and the level returns a block entity.
                    if (state.m_155947_()) {
                        BlockEntity blockEntity = level.m_7702_(pos);
                        if (blockEntity != null) {
                            CompoundTag beTag = blockEntity.m_187481_();
                            CompoundTag beEntry = new CompoundTag();
                            beEntry.m_128385_("pos", new int[] {
                                    x - meta.minX,
                                    y - meta.minY,
                                    z - meta.minZ
                            });
                            beEntry.m_128365_("nbt", beTag);
                            blockEntitiesTag.add(beEntry);
                        }
                    }
                }
            }
        }

        // A chunk with nothing stored writes no file yet counts as success; the apply and sample
        // code treat a missing chunk file as nothing to place.
        if (blocksTag.isEmpty() && blockEntitiesTag.isEmpty()) {
            return true;
        }

        CompoundTag chunkTag = new CompoundTag();
        chunkTag.m_128365_("palette", paletteTag);
        chunkTag.m_128365_("blocks", blocksTag);
        chunkTag.m_128365_("blockEntities", blockEntitiesTag);

        Path chunkFile = getTemplateDir(mapId).resolve("chunk_" + chunkX + "_" + chunkZ + ".nbt");
        try {
            NbtIo.m_128944_(chunkTag, chunkFile.toFile());
        } catch (IOException e) {
            TotalWarMod.LOGGER.error("Failed to write chunk template {}", chunkFile, e);
            return false;
        }

        return true;
    }

    /**
     * Captures the whole template in one call: prepare, then save each chunk with X in the outer
     * loop and Z in the inner one. It stops at the first failed chunk and leaves the files already
     * written.
     */
    public static boolean saveTemplate(ServerLevel level, RegionBoxConfig region, String mapId) {
        if (level == null || region == null || region.min == null || region.max == null) {
            return false;
        }

        int minX = Math.min(region.min.x, region.max.x);
        int minY = Math.min(region.min.y, region.max.y);
        int minZ = Math.min(region.min.z, region.max.z);
        int maxX = Math.max(region.min.x, region.max.x);
        int maxY = Math.max(region.min.y, region.max.y);
        int maxZ = Math.max(region.min.z, region.max.z);
        int sizeX = maxX - minX + 1;
        int sizeY = maxY - minY + 1;
        int sizeZ = maxZ - minZ + 1;
        if (sizeX <= 0 || sizeY <= 0 || sizeZ <= 0) {
            return false;
        }

        TemplateMeta meta = prepareTemplate(region, mapId);
        if (meta == null) {
            return false;
        }

        for (int chunkX = meta.minChunkX; chunkX <= meta.maxChunkX; chunkX++) {
            for (int chunkZ = meta.minChunkZ; chunkZ <= meta.maxChunkZ; chunkZ++) {
                if (!saveChunk(level, meta, mapId, chunkX, chunkZ)) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Clears the destination box to the air state, then places the stored blocks shifted by
     * offsetX and offsetZ. The chunk format is used when meta.nbt exists, otherwise the
     * single-file template. It returns false when neither exists, but by then the box has already
     * been cleared.
     */
    public static boolean applyTemplate(ServerLevel level, RegionBoxConfig region, int offsetX, int offsetZ, String mapId) {
        if (level == null || region == null || region.min == null || region.max == null) {
            return false;
        }

        int minX = Math.min(region.min.x, region.max.x);
        int minY = Math.min(region.min.y, region.max.y);
        int minZ = Math.min(region.min.z, region.max.z);
        int maxX = Math.max(region.min.x, region.max.x);
        int maxY = Math.max(region.min.y, region.max.y);
        int maxZ = Math.max(region.min.z, region.max.z);
        int sizeX = maxX - minX + 1;
        int sizeY = maxY - minY + 1;
        int sizeZ = maxZ - minZ + 1;
        if (sizeX <= 0 || sizeY <= 0 || sizeZ <= 0) {
            return false;
        }

        // dx and dz move source X and Z to the destination; Y keeps its source value.
        int dx = offsetX - minX;
        int dz = offsetZ - minZ;

        int updateFlags = 3;
        BlockPos.MutableBlockPos dstPos = new BlockPos.MutableBlockPos();
        BlockState air = net.minecraft.world.level.block.Blocks.f_50016_.m_49966_();
        // The box Y range is clamped to the level range from m_141937_ and m_151558_() - 1; for a
        // box at Y -100..400 in a level whose range is -64..319, only -64..319 is cleared.
        int worldMinY = level.m_141937_();
        int worldMaxY = level.m_151558_() - 1;
        int clampMinY = Math.max(minY, worldMinY);
        int clampMaxY = Math.min(maxY, worldMaxY);

        for (int x = minX; x <= maxX; x++) {
            for (int y = clampMinY; y <= clampMaxY; y++) {
                for (int z = minZ; z <= maxZ; z++) {
                    dstPos.m_122178_(x + dx, y, z + dz);
                    level.m_7731_(dstPos, air, updateFlags);
                }
            }
        }

        Path metaPath = getTemplateMetaPath(mapId);
        if (Files.exists(metaPath)) {
            CompoundTag meta;
            try {
                meta = NbtIo.m_128937_(metaPath.toFile());
            } catch (IOException e) {
                TotalWarMod.LOGGER.error("Failed to load template meta {}", metaPath, e);
                return false;
            }

            int fileSizeX = meta.m_128451_("sizeX");
            int fileSizeY = meta.m_128451_("sizeY");
            int fileSizeZ = meta.m_128451_("sizeZ");
            // A size mismatch only warns; blocks are still placed relative to the current region's
            // min corner.
            if (fileSizeX != sizeX || fileSizeY != sizeY || fileSizeZ != sizeZ) {
                TotalWarMod.LOGGER.warn("Template size {}x{}x{} does not match map region {}x{}x{} for {}", fileSizeX, fileSizeY, fileSizeZ, sizeX, sizeY, sizeZ, mapId);
            }

            Path dir = getTemplateDir(mapId);
            try (Stream<Path> stream = Files.list(dir)) {
                stream.filter(path -> path.getFileName().toString().startsWith("chunk_")
                                && path.getFileName().toString().endsWith(".nbt"))
                        .forEach(path -> {
                            try {
                                CompoundTag chunkTag = NbtIo.m_128937_(path.toFile());
                                // A chunk file that fails to read is logged and skipped, so the
                                // method can still return true with the other chunks placed. Files
                                // are applied in directory listing order, not coordinate order.
                                applyChunk(level, chunkTag, minX, minY, minZ, dx, dz, updateFlags, worldMinY, worldMaxY, false);
                            } catch (IOException e) {
                                TotalWarMod.LOGGER.error("Failed to load chunk template {}", path, e);
                            }
                        });
            } catch (IOException e) {
                TotalWarMod.LOGGER.error("Failed to list chunk templates {}", dir, e);
                return false;
            }

            TotalWarMod.LOGGER.info("Template applied for map {}", mapId);
            return true;
        }

        Path file = getTemplatePath(mapId);
        if (!Files.exists(file)) {
            return false;
        }

        CompoundTag root;
        try {
            root = NbtIo.m_128937_(file.toFile());
        } catch (IOException e) {
            TotalWarMod.LOGGER.error("Failed to load template {}", file, e);
            return false;
        }

        int fileSizeX = root.m_128451_("sizeX");
        int fileSizeY = root.m_128451_("sizeY");
        int fileSizeZ = root.m_128451_("sizeZ");
        if (fileSizeX != sizeX || fileSizeY != sizeY || fileSizeZ != sizeZ) {
            TotalWarMod.LOGGER.warn("Template size {}x{}x{} does not match map region {}x{}x{} for {}", fileSizeX, fileSizeY, fileSizeZ, sizeX, sizeY, sizeZ, mapId);
        }

        // A single-file template keeps palette, blocks and blockEntities in its root tag, the same
        // layout as a chunk file.
        applyChunk(level, root, minX, minY, minZ, dx, dz, updateFlags, worldMinY, worldMaxY, false);

        TotalWarMod.LOGGER.info("Template applied for map {}", mapId);
        return true;
    }

    /**
     * Per-chunk counterpart of applyTemplate: clips the region to one source chunk, clears that
     * slice when clearFirst is set, then applies the chunk file if it exists. Returns true when
     * the chunk lies outside the region or has no file, and false only for null input or a read
     * error.
     */
    public static boolean applyChunkTemplate(ServerLevel level, RegionBoxConfig region, int offsetX, int offsetZ, String mapId,
                                             int chunkX, int chunkZ, boolean clearFirst, boolean skipIfSame) {
        if (level == null || region == null || region.min == null || region.max == null) {
            return false;
        }

        int minX = Math.min(region.min.x, region.max.x);
        int minY = Math.min(region.min.y, region.max.y);
        int minZ = Math.min(region.min.z, region.max.z);
        int maxX = Math.max(region.min.x, region.max.x);
        int maxY = Math.max(region.min.y, region.max.y);
        int maxZ = Math.max(region.min.z, region.max.z);

        int startX = Math.max(minX, chunkX * 16);
        int endX = Math.min(maxX, chunkX * 16 + 15);
        int startZ = Math.max(minZ, chunkZ * 16);
        int endZ = Math.min(maxZ, chunkZ * 16 + 15);
        // A chunk outside the region's X/Z span has nothing to clear or place.
        if (startX > endX || startZ > endZ) {
            return true;
        }

        int dx = offsetX - minX;
        int dz = offsetZ - minZ;

        int updateFlags = 3;
        BlockPos.MutableBlockPos dstPos = new BlockPos.MutableBlockPos();
        BlockState air = net.minecraft.world.level.block.Blocks.f_50016_.m_49966_();
        int worldMinY = level.m_141937_();
        int worldMaxY = level.m_151558_() - 1;
        int clampMinY = Math.max(minY, worldMinY);
        int clampMaxY = Math.min(maxY, worldMaxY);

        if (clearFirst) {
            for (int x = startX; x <= endX; x++) {
                for (int y = clampMinY; y <= clampMaxY; y++) {
                    for (int z = startZ; z <= endZ; z++) {
                        dstPos.m_122178_(x + dx, y, z + dz);
                        level.m_7731_(dstPos, air, updateFlags);
                    }
                }
            }
        }

        Path chunkFile = getTemplateDir(mapId).resolve("chunk_" + chunkX + "_" + chunkZ + ".nbt");
        if (!Files.exists(chunkFile)) {
            return true;
        }

        try {
            CompoundTag chunkTag = NbtIo.m_128937_(chunkFile.toFile());
            applyChunk(level, chunkTag, minX, minY, minZ, dx, dz, updateFlags, worldMinY, worldMaxY, skipIfSame);
            return true;
        } catch (IOException e) {
            TotalWarMod.LOGGER.error("Failed to load chunk template {}", chunkFile, e);
            return false;
        }
    }

    /**
     * Builds the palette array once, sets each listed block at its shifted position, and then
     * loads stored data into the block entity the level has at each stored spot. Blocks go first
     * so the block entities they create exist before their data is loaded. Entries with a
     * malformed pos, a Y outside the level range or an unknown state index are skipped.
     */
    private static void applyChunk(ServerLevel level, CompoundTag root, int minX, int minY, int minZ, int dx, int dz,
                                   int updateFlags, int worldMinY, int worldMaxY, boolean skipIfSame) {
        ListTag paletteTag = root.m_128437_("palette", 10);
        BlockState[] palette = new BlockState[paletteTag.size()];
        for (int i = 0; i < paletteTag.size(); i++) {
            palette[i] = NbtUtils.m_247651_(level.m_9598_().m_255025_(Registries.f_256747_), paletteTag.m_128728_(i));
        }

        BlockPos.MutableBlockPos dstPos = new BlockPos.MutableBlockPos();
        ListTag blocksTag = root.m_128437_("blocks", 10);
        for (int i = 0; i < blocksTag.size(); i++) {
            CompoundTag entry = blocksTag.m_128728_(i);
            int[] pos = entry.m_128465_("pos");
            if (pos.length != 3) {
                continue;
            }

            int x = minX + pos[0];
            int y = minY + pos[1];
            int z = minZ + pos[2];
            if (y < worldMinY || y > worldMaxY) {
                continue;
            }

            int stateIndex = entry.m_128451_("state");
            if (stateIndex < 0 || stateIndex >= palette.length) {
                continue;
            }

            dstPos.m_122178_(x + dx, y, z + dz);
            BlockState state = palette[stateIndex];
            // With skipIfSame, a block already equal to the stored state is not set again.
            if (!skipIfSame || !level.m_8055_(dstPos).equals(state)) {
                level.m_7731_(dstPos, state, updateFlags);
            }
        }

        ListTag blockEntitiesTag = root.m_128437_("blockEntities", 10);
        for (int i = 0; i < blockEntitiesTag.size(); i++) {
            CompoundTag entry = blockEntitiesTag.m_128728_(i);
            int[] pos = entry.m_128465_("pos");
            if (pos.length != 3) {
                continue;
            }

            int x = minX + pos[0];
            int y = minY + pos[1];
            int z = minZ + pos[2];
            if (y < worldMinY || y > worldMaxY) {
                continue;
            }

            dstPos.m_122178_(x + dx, y, z + dz);
            // Stored data is dropped when the level has no block entity at that position.
            BlockEntity blockEntity = level.m_7702_(dstPos);
            if (blockEntity != null) {
                blockEntity.m_142466_(entry.m_128469_("nbt"));
                blockEntity.m_6596_();
            }
        }

    }
}
