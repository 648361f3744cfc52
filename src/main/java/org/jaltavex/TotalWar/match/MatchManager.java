/*
 * Coordinates every match on the server: it keeps the registry of MatchInstance objects keyed by
 * instance id, an index from player UUID to match, and per-player stats, and hands arena slot work
 * to a WorldInstanceManager built in the constructor. Admin slot commands check the map id and
 * slot state, invalidate PlotMapCache, then delegate to the world manager. Players move through
 * joinMatch, setPlayerTeam, trySetPlayerClass and the death and respawn handlers, which all read
 * and write the shared player maps. tick drives the scheduler, queued slot jobs and every match,
 * and tears down any match that reached RESETTING through resetMatch.
 */
package org.jaltavex.TotalWar.match;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.world.Container;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.registries.ForgeRegistries;

import org.jaltavex.TotalWar.TotalWarMod;
import org.jaltavex.TotalWar.compat.SuperbWarfareCompat;
import org.jaltavex.TotalWar.config.ArenaSlotConfig;
import org.jaltavex.TotalWar.config.ClassDefinition;
import org.jaltavex.TotalWar.config.ControlPointConfig;
import org.jaltavex.TotalWar.config.GlobalConfig;
import org.jaltavex.TotalWar.config.MapConfig;
import org.jaltavex.TotalWar.config.RegionBoxConfig;
import org.jaltavex.TotalWar.config.ScenarioConfig;
import org.jaltavex.TotalWar.config.SpawnPos;
import org.jaltavex.TotalWar.config.WarConfigData;
import org.jaltavex.TotalWar.net.WarNetwork;
import org.jaltavex.TotalWar.util.ItemStackCodec;
import org.jaltavex.TotalWar.util.PlotMapCache;
import org.jaltavex.TotalWar.util.TickScheduler;
import org.jaltavex.TotalWar.world.MapTemplateManager;
import org.jaltavex.TotalWar.world.WorldInstance;
import org.jaltavex.TotalWar.world.WorldInstanceManager;

public class MatchManager {
    private final MinecraftServer server;
    private final WarConfigData configData;
    private final WorldInstanceManager worldInstanceManager;
    /**
     * Advanced once per call to tick, before slot jobs and matches, so scheduled tasks run ahead
     * of match logic within the same tick.
     */
    private final TickScheduler scheduler = new TickScheduler();

    /**
     * Keyed by the instance id built in createMatch; an entry is removed only by resetMatch, so a
     * match stays listed until it is torn down.
     */
    private final Map<String, MatchInstance> matches = new HashMap<>();
    /**
     * Index from player UUID to the match they are in; leaveMatch and resetMatch remove entries,
     * and handlePlayerJoin, isInMatch and the chat methods treat a missing key as "not in a
     * match".
     */
    private final Map<UUID, MatchInstance> playerMatch = new HashMap<>();
    /**
     * Stats survive leaving a match because no method here removes entries, so anything that
     * counts players per match (checkClassLimit) must filter through playerMatch rather than trust
     * this map alone.
     */
    private final Map<UUID, PlayerMatchData> playerData = new HashMap<>();

    public MatchManager(MinecraftServer server, WarConfigData configData) {
        this.server = server;
        this.configData = configData;
        this.worldInstanceManager = new WorldInstanceManager(server, configData);
    }

    public MinecraftServer getServer() {
        return server;
    }

    public List<MatchInstance> getMatches() {
        // Returns a copy, so callers can iterate while matches are created or reset without
        // touching the live map.
        return new ArrayList<>(matches.values());
    }

    public MatchInstance getMatchById(String id) {
        if (id == null) {
            return null;
        }
        return matches.get(id);
    }

    public void tick() {
        scheduler.tick();
        worldInstanceManager.tickApplyJobs();
        // Iterates a snapshot because resetMatch removes the match from the map; iterating the
        // live values would throw ConcurrentModificationException once a match resets mid-loop.
        for (MatchInstance match : new ArrayList<>(matches.values())) {
            match.tick();
            // The state is read after match.tick() so a match that switches to RESETTING during
            // this tick is torn down in the same pass.
            if (match.getState() == MatchState.RESETTING) {
                resetMatch(match);
            }
        }
    }

    public List<ArenaSlotConfig> consumeArenaSlotSnapshot() {
        return worldInstanceManager.consumeSlotSnapshot();
    }

    public List<ArenaSlotConfig> getArenaSlotSnapshot() {
        return worldInstanceManager.getSlotSnapshot();
    }

    public boolean isMapSlotActive(String mapId) {
        return worldInstanceManager.isSlotActive(mapId);
    }

    /**
     * Both update and regenerate invalidate the cached plot map first, then share applyMapSlot,
     * differing only in the updateOnly flag passed to the world manager.
     */
    public boolean updateMapSlot(ServerPlayer player, String mapId) {
        PlotMapCache.invalidateByMapId(mapId);
        return applyMapSlot(player, mapId, true);
    }

    public boolean regenerateMapSlot(ServerPlayer player, String mapId) {
        PlotMapCache.invalidateByMapId(mapId);
        return applyMapSlot(player, mapId, false);
    }

    public boolean deleteMapSlot(ServerPlayer player, String mapId) {
        if (player == null) {
            return false;
        }
        if (mapId == null || mapId.isBlank()) {
            player.m_213846_(Component.m_237115_("message.totalwar.map_id_required"));
            return false;
        }
        // Checks run from cheapest to most specific: a slot must exist, must not host a running
        // match, and must not have a queued job, before any deletion is attempted.
        if (!worldInstanceManager.hasReservedSlot(mapId)) {
            player.m_213846_(Component.m_237110_("message.totalwar.no_slot_reserved_for_map", mapId));
            return false;
        }
        if (worldInstanceManager.isSlotActive(mapId)) {
            player.m_213846_(Component.m_237115_("message.totalwar.slot_active_end_match_first"));
            return false;
        }
        if (worldInstanceManager.isSlotBusy(mapId)) {
            player.m_213846_(Component.m_237115_("message.totalwar.slot_busy_try_again"));
            return false;
        }
        PlotMapCache.invalidateByMapId(mapId);
        // The global reset setting for forced chunk unloading is forwarded, so deletion follows
        // the same unload policy as match resets.
        boolean deleted = worldInstanceManager.deleteReservedSlot(mapId, configData.global.reset.forceUnloadChunks);
        if (deleted) {
            player.m_213846_(Component.m_237110_("message.totalwar.slot_deleted_for_map", mapId));
        } else {
            // On a failed delete the requester is sent to the hub, taking them out of the slot
            // whose state is now uncertain.
            teleportToHub(player);
            player.m_213846_(Component.m_237110_("message.totalwar.failed_to_delete_slot", mapId));
        }
        return deleted;
    }

    /**
     * Unlike deleteMapSlot, no active or busy checks are made here; the release is always forced
     * through the world manager with its flag set to true.
     */
    public boolean forceReleaseSlot(ServerPlayer player, String mapId) {
        if (player == null) {
            return false;
        }
        if (mapId == null || mapId.isBlank()) {
            player.m_213846_(Component.m_237115_("message.totalwar.map_id_required"));
            return false;
        }
        boolean released = worldInstanceManager.forceReleaseSlot(mapId, true);
        if (released) {
            player.m_213846_(Component.m_237110_("message.totalwar.slot_released_for_map", mapId));
        } else {
            player.m_213846_(Component.m_237110_("message.totalwar.failed_to_release_slot", mapId));
        }
        return released;
    }

    public boolean forceEndMatch(ServerPlayer player, String matchId) {
        if (player == null) {
            return false;
        }
        if (matchId == null || matchId.isBlank()) {
            player.m_213846_(Component.m_237115_("message.totalwar.match_id_required"));
            return false;
        }
        MatchInstance match = matches.get(matchId);
        if (match == null) {
            player.m_213846_(Component.m_237110_("message.totalwar.match_not_found", matchId));
            return false;
        }
        // forceEnd is given NEUTRAL as the winner; the match itself later reaches RESETTING and is
        // cleaned up by tick, not here.
        match.forceEnd(Team.NEUTRAL);
        player.m_213846_(Component.m_237110_("message.totalwar.match_ended", matchId));
        return true;
    }

    public boolean replaceMapSlot(ServerPlayer player, String mapId, String targetMapId) {
        if (player == null) {
            return false;
        }
        if (mapId == null || mapId.isBlank() || targetMapId == null || targetMapId.isBlank()) {
            player.m_213846_(Component.m_237115_("message.totalwar.map_id_required"));
            return false;
        }
        // The comparison ignores case, so "Desert" and "desert" count as the same map and are
        // rejected.
        if (mapId.equalsIgnoreCase(targetMapId)) {
            player.m_213846_(Component.m_237115_("message.totalwar.target_map_same"));
            return false;
        }
        MapConfig target = configData.findMapById(targetMapId);
        if (target == null) {
            player.m_213846_(Component.m_237110_("message.totalwar.target_map_not_found", targetMapId));
            return false;
        }
        // The target must have both a config entry and a saved chunk template; the source slot
        // must then pass the same reserved, active and busy checks as deletion.
        if (!MapTemplateManager.hasChunkTemplate(targetMapId)) {
            player.m_213846_(Component.m_237110_("message.totalwar.template_missing_for_map", targetMapId));
            return false;
        }
        if (!worldInstanceManager.hasReservedSlot(mapId)) {
            player.m_213846_(Component.m_237110_("message.totalwar.no_slot_reserved_for_map", mapId));
            return false;
        }
        if (worldInstanceManager.isSlotActive(mapId)) {
            player.m_213846_(Component.m_237115_("message.totalwar.slot_active_end_match_first"));
            return false;
        }
        if (worldInstanceManager.isSlotBusy(mapId)) {
            player.m_213846_(Component.m_237115_("message.totalwar.slot_busy_try_again"));
            return false;
        }
        // Both ids are invalidated because the slot's contents stop matching the old map and begin
        // matching the target map.
        PlotMapCache.invalidateByMapId(mapId);
        PlotMapCache.invalidateByMapId(targetMapId);
        boolean replaced = worldInstanceManager.replaceReservedSlot(mapId, target, player);
        if (replaced) {
            player.m_213846_(Component.m_237110_("message.totalwar.slot_replaced_with_map", targetMapId));
        } else {
            player.m_213846_(Component.m_237115_("message.totalwar.failed_to_replace_slot"));
        }
        return replaced;
    }

    private boolean applyMapSlot(ServerPlayer player, String mapId, boolean updateOnly) {
        if (player == null) {
            return false;
        }
        if (mapId == null || mapId.isBlank()) {
            player.m_213846_(Component.m_237115_("message.totalwar.map_id_required"));
            return false;
        }
        MapConfig mapConfig = configData.findMapById(mapId);
        if (mapConfig == null) {
            player.m_213846_(Component.m_237110_("message.totalwar.map_not_found", mapId));
            return false;
        }
        // A map without both corners of its template region cannot be copied into a slot, so it is
        // rejected before any slot state is consulted.
        if (mapConfig.templateRegion == null || mapConfig.templateRegion.min == null || mapConfig.templateRegion.max == null) {
            player.m_213846_(Component.m_237110_("message.totalwar.map_template_region_not_set", mapId));
            return false;
        }
        if (!worldInstanceManager.hasReservedSlot(mapId)) {
            player.m_213846_(Component.m_237110_("message.totalwar.no_slot_reserved_for_map", mapId));
            return false;
        }
        if (worldInstanceManager.isSlotActive(mapId)) {
            player.m_213846_(Component.m_237115_("message.totalwar.slot_active_end_match_first"));
            return false;
        }
        if (worldInstanceManager.isSlotBusy(mapId)) {
            player.m_213846_(Component.m_237115_("message.totalwar.slot_busy_try_again"));
            return false;
        }
        if (!MapTemplateManager.hasChunkTemplate(mapId)) {
            player.m_213846_(Component.m_237110_("message.totalwar.template_missing_for_map", mapId));
            return false;
        }
        // A true result only means the job was queued; the slot is rebuilt later by tickApplyJobs
        // during tick.
        boolean queued = worldInstanceManager.applyMapToSlot(mapConfig, player, updateOnly);
        if (queued) {
            // The action word fills the first argument of the translated message, the map id the
            // second.
            String action = updateOnly ? "Update" : "Regeneration";
            player.m_213846_(Component.m_237110_("message.totalwar.map_update_queued", action, mapId));
        } else {
            player.m_213846_(Component.m_237110_("message.totalwar.failed_to_queue_map_update", mapId));
        }
        return queued;
    }

    public MatchInstance createMatch(ScenarioConfig scenario, int timeLimitSeconds, int scoreToWin, int maxPlayers, ServerPlayer requester) {
        if (scenario == null) {
            return null;
        }
        MapConfig mapConfig = configData.findMapById(scenario.mapId);
        if (mapConfig == null) {
            TotalWarMod.LOGGER.error("Scenario {} references missing map {}", scenario.id, scenario.mapId);
            return null;
        }
        // The id is the current epoch milliseconds with a "match_" prefix, and the same string
        // keys both the world instance and the matches map.
        String instanceId = "match_" + System.currentTimeMillis();
        WorldInstance instance = worldInstanceManager.createInstance(mapConfig, instanceId, requester);
        // A returned instance without a level counts as a failure, since every match operation
        // reads its level.
        if (instance == null || instance.level == null) {
            TotalWarMod.LOGGER.error("Failed to create instance for map {}", mapConfig.id);
            return null;
        }

        // A non-positive maxPlayers falls back to the configured default; createMatchAndJoin
        // always passes at least 14, so the fallback applies to other callers.
        int maxPlayersSafe = maxPlayers > 0 ? maxPlayers : configData.global.matchmaking.defaultMaxPlayers;
        MatchInstance match = new MatchInstance(
            instanceId,
            mapConfig,
            scenario,
            instance,
            configData,
            maxPlayersSafe,
            timeLimitSeconds,
            scoreToWin,
            new HashMap<>()
        );

        matches.put(instanceId, match);
        return match;
    }
    public void preloadMapSlots() {
        worldInstanceManager.preloadMapSlots(configData.maps.values());
    }

    public void reloadArenaSlots() {
        // Passes true to the world manager, unlike preloadMapSlots which takes the map list alone.
        worldInstanceManager.refreshMapSlots(configData.maps.values(), true);
    }

    public void updateArenaRegion(RegionBoxConfig region) {
        worldInstanceManager.setArenaRegion(region);
    }
    public void createMatchAndJoin(ServerPlayer player, String scenarioId, int timeMinutes, int scoreToWin, int maxPlayers) {
        ScenarioConfig scenario = configData.findScenarioById(scenarioId);
        if (scenario == null) {
            player.m_213846_(Component.m_237115_("message.totalwar.scenario_not_found").m_130940_(ChatFormatting.RED));
            return;
        }
        // Inputs are clamped before use: 10 minutes becomes 15 (900 seconds), a score of 8000
        // becomes 5000, and 3 players becomes 14.
        int clampedMinutes = clamp(timeMinutes, 15, 60);
        int clampedScore = clamp(scoreToWin, 500, 5000);
        int clampedPlayers = clamp(maxPlayers, 14, 100);
        // Player caps are forced even so two teams can be equal: 15 becomes 16, 99 becomes 100,
        // and 100 stays 100 because of the min.
        if (clampedPlayers % 2 != 0) {
            clampedPlayers = Math.min(100, clampedPlayers + 1);
        }
        MatchInstance match = createMatch(scenario, clampedMinutes * 60, clampedScore, clampedPlayers, player);
        if (match == null) {
            player.m_213846_(Component.m_237115_("message.totalwar.failed_to_create_match").m_130940_(ChatFormatting.RED));
            return;
        }
        // The requester joins the match they just created, going through the same checks as any
        // other player.
        joinMatch(player, match);
    }

    public void joinMatch(ServerPlayer player, MatchInstance match) {
        MatchInstance current = playerMatch.get(player.m_20148_());
        // Rejoining the same match is refused before leaveMatch runs, which would otherwise pull
        // the player out and back in.
        if (current != null && current.getId().equals(match.getId())) {
            player.m_213846_(Component.m_237115_("message.totalwar.already_in_match").m_130940_(ChatFormatting.YELLOW));
            return;
        }
        // canJoin is checked before leaveMatch, so a player refused here stays in their current
        // match.
        if (!match.canJoin()) {
            player.m_213846_(Component.m_237115_("message.totalwar.match_closed_or_full").m_130940_(ChatFormatting.RED));
            return;
        }

        // Leaving the old match first keeps playerMatch pointing at one match per player and
        // returns them to the hub before the new stats are set.
        leaveMatch(player);

        // Stats are reused per UUID and reset field by field, so a returning player starts each
        // match at zero with no team or class.
        PlayerMatchData data = playerData.computeIfAbsent(player.m_20148_(), PlayerMatchData::new);
        data.team = Team.NEUTRAL;
        data.classId = "";
        data.awaitingRespawn = false;
        data.spawnProtectionUntil = 0L;
        data.kills = 0;
        data.deaths = 0;
        data.score = 0;
        data.killCoins = 0;
        data.vehiclesDestroyed = 0;
        data.damageDealt = 0.0f;
        data.healingDone = 0.0f;

        // The player is registered in the match and in playerMatch before the join broadcast, so
        // sendToMatch includes the newcomer.
        match.addPlayer(player.m_20148_(), data);
        playerMatch.put(player.m_20148_(), match);
        match.removePlayerFromScoreboard(player);
        sendToMatch(match, Component.m_237110_("message.totalwar.player_joined_match", player.m_36316_().getName()));

        WarNetwork.refreshTeamSelect(match);

        // Joining a running match puts the player in spectator mode and opens team selection;
        // otherwise they wait in the queue until the match runs.
        if (match.getState() == MatchState.RUNNING) {
            player.m_143403_(GameType.SPECTATOR);
            WarNetwork.openTeamSelect(player, match);
            player.m_213846_(Component.m_237110_("message.totalwar.joined_match", match.getDisplayName()).m_130940_(ChatFormatting.GREEN));
        } else {
            player.m_213846_(Component.m_237110_("message.totalwar.queued_for_match", match.getDisplayName()).m_130940_(ChatFormatting.GREEN));
        }
    }

    public void quickJoin(ServerPlayer player) {
        MatchInstance target = matches.values().stream().filter(MatchInstance::canJoin).findFirst().orElse(null);
        if (target == null) {
            player.m_213846_(Component.m_237115_("message.totalwar.no_matches_available").m_130940_(ChatFormatting.RED));
            return;
        }
        joinMatch(player, target);
    }

    public void leaveMatch(ServerPlayer player) {
        // remove returns the mapping and clears it in one step, so a second call, such as
        // joinMatch after handlePlayerQuit, finds nothing and returns early.
        MatchInstance match = playerMatch.remove(player.m_20148_());
        if (match == null) {
            return;
        }
        match.removePlayerFromScoreboard(player);
        player.refreshTabListName();
        match.removePlayer(player.m_20148_());
        sendToMatch(match, Component.m_237110_("message.totalwar.player_left_match", player.m_36316_().getName()));
        // Team elimination is re-checked after removal because this player may have been the last
        // one on a team.
        match.checkTeamElimination();
        WarNetwork.refreshTeamSelect(match);
        WarNetwork.clearMatchPoints(player, match.getId());
        WarNetwork.clearMatchHud(player, match.getId());
        // The player's inventory and curio items are dropped, their game mode is set to survival
        // and they are sent to the hub so no match kit leaves the arena.
        player.m_150109_().m_6211_();
        SuperbWarfareCompat.clearCurioItems(player);
        player.m_143403_(GameType.SURVIVAL);
        teleportToHub(player);
        player.m_213846_(Component.m_237115_("message.totalwar.left_match").m_130940_(ChatFormatting.YELLOW));

        // The last player leaving tears the match down at once rather than waiting for the tick
        // loop.
        if (match.getPlayerIds().isEmpty()) {
            resetMatch(match);
        }
    }

    public boolean setPlayerTeam(ServerPlayer player, MatchInstance match, Team team) {
        PlayerMatchData data = playerData.get(player.m_20148_());
        if (data == null || match == null) {
            return false;
        }
        // Teams can only be chosen once the match is RUNNING; before that joinMatch has only
        // queued the player.
        if (match.getState() != MatchState.RUNNING) {
            player.m_213846_(Component.m_237115_("message.totalwar.match_not_started_yet").m_130940_(ChatFormatting.YELLOW));
            return false;
        }
        if (team == Team.NEUTRAL) {
            player.m_213846_(Component.m_237115_("message.totalwar.choose_team_a_or_b").m_130940_(ChatFormatting.RED));
            return false;
        }
        // The team is stored before the scoreboard and tab name are refreshed, then class
        // selection opens, so the next step in the flow is trySetPlayerClass.
        data.team = team;
        match.assignPlayerToScoreboardTeam(player, team);
        player.refreshTabListName();
        match.markTeamSeen(team);
        player.m_213846_(Component.m_237110_("message.totalwar.team_selected", team.getShortName()).m_130940_(ChatFormatting.AQUA));
        WarNetwork.openClassSelect(player, match, configData);
        WarNetwork.refreshTeamSelect(match);
        return true;
    }

    public boolean setPlayerClass(ServerPlayer player, MatchInstance match, String classId) {
        // Adapts trySetPlayerClass to a boolean: a null error text means success, and no spawn
        // point means the team base.
        return trySetPlayerClass(player, match, classId, null) == null;
    }

    /**
     * Returns null on success or the error text on failure; checks run in order so the kill-coin
     * cost is taken only after team, class, scenario, limit and spawn point are all accepted.
     */
    public String trySetPlayerClass(ServerPlayer player, MatchInstance match, String classId, String spawnPointId) {
        PlayerMatchData data = playerData.get(player.m_20148_());
        // These two failures only return their text without sending it to the player; the caller
        // decides how to show it.
        if (data == null || match == null) {
            return "Нет данных игрока.";
        }
        if (match.getState() != MatchState.RUNNING) {
            String msg = "Ждите начала матча";
            player.m_213846_(Component.m_237113_(msg).m_130940_(ChatFormatting.YELLOW));
            return msg;
        }
        if (data.team == Team.NEUTRAL) {
            String msg = "Сначала выберите команду.";
            player.m_213846_(Component.m_237113_(msg).m_130940_(ChatFormatting.RED));
            return msg;
        }
        ClassDefinition definition = configData.findClassById(classId);
        if (definition == null) {
            return "Класс не найден.";
        }
        ScenarioConfig scenario = match.getScenario();
        List<String> allowedClassIds = resolveAllowedClassIds(scenario, data.team);
        // A null or empty allowed list means the scenario places no restriction; ids match
        // ignoring case.
        if (allowedClassIds != null && !allowedClassIds.isEmpty()) {
            boolean allowed = false;
            for (String allowedId : allowedClassIds) {
                if (allowedId != null && allowedId.equalsIgnoreCase(definition.id)) {
                    allowed = true;
                    break;
                }
            }
            if (!allowed) {
                String msg = "Класс недоступен в этом сценарии.";
                player.m_213846_(Component.m_237113_(msg).m_130940_(ChatFormatting.RED));
                return msg;
            }
        }
        // Re-selecting the class already held is exempt from the limit, since the player is
        // already counted in it.
        boolean isSameClass = data.classId != null && data.classId.equalsIgnoreCase(definition.id);
        if (!isSameClass && !checkClassLimit(match, definition, data.team)) {
            String msg = "Лимит класса достигнут.";
            player.m_213846_(Component.m_237113_(msg).m_130940_(ChatFormatting.RED));
            return msg;
        }
        // The match level's tick value is read once and used both to check the spawn point
        // cooldown and to start a new one in teleportToSpawnPoint.
        long nowTick = match.getLevel().m_46467_();
        String spawnError = validateSpawnPoint(match, data.team, spawnPointId, nowTick);
        if (spawnError != null) {
            player.m_213846_(Component.m_237113_(spawnError).m_130940_(ChatFormatting.RED));
            return spawnError;
        }
        // With cost 30 and 45 coins the player keeps 15; with 20 coins the choice is rejected and
        // nothing is taken.
        if (definition.cost > 0) {
            if (data.killCoins < definition.cost) {
                String msg = "Недостаточно КиллКоинов.";
                player.m_213846_(Component.m_237113_(msg).m_130940_(ChatFormatting.RED));
                return msg;
            }
            data.killCoins -= definition.cost;
        }
        // Order matters here: the kit is applied before the teleport, the mode switches to
        // survival after it, and awaitingRespawn is cleared so handlePlayerRespawn stops reopening
        // class selection.
        data.classId = definition.id;
        applyKit(player, definition);
        teleportToSpawnPoint(player, match, data.team, spawnPointId, nowTick);
        player.m_143403_(GameType.SURVIVAL);
        data.awaitingRespawn = false;
        // Falls back to the class id when no display name is set.
        String className = definition.displayName == null || definition.displayName.isBlank()
            ? definition.id
            : definition.displayName;
        player.m_213846_(Component.m_237110_("message.totalwar.class_selected", className).m_130940_(ChatFormatting.AQUA));
        // Protection is stored as an absolute tick: with 5 configured seconds and the player's
        // level at tick 1000, protection lasts until tick 1100 at 20 ticks per second.
        data.spawnProtectionUntil = player.m_9236_().m_46467_() + (configData.global.protection.spawnProtectionSeconds * 20L);
        return null;
    }

    /**
     * Respawns at a chosen point while keeping the stored class; the point is validated exactly as
     * in trySetPlayerClass, but no kit cost is charged.
     */
    public void handleRespawnChoice(ServerPlayer player, MatchInstance match, String pointId) {
        PlayerMatchData data = playerData.get(player.m_20148_());
        if (data == null) {
            return;
        }
        long nowTick = match.getLevel().m_46467_();
        String spawnError = validateSpawnPoint(match, data.team, pointId, nowTick);
        if (spawnError != null) {
            player.m_213846_(Component.m_237113_(spawnError).m_130940_(ChatFormatting.RED));
            return;
        }
        data.awaitingRespawn = false;
        teleportToSpawnPoint(player, match, data.team, pointId, nowTick);
        // The kit is reapplied only when the stored class id still resolves; handlePlayerDeath
        // blanks that id, so after a death the lookup uses an empty id.
        ClassDefinition definition = configData.findClassById(data.classId);
        if (definition != null) {
            applyKit(player, definition);
        }
        player.m_143403_(GameType.SURVIVAL);
        data.spawnProtectionUntil = player.m_9236_().m_46467_() + (configData.global.protection.spawnProtectionSeconds * 20L);
    }
    public void handlePlayerJoin(ServerPlayer player) {
        // Players still mapped to a match are left as they are; everyone else gets survival mode
        // and the hub.
        if (playerMatch.containsKey(player.m_20148_())) {
            return;
        }
        player.m_143403_(GameType.SURVIVAL);
        teleportToHub(player);
    }

    public void handlePlayerQuit(ServerPlayer player) {
        // Quitting takes the same path as a manual leave, so a match left empty by a disconnect is
        // reset immediately.
        leaveMatch(player);
    }
    public void handlePlayerDeath(ServerPlayer player) {
        MatchInstance match = playerMatch.get(player.m_20148_());
        if (match == null) {
            return;
        }
        // A death outside a running match sends the player straight back to the hub in survival
        // instead of opening the respawn screen.
        if (match.getState() != MatchState.RUNNING) {
            player.m_143403_(GameType.SURVIVAL);
            teleportToHub(player);
            return;
        }
        PlayerMatchData data = playerData.get(player.m_20148_());
        if (data != null) {
            data.awaitingRespawn = true;
            // The class is cleared on death, so the player must pick a class again, paying its
            // cost again and counting against limits anew.
            data.classId = "";
        }
        SuperbWarfareCompat.clearCurioItems(player);
        WarNetwork.openRespawn(player, match);
    }

    public void handlePlayerRespawn(ServerPlayer player) {
        MatchInstance match = playerMatch.get(player.m_20148_());
        if (match == null) {
            return;
        }
        PlayerMatchData data = playerData.get(player.m_20148_());
        // When the respawn event comes while the player still awaits a choice, they wait as a
        // spectator with class selection open until trySetPlayerClass clears the flag.
        if (data != null && data.awaitingRespawn) {
            player.m_143403_(GameType.SPECTATOR);
            WarNetwork.openClassSelect(player, match, configData);
            return;
        }
    }

    public boolean isInMatch(Player player) {
        return playerMatch.containsKey(player.m_20148_());
    }

    public void enforceBaseZones() {
        for (MatchInstance match : matches.values()) {
            ServerLevel level = match.getLevel();
            // Base spawns are converted from map-relative to world coordinates once per match; Y
            // is used as configured, since only X and Z are shifted by the slot.
            double baseAX = match.toWorldX(match.getMapConfig().teams.A.baseSpawn.x);
            double baseAY = match.getMapConfig().teams.A.baseSpawn.y;
            double baseAZ = match.toWorldZ(match.getMapConfig().teams.A.baseSpawn.z);
            double baseBX = match.toWorldX(match.getMapConfig().teams.B.baseSpawn.x);
            double baseBY = match.getMapConfig().teams.B.baseSpawn.y;
            double baseBZ = match.toWorldZ(match.getMapConfig().teams.B.baseSpawn.z);
            for (UUID playerId : match.getPlayerIds()) {
                ServerPlayer player = level.m_7654_().m_6846_().m_11259_(playerId);
                // Players are skipped unless they are online, in this match's level, inside this
                // match's slot, and on team A or B.
                if (player == null || player.m_9236_() != level) {
                    continue;
                }
                if (!match.isInsideSlot(player.m_20185_(), player.m_20189_())) {
                    continue;
                }
                PlayerMatchData data = playerData.get(player.m_20148_());
                if (data == null) {
                    continue;
                }
                if (data.team == Team.NEUTRAL) {
                    continue;
                }
                // Each team is tested only against the other team's base, using squared distance
                // so no square root is needed: with radius 10, an offset of (6, 0, 8) gives 100 ≤
                // 100 and counts as inside.
                boolean inEnemyZone = false;
                if (data.team == Team.A) {
                    double dx = player.m_20185_() - baseBX;
                    double dy = player.m_20186_() - baseBY;
                    double dz = player.m_20189_() - baseBZ;
                    double radius = match.getMapConfig().teams.B.noEnemyRadius;
                    // The check is a sphere, so height counts: standing far above or below the
                    // base center can keep a player outside the radius.
                    if ((dx * dx + dy * dy + dz * dz) <= (radius * radius)) {
                        inEnemyZone = true;
                    }
                } else if (data.team == Team.B) {
                    double dx = player.m_20185_() - baseAX;
                    double dy = player.m_20186_() - baseAY;
                    double dz = player.m_20189_() - baseAZ;
                    double radius = match.getMapConfig().teams.A.noEnemyRadius;
                    if ((dx * dx + dy * dy + dz * dz) <= (radius * radius)) {
                        inEnemyZone = true;
                    }
                }
                if (inEnemyZone) {
                    // An intruder is moved to their own team base, not merely pushed out of the
                    // zone.
                    teleportToTeamBase(player, match, data.team);
                    player.m_213846_(Component.m_237115_("message.totalwar.enemy_base").m_130940_(ChatFormatting.RED));
                }
                // Runs for every team player inside the slot, whether or not they entered an enemy
                // zone.
                applyMatchSaturation(player);
            }
        }
    }

    
    private void applyMatchSaturation(ServerPlayer player) {
        if (player == null) {
            return;
        }
        MobEffectInstance current = player.m_21124_(MobEffects.f_19618_);
        // The effect is renewed only when its remaining value drops to 20 or less; a 40-tick
        // instance then keeps it running without being reapplied every call.
        if (current != null && current.m_19557_() > 20) {
            return;
        }
        player.m_7292_(new MobEffectInstance(MobEffects.f_19618_, 40, 0, true, false, false));
    }

    public MatchInstance getMatchForPlayer(Player player) {
        return playerMatch.get(player.m_20148_());
    }

    public MatchInstance getMatchForPosition(ServerLevel level, BlockPos pos) {
        for (MatchInstance match : matches.values()) {
            // Several matches can share one level in separate slots, so the level check alone is
            // not enough; the first match whose slot contains the position wins.
            if (match.getLevel() == level && match.isInsideSlot(pos)) {
                return match;
            }
        }
        return null;
    }

    public boolean isMatchLevel(ServerLevel level) {
        for (MatchInstance match : matches.values()) {
            if (match.getLevel() == level) {
                return true;
            }
        }
        return false;
    }

    public PlayerMatchData getPlayerData(UUID playerId) {
        return playerData.get(playerId);
    }

    public boolean sendMatchChat(ServerPlayer sender, String message) {
        String text = normalizeChat(message);
        // Whitespace-only and null messages both end up blank after normalizeChat and are rejected
        // with false.
        if (text.isBlank()) {
            return false;
        }
        MatchInstance match = playerMatch.get(sender.m_20148_());
        if (match == null) {
            return false;
        }
        Component chat = buildChatComponent(sender, text, "[G]", ChatFormatting.WHITE);
        sendToMatch(match, chat);
        return true;
    }

    public boolean sendGlobalChat(ServerPlayer sender, String message) {
        String text = normalizeChat(message);
        if (text.isBlank()) {
            return false;
        }
        Component chat = buildChatComponent(sender, text, "[G]", ChatFormatting.WHITE);
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            player.m_213846_(chat);
        }
        return true;
    }

    public boolean sendTeamChat(ServerPlayer sender, String message) {
        String text = normalizeChat(message);
        if (text.isBlank()) {
            return false;
        }
        MatchInstance match = playerMatch.get(sender.m_20148_());
        if (match == null) {
            sender.m_213846_(Component.m_237115_("message.totalwar.not_in_match").m_130940_(ChatFormatting.RED));
            // Unlike sendMatchChat, these error paths return true after telling the sender why the
            // message was not delivered.
            return true;
        }
        PlayerMatchData data = playerData.get(sender.m_20148_());
        if (data == null || data.team == Team.NEUTRAL) {
            sender.m_213846_(Component.m_237115_("message.totalwar.select_team_first").m_130940_(ChatFormatting.RED));
            return true;
        }
        Component chat = buildChatComponent(sender, text, "[G]", ChatFormatting.WHITE);
        // Delivery goes only to match players whose stored team equals the sender's.
        sendToTeam(match, data.team, chat);
        return true;
    }

    private String normalizeChat(String message) {
        if (message == null) {
            return "";
        }
        return message.trim();
    }

    private Component buildChatComponent(ServerPlayer sender, String message, String prefix, ChatFormatting color) {
        Component prefixComponent = Component.m_237113_(prefix).m_130940_(color);
        Component nameComponent = Component.m_237113_(sender.m_36316_().getName()).m_130940_(ChatFormatting.WHITE);
        // Builds "prefix <name> message", with the prefix in the given color and the name in
        // white.
        return Component.m_237113_("")
            .m_7220_(prefixComponent)
            .m_130946_(" <")
            .m_7220_(nameComponent)
            .m_130946_("> ")
            .m_7220_(Component.m_237113_(message));
    }

    private void sendToMatch(MatchInstance match, Component message) {
        for (UUID playerId : match.getPlayerIds()) {
            // Offline players are looked up by UUID and skipped when null, so a disconnected
            // member does not break the broadcast.
            ServerPlayer player = server.m_6846_().m_11259_(playerId);
            if (player != null) {
                player.m_213846_(message);
            }
        }
    }

    private void sendToTeam(MatchInstance match, Team team, Component message) {
        for (UUID playerId : match.getPlayerIds()) {
            PlayerMatchData data = playerData.get(playerId);
            if (data != null && data.team == team) {
                ServerPlayer player = server.m_6846_().m_11259_(playerId);
                if (player != null) {
                    player.m_213846_(message);
                }
            }
        }
    }

    private boolean checkClassLimit(MatchInstance match, ClassDefinition definition, Team team) {
        // A negative limit means unlimited; a limit of 0 blocks the class for everyone, because
        // count < 0 is never true.
        if (definition.limitPerTeam < 0) {
            return true;
        }
        if (team == Team.NEUTRAL) {
            return true;
        }
        int count = 0;
        // Counts players whose current match is this one, who are on the same team and who hold
        // the class; with a limit of 2 and two teammates already holding it, count is 2 and the
        // choice is refused.
        for (PlayerMatchData data : playerData.values()) {
            MatchInstance playerMatch = this.playerMatch.get(data.playerId);
            if (playerMatch == null || !playerMatch.getId().equals(match.getId())) {
                continue;
            }
            if (team != data.team) {
                continue;
            }
            if (definition.id.equalsIgnoreCase(data.classId)) {
                count++;
            }
        }
        return count < definition.limitPerTeam;
    }

    private List<String> resolveAllowedClassIds(ScenarioConfig scenario, Team team) {
        if (scenario == null || team == null) {
            return null;
        }
        // A team-specific list wins when present and non-empty; otherwise the scenario's shared
        // list is used, which may itself be null.
        if (team == Team.A && scenario.classIdsTeamA != null && !scenario.classIdsTeamA.isEmpty()) {
            return scenario.classIdsTeamA;
        }
        if (team == Team.B && scenario.classIdsTeamB != null && !scenario.classIdsTeamB.isEmpty()) {
            return scenario.classIdsTeamB;
        }
        return scenario.classIds;
    }

    private void teleportToTeamBase(ServerPlayer player, MatchInstance match, Team team) {
        // NEUTRAL players are not moved, since neither base applies to them.
        if (team == Team.A) {
            teleportToPos(player, match.getLevel(), match.toWorldSpawn(match.getMapConfig().teams.A.baseSpawn));
        } else if (team == Team.B) {
            teleportToPos(player, match.getLevel(), match.toWorldSpawn(match.getMapConfig().teams.B.baseSpawn));
        }
    }

    private String validateSpawnPoint(MatchInstance match, Team team, String pointId, long nowTick) {
        // A null or blank point id means "spawn at base" and is always accepted.
        if (pointId == null || pointId.isBlank()) {
            return null;
        }
        if (configData == null || configData.conquest == null || !configData.conquest.respawn.allowSpawnOnCapturedPoints) {
            return "Спавн на точках отключен.";
        }
        ControlPoint point = match.findPointById(pointId);
        if (point == null || point.getConfig() == null || point.getConfig().id == null) {
            return "Точка не найдена.";
        }
        if (point.getOwner() != team) {
            return "Точка не захвачена.";
        }
        // Progress is signed by owner: team A needs at least 99.9 and team B at most -99.9, so a
        // point at 80 owned by A is still refused.
        double progress = point.getProgress();
        if (team == Team.A && progress < 99.9) {
            return "Точка не захвачена полностью.";
        }
        if (team == Team.B && progress > -99.9) {
            return "Точка не захвачена полностью.";
        }
        String resolvedId = point.getConfig().id;
        // The cooldown is read by the point's configured id rather than the id passed in, so it
        // matches the key setSpawnPointCooldown uses.
        int remaining = match.getSpawnPointCooldownSeconds(resolvedId, nowTick);
        if (remaining > 0) {
            return "Точка на перезарядке: " + remaining + " сек.";
        }
        return null;
    }

    private void teleportToSpawnPoint(ServerPlayer player, MatchInstance match, Team team, String pointId, long nowTick) {
        // Missing ids and points without a position fall back to the team base, and no cooldown is
        // started on that path.
        if (pointId == null || pointId.isBlank()) {
            teleportToTeamBase(player, match, team);
            return;
        }
        ControlPoint point = match.findPointById(pointId);
        if (point == null || point.getConfig() == null || point.getConfig().pos == null) {
            teleportToTeamBase(player, match, team);
            return;
        }
        ControlPointConfig cfg = point.getConfig();
        // Adding 0.5 centers the player in the block column.
        double x = match.toWorldX(cfg.pos.x) + 0.5;
        double z = match.toWorldZ(cfg.pos.z) + 0.5;
        int baseY = Mth.m_14107_(cfg.pos.y);
        ServerLevel level = match.getLevel();
        int safeY = baseY;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos(Mth.m_14107_(x), baseY, Mth.m_14107_(z));
        boolean found = false;
        // Scans up to seven heights from the point's Y, taking the first where the position and
        // the one above pass the same level test, so a player two blocks tall fits.
        for (int dy = 0; dy <= 6; dy++) {
            pos.m_142448_(baseY + dy);
            if (level.m_46859_(pos) && level.m_46859_(pos.m_7494_())) {
                safeY = baseY + dy;
                found = true;
                break;
            }
        }
        // If none of the seven heights qualifies, the column's MOTION_BLOCKING_NO_LEAVES heightmap
        // is used, but never below the configured Y.
        if (!found) {
            int surfaceY = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, Mth.m_14107_(x), Mth.m_14107_(z));
            safeY = Math.max(baseY, surfaceY);
        }
        // The 0.1 lift places the player just above the chosen height; rotation is kept as it was.
        player.m_8999_(level, x, safeY + 0.1, z, player.m_146908_(), player.m_146909_());
        String resolvedId = point.getConfig().id;
        // The cooldown starts only after a successful point teleport, using the same tick that
        // validateSpawnPoint checked.
        match.setSpawnPointCooldown(resolvedId, nowTick);
    }

    private void teleportToHub(ServerPlayer player) {
        GlobalConfig global = configData.global;
        ResourceLocation dimensionId = ResourceLocation.m_135820_(global.hub.dimension);
        // A dimension id that does not parse, or a level the server does not have, makes this a
        // silent no-op.
        if (dimensionId == null) {
            return;
        }
        ResourceKey<Level> key = ResourceKey.m_135785_(Registries.f_256858_, dimensionId);
        ServerLevel level = server.m_129880_(key);
        if (level == null) {
            return;
        }
        teleportToPos(player, level, global.hub.spawnPos);
    }

    public void sendPlayerToHub(ServerPlayer player) {
        if (player == null) {
            return;
        }
        teleportToHub(player);
    }

    private void teleportToPos(ServerPlayer player, ServerLevel level, SpawnPos pos) {
        player.m_8999_(level, pos.x, pos.y, pos.z, pos.yaw, pos.pitch);
    }

    private void resetMatch(MatchInstance match) {
        List<UUID> matchPlayers = match.getPlayerIds();
        for (UUID playerId : matchPlayers) {
            // Players whose mapping now points to another match are skipped, so a match that
            // resets late does not pull them out of their new game.
            if (playerMatch.get(playerId) != match) {
                continue;
            }
            ServerPlayer player = server.m_6846_().m_11259_(playerId);
            // Offline players are still removed from both maps, only the per-player cleanup is
            // skipped.
            if (player != null) {
                player.m_150109_().m_6211_();
                SuperbWarfareCompat.clearCurioItems(player);
                player.m_143403_(GameType.SURVIVAL);
                teleportToHub(player);
                WarNetwork.clearMatchPoints(player, match.getId());
                WarNetwork.clearMatchHud(player, match.getId());
                match.removePlayerFromScoreboard(player);
                player.refreshTabListName();
            }
            playerMatch.remove(playerId);
            match.removePlayer(playerId);
        }
        // The slot is cleared before the instance is released and the match is removed, while the
        // match still knows its level and bounds.
        match.cleanupScoreboardTeams();
        clearMatchWorld(match);
        worldInstanceManager.releaseInstance(match.getId());
        matches.remove(match.getId());
    }

    private void clearMatchWorld(MatchInstance match) {
        if (match == null || match.getLevel() == null) {
            return;
        }
        ServerLevel level = match.getLevel();
        // Block bounds are inclusive, so the maximum X and Z get +1 and the box spans the level's
        // full height.
        AABB bounds = new AABB(
            match.getSlotMinX(),
            level.m_141937_(),
            match.getSlotMinZ(),
            match.getSlotMaxX() + 1,
            level.m_151558_(),
            match.getSlotMaxZ() + 1
        );
        // Every non-player entity in the slot is removed; players were already sent to the hub
        // above.
        List<Entity> entities = level.m_6443_(Entity.class, bounds, entity -> !(entity instanceof ServerPlayer));
        for (Entity entity : entities) {
            entity.m_146870_();
        }
        // An arithmetic shift floors toward negative infinity, so block -40 maps to chunk -3 and
        // block 47 to chunk 2, covering every chunk the slot touches.
        int minChunkX = match.getSlotMinX() >> 4;
        int maxChunkX = match.getSlotMaxX() >> 4;
        int minChunkZ = match.getSlotMinZ() >> 4;
        int maxChunkZ = match.getSlotMaxZ() >> 4;
        for (int cx = minChunkX; cx <= maxChunkX; cx++) {
            for (int cz = minChunkZ; cz <= maxChunkZ; cz++) {
                ChunkAccess chunk = level.m_7726_().m_7587_(cx, cz, ChunkStatus.f_62326_, false);
                // Only results that are LevelChunk are scanned; each block entity that is a
                // Container has its contents emptied.
                if (chunk instanceof LevelChunk levelChunk) {
                    for (BlockEntity blockEntity : levelChunk.m_62954_().values()) {
                        if (blockEntity instanceof Container container) {
                            container.m_6211_();
                        }
                    }
                }
            }
        }
    }

    private void applyKit(ServerPlayer player, ClassDefinition definition) {
        // The inventory is emptied first so the kit replaces rather than adds to whatever the
        // player carried.
        player.m_150109_().m_6211_();
        // For each kit part a tag, when set, takes precedence over the item list; primary goes to
        // slot 0, secondary to slot 1 and extra items start at slot 2.
        if (definition.kit.primaryTag != null) {
            giveFirstFromTag(player, definition.kit.primaryTag, 0);
        } else if (!definition.kit.primaryItems.isEmpty()) {
            giveFirstFromList(player, definition.kit.primaryItems, 0);
        }

        if (definition.kit.secondaryTag != null) {
            giveFirstFromTag(player, definition.kit.secondaryTag, 1);
        } else if (!definition.kit.secondaryItems.isEmpty()) {
            giveFirstFromList(player, definition.kit.secondaryItems, 1);
        }

        if (definition.kit.itemsTag != null) {
            giveAllFromTag(player, definition.kit.itemsTag, 2);
        } else if (!definition.kit.items.isEmpty()) {
            giveAllFromList(player, definition.kit.items, 2);
        }

        if (definition.kit.armorTag != null) {
            equipArmorFromTag(player, definition.kit.armorTag);
        } else if (!definition.kit.armorItems.isEmpty()) {
            equipArmorFromList(player, definition.kit.armorItems);
        }

        // Curio items are cleared and then applied, so the previous class's curios never stack
        // with the new ones.
        SuperbWarfareCompat.clearCurioItems(player);
        SuperbWarfareCompat.applyCurioItems(player, definition.kit.curiosItems);
    }

    /**
     * Applies a kit directly, without team, limit, cost or match checks.
     */
    public boolean giveClassKit(ServerPlayer player, String classId) {
        if (player == null || classId == null || classId.isBlank()) {
            return false;
        }
        ClassDefinition definition = configData.findClassById(classId);
        if (definition == null) {
            return false;
        }
        applyKit(player, definition);
        return true;
    }

    private void giveFirstFromTag(ServerPlayer player, String tagId, int slot) {
        ResourceLocation key = ResourceLocation.m_135820_(tagId);
        if (key == null) {
            return;
        }
        // Returns inside the loop, so only the first item in the tag's iteration order is given.
        for (Item item : ForgeRegistries.ITEMS.tags().getTag(TagKey.m_203882_(Registries.f_256913_, key))) {
            player.m_150109_().m_6836_(slot, new ItemStack(item));
            return;
        }
    }

    private void giveAllFromTag(ServerPlayer player, String tagId, int startSlot) {
        ResourceLocation key = ResourceLocation.m_135820_(tagId);
        if (key == null) {
            return;
        }
        int slot = startSlot;
        for (Item item : ForgeRegistries.ITEMS.tags().getTag(TagKey.m_203882_(Registries.f_256913_, key))) {
            // Filling stops at the end of the list in f_35974_, so a large tag cannot write past
            // it.
            if (slot >= player.m_150109_().f_35974_.size()) {
                break;
            }
            player.m_150109_().m_6836_(slot, new ItemStack(item));
            slot++;
        }
    }

    private void giveFirstFromList(ServerPlayer player, List<String> items, int slot) {
        for (String itemId : items) {
            ItemStack stack = buildStackFromEntry(itemId);
            // Entries that decode to an empty stack are skipped, and the first usable one is
            // placed.
            if (!stack.m_41619_()) {
                player.m_150109_().m_6836_(slot, stack);
                return;
            }
        }
    }

    private void giveAllFromList(ServerPlayer player, List<String> items, int startSlot) {
        int slot = startSlot;
        for (String itemId : items) {
            ItemStack stack = buildStackFromEntry(itemId);
            // Empty stacks are skipped without using a slot, so the next valid entry takes the
            // same slot.
            if (stack.m_41619_()) {
                continue;
            }
            if (slot >= player.m_150109_().f_35974_.size()) {
                break;
            }
            player.m_150109_().m_6836_(slot, stack);
            slot++;
        }
    }

    private void equipArmorFromTag(ServerPlayer player, String tagId) {
        ResourceLocation key = ResourceLocation.m_135820_(tagId);
        if (key == null) {
            return;
        }
        // Tag items fill the f_35975_ list from index 0 in tag order, whatever armor slot each
        // item belongs to.
        int slot = 0;
        for (Item item : ForgeRegistries.ITEMS.tags().getTag(TagKey.m_203882_(Registries.f_256913_, key))) {
            if (slot >= player.m_150109_().f_35975_.size()) {
                break;
            }
            player.m_150109_().f_35975_.set(slot, new ItemStack(item));
            slot++;
        }
    }

    private void equipArmorFromList(ServerPlayer player, List<String> items) {
        for (String itemId : items) {
            ItemStack stack = buildStackFromEntry(itemId);
            if (stack.m_41619_()) {
                continue;
            }
            if (!(stack.m_41720_() instanceof ArmorItem armorItem)) {
                continue;
            }
            EquipmentSlot slot = armorItem.m_40402_();
            // Indices follow the armor list order feet, legs, chest, head; a later entry for the
            // same slot replaces an earlier one, and non-armor items are ignored.
            int index = switch (slot) {
                case FEET -> 0;
                case LEGS -> 1;
                case CHEST -> 2;
                case HEAD -> 3;
                default -> -1;
            };
            if (index >= 0 && index < player.m_150109_().f_35975_.size()) {
                player.m_150109_().f_35975_.set(index, stack);
            }
        }
    }

    private ItemStack buildStackFromEntry(String entry) {
        return ItemStackCodec.decode(entry);
    }

    /**
     * Bounds are inclusive: clamp(10, 15, 60) gives 15, clamp(70, 15, 60) gives 60.
     */
    private int clamp(int value, int min, int max) {
        if (value < min) {
            return min;
        }
        if (value > max) {
            return max;
        }
        return value;
    }
}
