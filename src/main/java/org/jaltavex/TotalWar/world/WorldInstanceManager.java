/*
 * Carves a configured rectangular area of one arena dimension into non-overlapping slots and
 * reserves one slot per map id. Each map's template is applied into its slot by queued jobs, which
 * tickApplyJobs advances a few chunks per call. A slot becomes generated when its job finishes,
 * and becomes active when createInstance hands out a WorldInstance for it. resetInstance and the
 * release methods move it back. Slot reservations and generated flags are saved through
 * ArenaSlotConfig: the constructor restores them, and callers poll consumeSlotSnapshot, which
 * returns data only after a change has marked slotsDirty.
 */
package org.jaltavex.TotalWar.world;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.TicketType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

import org.jaltavex.TotalWar.TotalWarMod;
import org.jaltavex.TotalWar.config.ArenaSlotConfig;
import org.jaltavex.TotalWar.config.MapConfig;
import org.jaltavex.TotalWar.config.RegionBoxConfig;
import org.jaltavex.TotalWar.config.WarConfigData;

public class WorldInstanceManager {
    private final MinecraftServer server;
    private final WarConfigData configData;

    /**
     * One rectangular area of the arena, spanning X from offsetX to offsetX + sizeX - 1 and
     * likewise for Z. reservedMapId and generated go into snapshots; active is kept only in
     * memory.
     */
    private static class ArenaSlot {
        private final int index;
        private final int offsetX;
        private final int offsetZ;
        private final int sizeX;
        private final int sizeZ;
        /**
         * True while a WorldInstance from createInstance uses the slot. While it is set, template
         * jobs, replacement and deletion are refused.
         */
        private boolean active;
        /**
         * Cleared when a job starts for the slot and set only when that job finishes without
         * failure. createInstance hands out a slot only once this is true.
         */
        private boolean generated;
        private String reservedMapId;

        private ArenaSlot(int index, int offsetX, int offsetZ, int sizeX, int sizeZ) {
            this.index = index;
            this.offsetX = offsetX;
            this.offsetZ = offsetZ;
            this.sizeX = sizeX;
            this.sizeZ = sizeZ;
        }
    }

    /**
     * Keyed by the id passed to createInstance; each instance refers back to its slot through
     * slotIndex.
     */
    private final Map<String, WorldInstance> instances = new HashMap<>();
    private final List<ArenaSlot> slots = new ArrayList<>();
    /**
     * Pending template jobs, at most one per slot, because queueApply drops a request for a slot
     * that already has one.
     */
    private final List<ApplyJob> applyJobs = new ArrayList<>();
    private final int slotSpacing;
    private final int applyChunksPerTick;
    private int arenaMinX;
    private int arenaMinZ;
    private int arenaMaxX;
    private int arenaMaxZ;
    /**
     * Index for the next new slot. restoreSlotsFromConfig raises it past every restored index so
     * new slots do not reuse them.
     */
    private int nextSlotIndex = 0;
    /**
     * Cached by getArenaLevel after the first successful lookup.
     */
    private ServerLevel arenaLevel;
    /**
     * Set by every change to slot reservations or generated flags, and cleared only by
     * consumeSlotSnapshot.
     */
    private boolean slotsDirty;

    public WorldInstanceManager(MinecraftServer server, WarConfigData configData) {
        this.server = server;
        this.configData = configData;

        // Both values are clamped to at least 1. slotSpacing is the loop step in findFreeSlot, so
        // 0 would never advance, and a chunk budget of 0 would make no progress.
        this.slotSpacing = Math.max(1, configData.global.reset.slotSpacing);
        this.applyChunksPerTick = Math.max(1, configData.global.reset.applyChunksPerTick);
        // setArenaRegion wipes the slot list, so restoring must come after it. The dirty flag it
        // sets is then cleared because the restored state already matches what is saved.
        setArenaRegion(configData.global.reset.arenaRegion);
        restoreSlotsFromConfig(configData.global.reset.arenaSlots);
        this.slotsDirty = false;
    }

    /**
     * Replaces the arena bounds and discards all slots, instances and pending jobs, so earlier
     * reservations are forgotten. Corners may be given in either order, since min and max are
     * taken per axis. A null region or corner leaves every bound at 0, which findFreeSlot treats
     * as unconfigured.
     */
    public void setArenaRegion(RegionBoxConfig arenaRegion) {
        slots.clear();
        instances.clear();
        applyJobs.clear();
        nextSlotIndex = 0;
        slotsDirty = true;

        if (arenaRegion == null || arenaRegion.min == null || arenaRegion.max == null) {
            arenaMinX = 0;
            arenaMinZ = 0;
            arenaMaxX = 0;
            arenaMaxZ = 0;
            return;
        }

        arenaMinX = Math.min(arenaRegion.min.x, arenaRegion.max.x);
        arenaMinZ = Math.min(arenaRegion.min.z, arenaRegion.max.z);
        arenaMaxX = Math.max(arenaRegion.min.x, arenaRegion.max.x);
        arenaMaxZ = Math.max(arenaRegion.min.z, arenaRegion.max.z);
    }

    public WorldInstance createInstance(MapConfig mapConfig, String instanceId) {
        return createInstance(mapConfig, instanceId, null);
    }

    /**
     * Returns a WorldInstance only when the map already has a generated, inactive slot, and marks
     * that slot active. Otherwise it returns null: on errors, while the slot is still generating
     * (a job is queued again if none is pending), or after reserving a fresh slot and queueing its
     * template. In the last two cases the caller must call again once tickApplyJobs has finished
     * the job.
     */
    public WorldInstance createInstance(MapConfig mapConfig, String instanceId, ServerPlayer requester) {
        ServerLevel level = getArenaLevel();
        if (level == null) {
            return null;
        }

        if (mapConfig == null) {
            return null;
        }

        RegionBoxConfig region = mapConfig.templateRegion;
        if (region == null || region.min == null || region.max == null) {
            TotalWarMod.LOGGER.error("Missing templateRegion for map {}", mapConfig.id);
            return null;
        }

        int minX = Math.min(region.min.x, region.max.x);
        int minZ = Math.min(region.min.z, region.max.z);
        int maxX = Math.max(region.min.x, region.max.x);
        int maxZ = Math.max(region.min.z, region.max.z);
        // Bounds are inclusive, so a region from x=10 to x=39 is 30 blocks wide. The size can only
        // be zero or negative if the int subtraction overflows.
        int sizeX = maxX - minX + 1;
        int sizeZ = maxZ - minZ + 1;

        if (sizeX <= 0 || sizeZ <= 0) {
            TotalWarMod.LOGGER.error("Invalid template size for map {}", mapConfig.id);
            return null;
        }

        // A map reuses its own slot across matches, so an existing reservation is checked before a
        // new slot is carved out.
        ArenaSlot reserved = findReservedSlot(mapConfig.id);
        if (reserved != null) {
            if (reserved.active) {
                TotalWarMod.LOGGER.warn("Reserved slot for map {} is already active", mapConfig.id);
                return null;
            }
            // queueApply ignores this if a job is already pending for the slot, so repeated calls
            // while loading only send the message again.
            if (!reserved.generated) {
                queueApply(reserved, mapConfig, requester, false, false, false);
                if (requester != null) {
                    requester.m_213846_(Component.m_237115_("message.totalwar.map_still_loading"));
                }
                return null;
            }
            // Marked active before the instance is built so the same slot cannot be handed out
            // twice.
            reserved.active = true;
            WorldInstance instance = new WorldInstance(
                    instanceId,
                    level,
                    reserved.index,
                    reserved.offsetX,
                    reserved.offsetZ,
                    reserved.sizeX,
                    reserved.sizeZ
            );
            instances.put(instanceId, instance);
            return instance;
        }

        // A slotCount of zero or below means no cap on reservations.
        int used = countReservedSlots();
        if (configData.global.reset.slotCount > 0 && used >= configData.global.reset.slotCount) {
            TotalWarMod.LOGGER.warn("No free arena slots available for {}", instanceId);
            return null;
        }

        ArenaSlot slot = findFreeSlot(sizeX, sizeZ);
        if (slot == null) {
            TotalWarMod.LOGGER.warn("No free arena slots available for {}", instanceId);
            return null;
        }

        // Reserving here makes isAreaFree treat this area as taken for later allocations.
        slot.reservedMapId = mapConfig.id;
        slotsDirty = true;

        TotalWarMod.LOGGER.info(
                "Allocated slot {} offset ({}, {}) for {}",
                slot.index,
                slot.offsetX,
                slot.offsetZ,
                instanceId
        );

        if (requester != null) {
            requester.m_213846_(Component.m_237115_("message.totalwar.map_generating"));
        }
        queueApply(slot, mapConfig, requester, false, false, false);
        // Null even on success: the instance is made on a later call, once generation is done.
        return null;
    }

    /**
     * Ends a match: clears non-player entities in the slot, frees it, and queues its template
     * again to rebuild the terrain. Chunks are unloaded afterward when the config asks for it. A
     * slot with no reserved map is removed from the list when that job finishes. If a job is
     * already pending for the slot, queueApply drops this request.
     */
    public void resetInstance(WorldInstance instance, MapConfig mapConfig) {
        if (instance == null) {
            return;
        }

        instances.remove(instance.id);

        ArenaSlot slot = getSlot(instance.slotIndex);
        if (slot == null) {
            return;
        }

        clearEntities(instance.level, slot);
        slot.active = false;

        boolean removeAfter = slot.reservedMapId == null;
        slotsDirty = true;
        queueApply(slot, mapConfig, null, false, removeAfter, configData.global.reset.forceUnloadChunks);
    }

    /**
     * Marks the map's slot inactive and drops every instance on it, without queueing regeneration
     * or touching pending jobs. Entities are cleared only when asked and when the arena level is
     * found. Returns false for a blank id or a map without a slot.
     */
    public boolean forceReleaseSlot(String mapId, boolean clearEntities) {
        if (mapId == null || mapId.isBlank()) {
            return false;
        }

        ArenaSlot slot = findReservedSlot(mapId);
        if (slot == null) {
            return false;
        }

        ServerLevel level = getArenaLevel();
        if (clearEntities && level != null) {
            clearEntities(level, slot);
        }

        slot.active = false;
        slotsDirty = true;

        // Keys are gathered first because removing from a HashMap while iterating its entry set
        // throws ConcurrentModificationException.
        List<String> toRemove = new ArrayList<>();
        for (Map.Entry<String, WorldInstance> entry : instances.entrySet()) {
            if (entry.getValue() != null && entry.getValue().slotIndex == slot.index) {
                toRemove.add(entry.getKey());
            }
        }
        for (String key : toRemove) {
            instances.remove(key);
        }
        return true;
    }

    public void preloadMapSlots(Iterable<MapConfig> maps) {
        refreshMapSlots(maps, false);
    }

    /**
     * For each map with a usable id, an ungenerated reserved slot gets its template queued again.
     * A generated, inactive slot is re-applied in update mode only when updateExisting is set and
     * the template sample check at its offset fails. Maps without a slot get a new one. A map with
     * a missing or invalid region is skipped, but running out of slots ends the whole loop, so
     * later maps stay unreserved until the next call.
     */
    public void refreshMapSlots(Iterable<MapConfig> maps, boolean updateExisting) {
        ServerLevel level = getArenaLevel();
        if (level == null) {
            return;
        }

        for (MapConfig map : maps) {
            if (map == null || map.id == null || map.id.isBlank()) {
                continue;
            }

            ArenaSlot existing = findReservedSlot(map.id);
            if (existing != null) {
                if (!existing.generated) {
                    queueApply(existing, map, null, false, false, false);
                } else if (updateExisting && !existing.active
                        && !MapTemplateManager.verifyTemplateSample(level, map.templateRegion, existing.offsetX, existing.offsetZ, map.id)) {
                    queueApply(existing, map, null, true, false, false);
                }
                continue;
            }

            RegionBoxConfig region = map.templateRegion;
            if (region == null || region.min == null || region.max == null) {
                continue;
            }

            int minX = Math.min(region.min.x, region.max.x);
            int minZ = Math.min(region.min.z, region.max.z);
            int maxX = Math.max(region.min.x, region.max.x);
            int maxZ = Math.max(region.min.z, region.max.z);
            int sizeX = maxX - minX + 1;
            int sizeZ = maxZ - minZ + 1;

            if (sizeX <= 0 || sizeZ <= 0) {
                continue;
            }

            int used = countReservedSlots();
            if (configData.global.reset.slotCount > 0 && used >= configData.global.reset.slotCount) {
                TotalWarMod.LOGGER.warn("No free arena slots available for map {}", map.id);
                return;
            }

            ArenaSlot slot = findFreeSlot(sizeX, sizeZ);
            if (slot == null) {
                TotalWarMod.LOGGER.warn("No free arena slots available for map {}", map.id);
                return;
            }
            slot.reservedMapId = map.id;
            slot.active = false;
            slotsDirty = true;
            queueApply(slot, map, null, false, false, false);
        }
    }

    /**
     * Builds the saved form of every slot that has a map. Unlike consumeSlotSnapshot, it leaves
     * slotsDirty untouched.
     */
    public List<ArenaSlotConfig> getSlotSnapshot() {
        List<ArenaSlotConfig> snapshot = new ArrayList<>();
        for (ArenaSlot slot : slots) {
            if (slot.reservedMapId == null || slot.reservedMapId.isBlank()) {
                continue;
            }
            ArenaSlotConfig config = new ArenaSlotConfig();
            config.index = slot.index;
            config.offsetX = slot.offsetX;
            config.offsetZ = slot.offsetZ;
            config.sizeX = slot.sizeX;
            config.sizeZ = slot.sizeZ;
            config.mapId = slot.reservedMapId;
            config.generated = slot.generated;
            snapshot.add(config);
        }
        return snapshot;
    }

    public boolean hasReservedSlot(String mapId) {
        return findReservedSlot(mapId) != null;
    }

    public boolean isSlotActive(String mapId) {
        ArenaSlot slot = findReservedSlot(mapId);
        return slot != null && slot.active;
    }

    /**
     * Busy means a template job is still queued for the slot.
     */
    public boolean isSlotBusy(String mapId) {
        ArenaSlot slot = findReservedSlot(mapId);
        return slot != null && hasApplyJob(slot);
    }

    /**
     * Queues the template again into the map's existing slot. Refuses when the map has no slot, or
     * the slot is active or already has a job. Returns true once queueApply is called, although
     * queueApply may still decline, e.g. when the chunk template is missing.
     */
    public boolean applyMapToSlot(MapConfig mapConfig, ServerPlayer requester, boolean updateOnly) {
        if (mapConfig == null) {
            return false;
        }
        ArenaSlot slot = findReservedSlot(mapConfig.id);
        if (slot == null || slot.active || hasApplyJob(slot)) {
            return false;
        }
        queueApply(slot, mapConfig, requester, updateOnly, false, false);
        return true;
    }

    /**
     * Hands an idle slot to another map by keeping its offset and queueing the new template. The
     * new region must therefore have exactly the slot's X and Z size, and the new map may not
     * already own a different slot. Because lookup ignores case, a new id that differs only in
     * case finds the same slot and passes.
     */
    public boolean replaceReservedSlot(String currentMapId, MapConfig newMapConfig, ServerPlayer requester) {
        if (currentMapId == null || currentMapId.isBlank() || newMapConfig == null) {
            return false;
        }
        ArenaSlot slot = findReservedSlot(currentMapId);
        if (slot == null || slot.active || hasApplyJob(slot)) {
            return false;
        }
        ArenaSlot existingForNew = findReservedSlot(newMapConfig.id);
        if (existingForNew != null && existingForNew != slot) {
            return false;
        }

        RegionBoxConfig region = newMapConfig.templateRegion;
        if (region == null || region.min == null || region.max == null) {
            return false;
        }

        int minX = Math.min(region.min.x, region.max.x);
        int minZ = Math.min(region.min.z, region.max.z);
        int maxX = Math.max(region.min.x, region.max.x);
        int maxZ = Math.max(region.min.z, region.max.z);
        int sizeX = maxX - minX + 1;
        int sizeZ = maxZ - minZ + 1;
        if (sizeX <= 0 || sizeZ <= 0) {
            return false;
        }
        if (sizeX != slot.sizeX || sizeZ != slot.sizeZ) {
            return false;
        }

        // generated is cleared here as well as in queueApply, because queueApply can return early
        // without touching it. This keeps createInstance from handing the slot out until the new
        // template has been applied.
        slot.reservedMapId = newMapConfig.id;
        slot.generated = false;
        slot.active = false;
        slotsDirty = true;
        queueApply(slot, newMapConfig, requester, false, false, false);
        return true;
    }

    /**
     * Drops an idle slot and its reservation so findFreeSlot can reuse its area. Refused while the
     * slot is active or has a pending job.
     */
    public boolean deleteReservedSlot(String mapId, boolean unloadChunks) {
        ArenaSlot slot = findReservedSlot(mapId);
        if (slot == null || slot.active || hasApplyJob(slot)) {
            return false;
        }
        if (unloadChunks) {
            ServerLevel level = getArenaLevel();
            if (level != null) {
                forceUnloadChunks(level, slot);
            }
        }
        slots.remove(slot);
        slotsDirty = true;
        return true;
    }

    private ArenaSlot getSlot(int index) {
        for (ArenaSlot slot : slots) {
            if (slot.index == index) {
                return slot;
            }
        }
        return null;
    }

    /**
     * First-fit search from the arena's low corner in steps of slotSpacing, with Z varying
     * fastest. It creates and appends a slot at the first place where the area overlaps no
     * reserved slot. Example: arena X 0..99, size 30, spacing 40 gives maxX = 70, so X tries only
     * 0 and 40. The new slot has no map yet; callers reserve it right away.
     */
    private ArenaSlot findFreeSlot(int sizeX, int sizeZ) {
        // Also rejects a region only one block wide on an axis, and the all-zero bounds
        // setArenaRegion leaves when unconfigured.
        if (arenaMaxX <= arenaMinX || arenaMaxZ <= arenaMinZ) {
            TotalWarMod.LOGGER.warn("arenaRegion is not configured; cannot allocate slots");
            return null;
        }

        // Highest start that still keeps the area inside the arena's inclusive maximum.
        int maxX = arenaMaxX - sizeX + 1;
        int maxZ = arenaMaxZ - sizeZ + 1;
        if (maxX < arenaMinX || maxZ < arenaMinZ) {
            return null;
        }

        for (int x = arenaMinX; x <= maxX; x += slotSpacing) {
            for (int z = arenaMinZ; z <= maxZ; z += slotSpacing) {
                if (isAreaFree(x, z, sizeX, sizeZ)) {
                    ArenaSlot slot = new ArenaSlot(nextSlotIndex++, x, z, sizeX, sizeZ);
                    slots.add(slot);
                    slotsDirty = true;
                    return slot;
                }
            }
        }

        return null;
    }

    /**
     * Inclusive-bounds overlap test against every reserved slot; unreserved slots never block. A
     * slot at X 0 of size 30 covers 0..29, so a candidate at 30 touches it but does not overlap.
     */
    private boolean isAreaFree(int x, int z, int sizeX, int sizeZ) {
        int minX = x;
        int minZ = z;
        int maxX = x + sizeX - 1;
        int maxZ = z + sizeZ - 1;

        for (ArenaSlot slot : slots) {
            if (slot.reservedMapId == null) {
                continue;
            }
            int otherMinX = slot.offsetX;
            int otherMinZ = slot.offsetZ;
            int otherMaxX = slot.offsetX + slot.sizeX - 1;
            int otherMaxZ = slot.offsetZ + slot.sizeZ - 1;

            if (minX <= otherMaxX && maxX >= otherMinX && minZ <= otherMaxZ && maxZ >= otherMinZ) {
                return false;
            }
        }
        return true;
    }

    private int countReservedSlots() {
        int count = 0;
        for (ArenaSlot slot : slots) {
            if (slot.reservedMapId != null) {
                count++;
            }
        }
        return count;
    }

    /**
     * Matching ignores case. Returns the first slot in list order whose map id matches, and null
     * for a null id.
     */
    private ArenaSlot findReservedSlot(String mapId) {
        if (mapId == null) {
            return null;
        }
        for (ArenaSlot slot : slots) {
            if (mapId.equalsIgnoreCase(slot.reservedMapId)) {
                return slot;
            }
        }
        return null;
    }

    /**
     * The dimension is looked up once and cached. When parsing or lookup fails nothing is cached,
     * so later calls try again and log again.
     */
    private ServerLevel getArenaLevel() {
        if (arenaLevel != null) {
            return arenaLevel;
        }
        String dimensionKey = configData.global.reset.arenaDimension;
        ResourceLocation dimensionId = ResourceLocation.m_135820_(dimensionKey);
        if (dimensionId == null) {
            TotalWarMod.LOGGER.error("Invalid arenaDimension {}", dimensionKey);
            return null;
        }

        ResourceKey<Level> key = ResourceKey.m_135785_(Registries.f_256858_, dimensionId);
        arenaLevel = server.m_129880_(key);
        if (arenaLevel == null) {
            TotalWarMod.LOGGER.error("Arena level {} not found", dimensionKey);
        }
        return arenaLevel;
    }

    /**
     * Advances only the most recently queued job, by applyChunksPerTick chunks per call, so
     * earlier jobs wait until newer ones finish. A finished job is removed. On success the slot is
     * marked generated, and chunk unloading and slot removal follow as the job's flags ask. On
     * failure generated stays false, since queueApply cleared it, so later createInstance or
     * refreshMapSlots calls queue the slot again.
     */
    public void tickApplyJobs() {
        if (applyJobs.isEmpty()) {
            return;
        }

        int index = applyJobs.size() - 1;
        ApplyJob applyJob = applyJobs.get(index);
        MapTemplateApplyJob job = applyJob.job;
        boolean done = job.tick(applyChunksPerTick);
        if (job.shouldLogProgress()) {
            TotalWarMod.LOGGER.info(
                    "Генерация карты {}: {}% ({} / {} чанков)",
                    job.getMapId(),
                    job.getProgressPercent(),
                    job.getProcessedChunks(),
                    job.getTotalChunks()
            );
        }
        if (!done) {
            return;
        }

        // Removed before the flags are handled, so hasApplyJob already reports the slot as free
        // from here on.
        applyJobs.remove(index);
        if (!job.isFailed()) {
            applyJob.slot.generated = true;
            slotsDirty = true;
            TotalWarMod.LOGGER.info("Карта готова: {}", job.getMapId());
            notifyRequester(
                    job.getRequesterId(),
                    "Карта готова, можно создать матч."
            );
            if (applyJob.unloadChunksAfter) {
                ServerLevel level = getArenaLevel();
                if (level != null) {
                    forceUnloadChunks(level, applyJob.slot);
                }
            }
            if (applyJob.removeSlotAfter) {
                slots.remove(applyJob.slot);
                slotsDirty = true;
                TotalWarMod.LOGGER.info("Reset done for slot {}", applyJob.slot.index);
            }
        } else {
            TotalWarMod.LOGGER.error("Не удалось сгенерировать карту {}", job.getMapId());
            notifyRequester(
                    job.getRequesterId(),
                    "Не удалось сгенерировать карту."
            );
            if (applyJob.removeSlotAfter) {
                slots.remove(applyJob.slot);
                slotsDirty = true;
            }
        }
    }

    /**
     * Starts a template job for the slot and clears its generated flag. It returns early if the
     * map has no chunk template, the slot already has a job (the new request and its flags are
     * dropped silently), or the job fails to start. Errors are sent to the requester when one is
     * given. updateOnly is passed to the job together with its negation. generated is cleared only
     * after the job has started, so an early return keeps the slot's previous flag.
     */
    private void queueApply(
            ArenaSlot slot,
            MapConfig mapConfig,
            ServerPlayer requester,
            boolean updateOnly,
            boolean removeSlotAfter,
            boolean unloadChunksAfter
    ) {
        if (slot == null || mapConfig == null) {
            return;
        }
        if (!MapTemplateManager.hasChunkTemplate(mapConfig.id)) {
            TotalWarMod.LOGGER.error("Chunk template missing for map {}", mapConfig.id);
            notifyRequester(
                    requester == null ? null : requester.m_20148_(),
                    "Шаблон карты не найден."
            );
            return;
        }
        for (ApplyJob job : applyJobs) {
            if (job.slot == slot) {
                return;
            }
        }

        MapTemplateApplyJob job = new MapTemplateApplyJob(
                getArenaLevel(),
                mapConfig.templateRegion,
                mapConfig.id,
                slot.offsetX,
                slot.offsetZ,
                requester == null ? null : requester.m_20148_(),
                !updateOnly,
                updateOnly
        );
        if (job.isFailed()) {
            TotalWarMod.LOGGER.error("Failed to start map apply for {}", mapConfig.id);
            notifyRequester(
                    requester == null ? null : requester.m_20148_(),
                    "Не удалось начать генерацию карты."
            );
            return;
        }
        slot.generated = false;
        slotsDirty = true;
        applyJobs.add(new ApplyJob(slot, job, removeSlotAfter, unloadChunksAfter));
    }

    /**
     * Does nothing when there is no requester id or server, or when the player lookup for that id
     * returns null.
     */
    private void notifyRequester(UUID requesterId, String message) {
        if (requesterId == null || server == null) {
            return;
        }
        ServerPlayer player = server.m_6846_().m_11259_(requesterId);
        if (player == null) {
            return;
        }
        player.m_213846_(Component.m_237113_(message));
    }

    /**
     * Covers the slot's full height, from the level's minimum to its maximum. The box's upper X
     * and Z are one past the last block because slot bounds are inclusive block coordinates while
     * the box extends to the far face. The filter excludes Player entities, so only other entities
     * reach the loop.
     */
    private void clearEntities(ServerLevel level, ArenaSlot slot) {
        final int minX = slot.offsetX;
        final int minZ = slot.offsetZ;
        final int maxX = minX + slot.sizeX - 1;
        final int maxZ = minZ + slot.sizeZ - 1;
        final int minY = level.m_141937_();
        final int maxY = level.m_151558_();

        AABB box = new AABB(minX, minY, minZ, maxX + 1, maxY, maxZ + 1);
        List<Entity> entities = level.m_6249_(null, box, entity -> !(entity instanceof Player));
        for (Entity entity : entities) {
            entity.m_146870_();
        }
    }

    // Applies the chunk template, falling back to a block-by-block copy of the template region.
    private boolean applySnapshot(ServerLevel level, MapConfig mapConfig, ArenaSlot slot) {
        RegionBoxConfig region = mapConfig.templateRegion;
        if (region == null || region.min == null || region.max == null) {
            TotalWarMod.LOGGER.error("Missing templateRegion for map {}", mapConfig.id);
            return false;
        }

        if (MapTemplateManager.applyTemplate(level, region, slot.offsetX, slot.offsetZ, mapConfig.id)) {
            return true;
        }

        int minX = Math.min(region.min.x, region.max.x);
        int minY = Math.min(region.min.y, region.max.y);
        int minZ = Math.min(region.min.z, region.max.z);
        int maxX = Math.max(region.min.x, region.max.x);
        int maxY = Math.max(region.min.y, region.max.y);
        int maxZ = Math.max(region.min.z, region.max.z);

        final int worldMinY = level.m_141937_();
        final int worldMaxY = level.m_151558_() - 1;
        minY = Math.max(minY, worldMinY);
        maxY = Math.min(maxY, worldMaxY);
        if (minY > maxY) {
            TotalWarMod.LOGGER.error("TemplateRegion Y range out of world bounds for map {}", mapConfig.id);
            return false;
        }

        int templateSizeX = maxX - minX + 1;
        int templateSizeZ = maxZ - minZ + 1;

        if (templateSizeX != slot.sizeX || templateSizeZ != slot.sizeZ) {
            TotalWarMod.LOGGER.warn(
                    "Template size {}x{} does not match slot size {}x{}",
                    templateSizeX,
                    templateSizeZ,
                    slot.sizeX,
                    slot.sizeZ
            );
        }

        int dx = slot.offsetX - minX;
        int dz = slot.offsetZ - minZ;
        final int updateFlags = 3;
        BlockPos.MutableBlockPos srcPos = new BlockPos.MutableBlockPos();
        BlockPos.MutableBlockPos dstPos = new BlockPos.MutableBlockPos();

        for (int x = minX; x <= maxX; x++) {
            for (int y = minY; y <= maxY; y++) {
                for (int z = minZ; z <= maxZ; z++) {
                    srcPos.m_122178_(x, y, z);
                    dstPos.m_122178_(x + dx, y, z + dz);
                    BlockState state = level.m_8055_(srcPos);
                    level.m_7731_(dstPos, state, updateFlags);
                }
            }
        }

        for (int x = minX; x <= maxX; x++) {
            for (int y = minY; y <= maxY; y++) {
                for (int z = minZ; z <= maxZ; z++) {
                    srcPos.m_122178_(x, y, z);
                    BlockEntity source = level.m_7702_(srcPos);
                    if (source == null) {
                        continue;
                    }
                    dstPos.m_122178_(x + dx, y, z + dz);
                    BlockEntity target = level.m_7702_(dstPos);
                    if (target != null) {
                        target.m_142466_(source.m_187482_());
                        target.m_6596_();
                    }
                }
            }
        }

        TotalWarMod.LOGGER.info("Snapshot applied to slot {} for map {}", slot.index, mapConfig.id);
        return true;
    }

    /**
     * Rebuilds reserved slots from saved config, skipping entries with no map id or a non-positive
     * size. nextSlotIndex ends one above the largest saved index; for example, indices 0 and 5
     * give 6.
     */
    private void restoreSlotsFromConfig(List<ArenaSlotConfig> saved) {
        if (saved == null || saved.isEmpty()) {
            return;
        }
        for (ArenaSlotConfig config : saved) {
            if (config == null || config.mapId == null || config.mapId.isBlank()) {
                continue;
            }
            if (config.sizeX <= 0 || config.sizeZ <= 0) {
                continue;
            }
            ArenaSlot slot = new ArenaSlot(
                    config.index,
                    config.offsetX,
                    config.offsetZ,
                    config.sizeX,
                    config.sizeZ
            );
            slot.reservedMapId = config.mapId;
            slot.generated = config.generated;
            slots.add(slot);
            nextSlotIndex = Math.max(nextSlotIndex, config.index + 1);
        }
    }

    /**
     * Returns null when nothing has changed since the last call. Otherwise it returns the same
     * data as getSlotSnapshot and clears slotsDirty, so each change is handed out once. A dirty
     * state with no reserved slots yields an empty list rather than null.
     */
    public List<ArenaSlotConfig> consumeSlotSnapshot() {
        if (!slotsDirty) {
            return null;
        }
        List<ArenaSlotConfig> snapshot = new ArrayList<>();
        for (ArenaSlot slot : slots) {
            if (slot.reservedMapId == null || slot.reservedMapId.isBlank()) {
                continue;
            }
            ArenaSlotConfig config = new ArenaSlotConfig();
            config.index = slot.index;
            config.offsetX = slot.offsetX;
            config.offsetZ = slot.offsetZ;
            config.sizeX = slot.sizeX;
            config.sizeZ = slot.sizeZ;
            config.mapId = slot.reservedMapId;
            config.generated = slot.generated;
            snapshot.add(config);
        }
        slotsDirty = false;
        return snapshot;
    }

    /**
     * Walks every chunk the slot touches and makes one call per chunk on the level's chunk source.
     * floorDiv rounds toward negative infinity, so block -1 falls in chunk -1 rather than 0. A
     * slot at X -20 of size 40 covers blocks -20..19 and chunks -2..1.
     */
    private void forceUnloadChunks(ServerLevel level, ArenaSlot slot) {
        final int minX = slot.offsetX;
        final int minZ = slot.offsetZ;
        final int maxX = minX + slot.sizeX - 1;
        final int maxZ = minZ + slot.sizeZ - 1;

        final int minChunkX = Math.floorDiv(minX, 16);
        final int maxChunkX = Math.floorDiv(maxX, 16);
        final int minChunkZ = Math.floorDiv(minZ, 16);
        final int maxChunkZ = Math.floorDiv(maxZ, 16);

        int count = 0;
        for (int cx = minChunkX; cx <= maxChunkX; cx++) {
            for (int cz = minChunkZ; cz <= maxChunkZ; cz++) {
                ChunkPos pos = new ChunkPos(cx, cz);
                level.m_7726_().m_8438_(TicketType.f_9445_, pos, 1, pos);
                count++;
            }
        }

        TotalWarMod.LOGGER.info("Chunk unload requested for slot {} ({} chunks)", slot.index, count);
    }

    /**
     * Pairs a running template job with its slot and with what tickApplyJobs does after success:
     * unloading chunks and removing the slot from the list. removeSlotAfter is also honored when
     * the job fails.
     */
    private static final class ApplyJob {
        private final ArenaSlot slot;
        private final MapTemplateApplyJob job;
        private final boolean removeSlotAfter;
        private final boolean unloadChunksAfter;

        private ApplyJob(
                ArenaSlot slot,
                MapTemplateApplyJob job,
                boolean removeSlotAfter,
                boolean unloadChunksAfter
        ) {
            this.slot = slot;
            this.job = job;
            this.removeSlotAfter = removeSlotAfter;
            this.unloadChunksAfter = unloadChunksAfter;
        }
    }

    /**
     * Compares by identity, so a slot that was removed and later recreated at the same spot counts
     * as a different slot.
     */
    private boolean hasApplyJob(ArenaSlot slot) {
        for (ApplyJob job : applyJobs) {
            if (job.slot == slot) {
                return true;
            }
        }
        return false;
    }

    /**
     * Ends an instance without clearing entities or rebuilding terrain, leaving the slot reserved
     * and generated for direct reuse. slotsDirty is not set because active is not part of the
     * saved snapshot.
     */
    public void releaseInstance(String instanceId) {
        WorldInstance instance = instances.remove(instanceId);
        if (instance == null) {
            return;
        }
        ArenaSlot slot = getSlot(instance.slotIndex);
        if (slot != null) {
            slot.active = false;
        }
    }
}
