/*
 * Runs one conquest match inside a rectangular slot of a shared level, driven by tick() once per
 * server tick through the states WAITING, COUNTDOWN, RUNNING, ENDING and then RESETTING. While
 * running it moves control-point progress from weighted player counts and adds team score each
 * second from owned points. It also keeps players and vehicles inside the slot, and respawns
 * vehicles on map pads with cooldowns and abandonment timeouts. Map-local X and Z from the configs
 * become world coordinates by adding the slot offset, and the position checks here use those world
 * values. The player map comes from the caller and is stored without copying, so joins and leaves
 * made elsewhere change counts, scoreboards and reports here.
 */
package org.jaltavex.TotalWar.match;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundClearTitlesPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.FireworkRocketEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.registries.ForgeRegistries;

import org.jaltavex.TotalWar.TotalWarMod;
import org.jaltavex.TotalWar.WarControl;
import org.jaltavex.TotalWar.compat.SuperbWarfareCompat;
import org.jaltavex.TotalWar.config.ClassDefinition;
import org.jaltavex.TotalWar.config.ConquestConfig;
import org.jaltavex.TotalWar.config.ControlPointConfig;
import org.jaltavex.TotalWar.config.MapConfig;
import org.jaltavex.TotalWar.config.MatchmakingConfig;
import org.jaltavex.TotalWar.config.ScenarioConfig;
import org.jaltavex.TotalWar.config.SpawnPos;
import org.jaltavex.TotalWar.config.VehiclePadConfig;
import org.jaltavex.TotalWar.config.WarConfigData;
import org.jaltavex.TotalWar.net.WarNetwork;
import org.jaltavex.TotalWar.net.data.MatchEndReport;
import org.jaltavex.TotalWar.net.packet.MatchEndPacket;
import org.jaltavex.TotalWar.world.WorldInstance;

/**
 * Holds the mutable state of one match; every timer in it counts ticks at 20 per second, so tick()
 * has to be called once per server tick for the timings to hold.
 */
public class MatchInstance {
    private final String id;
    private final MapConfig mapConfig;
    private final ScenarioConfig scenario;
    private final WarConfigData configData;
    private final ServerLevel level;
    private final WorldInstance worldInstance;
    private final int maxPlayers;

    /**
     * Control points active in this match, chosen once in the constructor; the list order is the
     * iteration order for capture, HUD counts and action bars.
     */
    private final List<ControlPoint> points = new ArrayList<>();

    /**
     * Slot geometry taken from the world instance: the slot starts at the offset and spans
     * regionSize blocks, so offset 1000 with size 256 gives the inclusive block range 1000 to
     * 1255.
     */
    private final int slotOffsetX;
    private final int slotOffsetZ;
    private final int regionSizeX;
    private final int regionSizeZ;
    private final double offsetX;
    private final double offsetZ;
    private final int slotMinX;
    private final int slotMinZ;
    private final int slotMaxX;
    private final int slotMaxZ;
    /**
     * Team base spawns already converted to world coordinates, used as teleport fallbacks and as
     * firework positions when no winner is online.
     */
    private final SpawnPos baseWorldA;
    private final SpawnPos baseWorldB;
    /**
     * Ticks a player or vehicle may stay outside the slot before being moved back; 0 means it is
     * moved back at the first check.
     */
    private final int boundaryWarnTicks;
    private final int timeLimitSeconds;
    private final int scoreToWin;

    /**
     * Independent interval counters, each reset when it reaches its interval; hudTickCounter is
     * shared by the WAITING and the RUNNING HUD updates.
     */
    private int boundaryTickCounter = 0;
    private int hudTickCounter = 0;
    private int teamSelectTickCounter = 0;
    private int markerTickCounter = 0;

    private MatchState state = MatchState.WAITING;
    private int countdownTicks = 0;
    private int endingTicks = 0;
    private int elapsedTicks = 0;
    private int captureTickCounter = 0;
    private int scoreTickCounter = 0;

    /**
     * Team scores raised each second by updateScore; the match ends when either reaches
     * scoreToWin.
     */
    private int scoreA = 0;
    private int scoreB = 0;
    private Team winner = Team.NEUTRAL;
    /**
     * Set through markTeamSeen; elimination is only judged after both teams have had a player, so
     * a team that is still empty at the start does not end the match.
     */
    private boolean teamASeen = false;
    private boolean teamBSeen = false;

    private final Map<UUID, PlayerMatchData> players;
    /**
     * Pad key to the UUID of the vehicle the pad currently owns; while an entry exists the pad
     * neither adopts nor spawns another vehicle.
     */
    private final Map<String, UUID> activePadVehicles = new HashMap<>();
    /**
     * Game tick at which a used vehicle was first seen with no player aboard; cleared whenever a
     * player boards again.
     */
    private final Map<UUID, Long> vehicleAbandonStartTick = new HashMap<>();
    /**
     * Vehicles that have had a real player aboard; only these can time out as abandoned.
     */
    private final Set<UUID> vehicleWasUsed = new HashSet<>();
    /**
     * Pad key to the earliest game tick at which the pad may adopt or spawn a vehicle again.
     */
    private final Map<String, Long> vehiclePadAutoTicks = new HashMap<>();
    /**
     * Cooldowns keyed by pad id for canUseVehiclePad and setVehicleCooldown, kept apart from the
     * automatic pad timers above.
     */
    private final Map<String, Long> vehicleCooldowns = new HashMap<>();
    /**
     * In-memory vehicle NBT templates per pad key, filled by captureVehicleTemplate and used when
     * the pad config holds no NBT string.
     */
    private final Map<String, CompoundTag> vehiclePadTemplates = new HashMap<>();
    /**
     * Point id to the absolute game tick when the point may serve as a spawn again; keys match
     * exactly, not case-insensitively.
     */
    private final Map<String, Long> spawnPointCooldowns = new HashMap<>();
    private final Map<Team, TeamMarker> teamMarkers = new EnumMap<>(Team.class);

    /**
     * Ten seconds, 200 ticks.
     */
    private static final long SPAWN_POINT_COOLDOWN_TICKS = 20L * 10L;
    /**
     * Five minutes, 6000 ticks, with no player aboard before a used pad vehicle is taken off its
     * pad.
     */
    private static final long ABANDON_TIMEOUT_TICKS = 20L * 60L * 5L;
    /**
     * Persistent-data key under which an adopted or spawned vehicle stores its pad key, so its
     * destruction can be mapped back to the pad.
     */
    private static final String PAD_DATA_KEY = "warcontrol_pad";

    /**
     * Entity UUID to team for entities registered with trackEntity; they are kept inside the slot
     * and purged once the lookup fails or reports them removed.
     */
    private final Map<UUID, Team> trackedEntities = new HashMap<>();
    /**
     * Accumulated ticks outside the slot in steps of BOUNDARY_CHECK_INTERVAL, per player and per
     * entity; an entry is dropped once back inside or after being moved.
     */
    private final Map<UUID, Integer> playerBoundaryTicks = new HashMap<>();
    private final Map<UUID, Integer> entityBoundaryTicks = new HashMap<>();

    /**
     * The two scoreboard teams of this match; null before startRunning and after cleanup.
     */
    private PlayerTeam scoreboardTeamA;
    private PlayerTeam scoreboardTeamB;

    private static final int BOUNDARY_CHECK_INTERVAL = 10;
    private static final int HUD_UPDATE_INTERVAL = 10;
    /**
     * Personal score given to each member of the capturing team standing inside the point radius
     * when the point changes to that team.
     */
    private static final int CAPTURE_SCORE = 50;
    /**
     * Translatable boundary messages; the fallback is shown when the primary one renders as a
     * blank string.
     */
    private static final Component BOUNDARY_MESSAGE = Component.m_237115_("message.totalwar.boundary_warning");
    private static final Component BOUNDARY_MESSAGE_FALLBACK = Component.m_237115_("message.totalwar.boundary_warning_fallback");

    /**
     * Entity type tags that mark vehicle types; isVehicleType checks them before its namespace
     * fallback.
     */
    private static final TagKey<EntityType<?>> VEHICLE_LIGHT =
            TagKey.m_203882_(Registries.f_256939_, new ResourceLocation("warcontrol", "vehicles_light"));

    /**
     * Team waypoint with world coordinates and an absolute expiry tick; a null owner name is
     * stored as an empty string.
     */
    public static class TeamMarker {
        public final double x;
        public final double y;
        public final double z;
        public final String ownerName;
        public final long expiresAtTick;

        public TeamMarker(double x, double y, double z, String ownerName, long expiresAtTick) {
            this.x = x;
            this.y = y;
            this.z = z;
            this.ownerName = ownerName == null ? "" : ownerName;
            this.expiresAtTick = expiresAtTick;
        }
    }
    private static final TagKey<EntityType<?>> VEHICLE_HEAVY =
            TagKey.m_203882_(Registries.f_256939_, new ResourceLocation("warcontrol", "vehicles_heavy"));
    private static final TagKey<EntityType<?>> VEHICLE_AIR =
            TagKey.m_203882_(Registries.f_256939_, new ResourceLocation("warcontrol", "vehicles_air"));

    /**
     * Takes the level and slot geometry from the world instance, converts both team bases to world
     * space, and replaces a time limit or score target of 0 or below with the conquest defaults.
     * When the scenario lists point ids, only map points whose ids match case-insensitively are
     * used and blank ids are ignored. If none match, a warning is logged and, as with no scenario,
     * every map point is used.
     */
    public MatchInstance(String id, MapConfig mapConfig, ScenarioConfig scenario, WorldInstance worldInstance,
                         WarConfigData configData, int maxPlayers,
                         int timeLimitSeconds, int scoreToWin,
                         Map<UUID, PlayerMatchData> players) {
        this.id = id;
        this.mapConfig = mapConfig;
        this.scenario = scenario;
        this.worldInstance = worldInstance;
        this.level = worldInstance.level;
        this.configData = configData;
        this.maxPlayers = maxPlayers;

        this.slotOffsetX = worldInstance.offsetX;
        this.slotOffsetZ = worldInstance.offsetZ;
        this.regionSizeX = worldInstance.sizeX;
        this.regionSizeZ = worldInstance.sizeZ;
        this.offsetX = slotOffsetX;
        this.offsetZ = slotOffsetZ;
        this.slotMinX = slotOffsetX;
        this.slotMinZ = slotOffsetZ;
        this.slotMaxX = slotOffsetX + regionSizeX - 1;
        this.slotMaxZ = slotOffsetZ + regionSizeZ - 1;
        this.players = players;
        this.baseWorldA = toWorldSpawn(mapConfig.teams.A.baseSpawn);
        this.baseWorldB = toWorldSpawn(mapConfig.teams.B.baseSpawn);
        // Negative warn seconds count as 0; 5 seconds gives 100 ticks.
        int warnSeconds = configData.global.reset.boundaryWarnSeconds;
        this.boundaryWarnTicks = Math.max(0, warnSeconds) * 20;

        this.timeLimitSeconds = timeLimitSeconds > 0 ? timeLimitSeconds : configData.conquest.timeLimitSeconds;
        this.scoreToWin = scoreToWin > 0 ? scoreToWin : configData.conquest.scoreToWin;

        // Map points are filtered in map order, so the scenario's id order does not change the
        // point order.
        List<ControlPointConfig> availablePoints = mapConfig.points;
        boolean added = false;
        if (scenario != null && scenario.pointIds != null && !scenario.pointIds.isEmpty()) {
            Set<String> allowed = new HashSet<>();
            for (String pointId : scenario.pointIds) {
                if (pointId != null && !pointId.isBlank()) {
                    allowed.add(pointId.toLowerCase());
                }
            }
            for (ControlPointConfig pointConfig : availablePoints) {
                if (pointConfig == null || pointConfig.id == null) {
                    continue;
                }
                if (allowed.contains(pointConfig.id.toLowerCase())) {
                    this.points.add(new ControlPoint(pointConfig));
                    added = true;
                }
            }

            if (!added) {
                TotalWarMod.LOGGER.warn("Scenario {} has no matching points in map {}", scenario.id, mapConfig.id);
                this.points.clear();
            }
        }

        // Если ни одна точка сценария не подошла (или сценария нет), берём все точки карты
        if (this.points.isEmpty()) {
            for (ControlPointConfig pointConfig : availablePoints) {
                this.points.add(new ControlPoint(pointConfig));
            }
        }
    }

    public String getId() {
        return id;
    }

    /**
     * Prefers a non-blank scenario name, then a non-blank map name, and finally the map id.
     */
    public String getDisplayName() {
        if (scenario != null && scenario.displayName != null && !scenario.displayName.isBlank()) {
            return scenario.displayName;
        }
        if (mapConfig.displayName != null && !mapConfig.displayName.isBlank()) {
            return mapConfig.displayName;
        }
        return mapConfig.id;
    }

    public MapConfig getMapConfig() {
        return mapConfig;
    }

    public ScenarioConfig getScenario() {
        return scenario;
    }

    public WarConfigData getConfigData() {
        return configData;
    }

    public MatchState getState() {
        return state;
    }

    public ServerLevel getLevel() {
        return level;
    }

    public WorldInstance getWorldInstance() {
        return worldInstance;
    }

    public int getMaxPlayers() {
        return maxPlayers;
    }

    public int getTimeLimitSeconds() {
        return timeLimitSeconds;
    }

    public int getScoreToWin() {
        return scoreToWin;
    }

    public List<ControlPoint> getPoints() {
        return points;
    }

    public int getScoreA() {
        return scoreA;
    }

    public int getScoreB() {
        return scoreB;
    }

    public Team getWinner() {
        return winner;
    }

    /**
     * Returns a new list of the ids, so callers may iterate while players join or leave.
     */
    public List<UUID> getPlayerIds() {
        return new ArrayList<>(players.keySet());
    }

    public TeamMarker getTeamMarker(Team team) {
        if (team == null) {
            return null;
        }
        return teamMarkers.get(team);
    }

    /**
     * A null marker removes the team's marker; a null team is ignored.
     */
    public void setTeamMarker(Team team, TeamMarker marker) {
        if (team == null) {
            return;
        }
        if (marker == null) {
            teamMarkers.remove(team);
        } else {
            teamMarkers.put(team, marker);
        }
    }

    public void clearTeamMarker(Team team) {
        if (team == null) {
            return;
        }
        teamMarkers.remove(team);
    }

    /**
     * Linear, case-insensitive search by id that skips points without config or id; null for a
     * blank id or no match.
     */
    public ControlPoint findPointById(String pointId) {
        if (pointId == null || pointId.isBlank()) {
            return null;
        }
        for (ControlPoint point : points) {
            if (point == null || point.getConfig() == null || point.getConfig().id == null) {
                continue;
            }
            if (point.getConfig().id.equalsIgnoreCase(pointId)) {
                return point;
            }
        }
        return null;
    }

    /**
     * Remaining cooldown in whole seconds, rounded up: with 21 ticks left, (21 + 19) / 20 gives 2.
     * Returns 0 for a blank id, an unknown id or an expired cooldown.
     */
    public int getSpawnPointCooldownSeconds(String pointId, long nowTick) {
        if (pointId == null || pointId.isBlank()) {
            return 0;
        }
        Long next = spawnPointCooldowns.get(pointId);
        if (next == null) {
            return 0;
        }
        if (nowTick < next) {
            long remainingTicks = Math.max(0, next - nowTick);
            return (int) ((remainingTicks + 19) / 20);
        }
        return 0;
    }

    public boolean isSpawnPointReady(String pointId, long nowTick) {
        return getSpawnPointCooldownSeconds(pointId, nowTick) <= 0;
    }

    /**
     * Starts a 10-second cooldown from nowTick; a later call overwrites the earlier end tick.
     */
    public void setSpawnPointCooldown(String pointId, long nowTick) {
        if (pointId == null || pointId.isBlank()) {
            return;
        }
        spawnPointCooldowns.put(pointId, nowTick + SPAWN_POINT_COOLDOWN_TICKS);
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

    public SpawnPos getBaseWorldA() {
        return baseWorldA;
    }

    public SpawnPos getBaseWorldB() {
        return baseWorldB;
    }

    /**
     * Local X plus the slot offset; Z is shifted the same way and Y is passed through unchanged.
     */
    public double toWorldX(double localX) {
        return localX + offsetX;
    }

    public double toWorldZ(double localZ) {
        return localZ + offsetZ;
    }

    public double toWorldY(double localY) {
        return localY;
    }

    /**
     * World Y of a pad, or 0 when the pad or its position is missing.
     */
    private double padWorldY(VehiclePadConfig pad) {
        if (pad == null || pad.pos == null) {
            return 0.0;
        }
        return toWorldY(pad.pos.y);
    }

    /**
     * Builds a new SpawnPos and leaves the local one unchanged; yaw and pitch pass through as they
     * are.
     */
    public SpawnPos toWorldSpawn(SpawnPos local) {
        SpawnPos world = new SpawnPos();
        world.x = toWorldX(local.x);
        world.y = local.y;
        world.z = toWorldZ(local.z);
        world.yaw = local.yaw;
        world.pitch = local.pitch;
        return world;
    }

    /**
     * Inclusive in block units. With slotMaxX 1255, the whole block column 1255 is inside:
     * x = 1255.3 is inside and 1256.0 is outside.
     */
    public boolean isInsideSlot(double x, double z) {
        return x >= slotMinX && x < slotMaxX + 1 && z >= slotMinZ && z < slotMaxZ + 1;
    }

    /**
     * Uses the block's integer X and Z, so a block position follows the same column rule as the
     * double overload.
     */
    public boolean isInsideSlot(BlockPos pos) {
        return isInsideSlot(pos.m_123341_(), pos.m_123343_());
    }

    /**
     * Joining is refused while closed, resetting or ending, and while running unless matchmaking
     * allows joining in progress; otherwise the player count must be below maxPlayers.
     */
    public boolean canJoin() {
        if (state == MatchState.CLOSED || state == MatchState.RESETTING || state == MatchState.ENDING) {
            return false;
        }
        if (state == MatchState.RUNNING && !configData.global.matchmaking.allowJoinInProgress) {
            return false;
        }
        return players.size() < maxPlayers;
    }

    /**
     * Per-tick driver. Team-select and marker refreshes run every 20 ticks in any state, and while
     * RUNNING the boundary checks and HUD run before the state logic. The state branches are
     * exclusive and each returns, so one call advances at most one state step: a switch from
     * COUNTDOWN to RUNNING here means the running logic first runs on the next call.
     */
    public void tick() {
        teamSelectTickCounter++;
        if (teamSelectTickCounter >= 20) {
            teamSelectTickCounter = 0;
            WarNetwork.refreshTeamSelect(this);
        }

        markerTickCounter++;
        if (markerTickCounter >= 20) {
            markerTickCounter = 0;
            tickTeamMarkers(level.m_46467_());
        }

        // HUD every HUD_UPDATE_INTERVAL ticks: action bars, point data, then a HUD packet with
        // owned counts and the remaining seconds, which are -1 when there is no time limit.
        if (state == MatchState.RUNNING) {
            enforceSlotBounds();
            hudTickCounter++;
            if (hudTickCounter >= HUD_UPDATE_INTERVAL) {
                hudTickCounter = 0;
                updateCaptureActionbars();
                WarNetwork.sendMatchPoints(this);
                int[] owned = computeOwnedCounts();

                int remainingSeconds = -1;
                if (timeLimitSeconds > 0) {
                    // Remaining time from elapsed ticks, floored at 0: a 600 s limit with 2410
                    // elapsed ticks gives 600 - 120 = 480.
                    remainingSeconds = Math.max(0, timeLimitSeconds - (elapsedTicks / 20));
                }
                WarNetwork.sendMatchHud(this, owned[0], owned[1], remainingSeconds);
            }
        }

        MatchmakingConfig matchmaking = configData.global.matchmaking;
        // Enough players start the countdown at once; otherwise an idle HUD is sent every 20
        // ticks.
        if (state == MatchState.WAITING) {
            int nextSeconds = calculateCountdownSeconds(players.size(), matchmaking);
            if (nextSeconds > 0) {
                startCountdown(nextSeconds);
            } else {
                hudTickCounter++;
                if (hudTickCounter >= 20) {
                    hudTickCounter = 0;
                    WarNetwork.sendMatchHud(this, 0, 0, 0);
                }
            }
            return;
        }

        if (state == MatchState.COUNTDOWN) {
            int playerCount = players.size();
            // Dropping below the configured minimum cancels the countdown and goes back to
            // WAITING.
            if (playerCount < matchmaking.startCountdownMinPlayers) {
                state = MatchState.WAITING;
                countdownTicks = 0;
                broadcast(Component.m_237115_("message.totalwar.not_enough_players_cancel").m_130940_(ChatFormatting.RED));
                WarNetwork.sendMatchHud(this, 0, 0, 0);
                return;
            }
            // More players shorten the countdown: when the recomputed limit is below the ticks
            // left, the remainder is cut down to it; this clamp only lowers the value and never
            // raises it when players leave.
            int nextSecondsLimit = calculateCountdownSeconds(playerCount, matchmaking);
            if (nextSecondsLimit > 0 && countdownTicks > (nextSecondsLimit * 20)) {
                countdownTicks = nextSecondsLimit * 20;
            }

            // Decrements before the whole-second check; in the last 5 to 1 seconds each online
            // player also gets a sound and a red title with the number.
            countdownTicks--;
            if (countdownTicks % 20 == 0) {
                int secondsLeft = countdownTicks / 20;
                WarNetwork.sendMatchHud(this, 0, 0, secondsLeft);
                if (secondsLeft <= 5 && secondsLeft > 0) {
                    for (UUID playerId : getPlayerIds()) {
                        ServerPlayer p = level.m_7654_().m_6846_().m_11259_(playerId);
                        if (p != null) {
                            p.m_6330_(SoundEvents.f_11871_, SoundSource.MASTER, 1.0f, 1.0f);
                            p.f_8906_.m_9829_(new ClientboundSetTitleTextPacket(
                                    Component.m_237113_(String.valueOf(secondsLeft))
                                            .m_130944_(ChatFormatting.RED, ChatFormatting.BOLD)));
                        }
                    }
                }
            }
            // At zero, titles are cleared for every online player before the match starts.
            if (countdownTicks <= 0) {
                for (UUID playerId : getPlayerIds()) {
                    ServerPlayer p = level.m_7654_().m_6846_().m_11259_(playerId);
                    if (p != null) {
                        p.f_8906_.m_9829_(new ClientboundClearTitlesPacket(false));
                    }
                }
                startRunning();
            }
            return;
        }

        if (state == MatchState.RUNNING) {
            elapsedTicks++;
            captureTickCounter++;
            scoreTickCounter++;
            // Elimination may switch the state to ENDING, in which case capture, score and pad
            // logic are skipped on this tick.
            checkTeamElimination();
            if (state != MatchState.RUNNING) {
                return;
            }
            // Capture runs every tickIntervalTicks ticks and scoring every 20 ticks, each with its
            // own counter.
            if (captureTickCounter >= configData.conquest.capture.tickIntervalTicks) {
                captureTickCounter = 0;
                updateCapture(configData.conquest);
            }
            if (scoreTickCounter >= 20) {
                scoreTickCounter = 0;
                updateScore(configData.conquest);
            }
            // The time limit is checked before the score target, so when both are reached on the
            // same tick finishByTime decides; when both teams pass scoreToWin together, team A
            // wins.
            if (timeLimitSeconds > 0 && elapsedTicks >= timeLimitSeconds * 20) {
                finishByTime();
            } else if (scoreToWin > 0 && (scoreA >= scoreToWin || scoreB >= scoreToWin)) {
                winner = scoreA >= scoreToWin ? Team.A : Team.B;
                startEnding();
            }

            // Каждую секунду проверяем пэды
            if (elapsedTicks % 20 == 0) {
                tickVehiclePads(level.m_46467_());
            }

            return;
        }

        // With a winner a firework launches every 10 ticks, 30 rockets over the 300-tick ending;
        // when the counter reaches 0 the state becomes RESETTING.
        if (state == MatchState.ENDING) {
            endingTicks--;

            if (endingTicks % 10 == 0 && winner != Team.NEUTRAL) {
                spawnVictoryFireworks();
            }

            if (endingTicks <= 0) {
                state = MatchState.RESETTING;
            }
        }
    }

    /**
     * Overwrites any countdown already in progress and announces the full length in seconds.
     */
    public void startCountdown(int seconds) {
        state = MatchState.COUNTDOWN;
        countdownTicks = seconds * 20;
        broadcast(Component.m_237110_("message.totalwar.match_starts_in", seconds).m_130940_(ChatFormatting.GOLD));
    }

    /**
     * Countdown length drops by 10 s per player above the minimum, which is the config value but
     * at least 2. With minimum 2 and 6 players: 200 - 40 = 160 s; with 25 players the result is
     * negative and becomes 1. Returns 0 when there are too few players, which callers treat as no
     * countdown.
     */
    private int calculateCountdownSeconds(int playerCount, MatchmakingConfig matchmaking) {
        int minPlayers = Math.max(2, matchmaking.startCountdownMinPlayers);
        if (playerCount < minPlayers) {
            return 0;
        }
        int seconds = 200 - ((playerCount - minPlayers) * 10);
        return Math.max(1, seconds);
    }

    /**
     * Resets elapsed time, creates fresh scoreboard teams and greets online players, then switches
     * each of them to spectator mode and opens the team selection screen.
     */
    public void startRunning() {
        state = MatchState.RUNNING;
        elapsedTicks = 0;
        createScoreboardTeams();
        broadcast(Component.m_237115_("message.totalwar.match_started").m_130940_(ChatFormatting.GREEN));
        for (UUID playerId : getPlayerIds()) {
            ServerPlayer p = level.m_7654_().m_6846_().m_11259_(playerId);
            if (p != null) {
                p.m_6330_(SoundEvents.f_12563_, SoundSource.MASTER, 0.5f, 1.0f);
                p.f_8906_.m_9829_(new ClientboundSetTitleTextPacket(
                        Component.m_237115_("message.totalwar.go_go_go")
                                .m_130944_(ChatFormatting.GREEN, ChatFormatting.BOLD)));
            }
        }
        openTeamSelectForPlayers();
    }

    private void openTeamSelectForPlayers() {
        for (UUID playerId : getPlayerIds()) {
            ServerPlayer player = level.m_7654_().m_6846_().m_11259_(playerId);
            if (player != null) {
                player.m_143403_(GameType.SPECTATOR);
                WarNetwork.openTeamSelect(player, this);
            }
        }
    }

    /**
     * Removes teams left from an earlier run before creating both; stops there when the server has
     * no scoreboard.
     */
    private void createScoreboardTeams() {
        cleanupScoreboardTeams();
        Scoreboard scoreboard = getScoreboard();
        if (scoreboard == null) {
            return;
        }
        scoreboardTeamA = ensureScoreboardTeam(scoreboard, Team.A, getTeamDisplayName(Team.A), Team.A.getColor());
        scoreboardTeamB = ensureScoreboardTeam(scoreboard, Team.B, getTeamDisplayName(Team.B), Team.B.getColor());
    }

    /**
     * Creates a team on demand when a player is assigned before startRunning or after cleanup. A
     * NEUTRAL team gives no target, so the player is added to neither team.
     */
    public void assignPlayerToScoreboardTeam(ServerPlayer player, Team team) {
        if (player == null) {
            return;
        }
        Scoreboard scoreboard = getScoreboard();
        if (scoreboard == null) {
            return;
        }
        scoreboard.m_83495_(player.m_6302_());
        PlayerTeam target = null;
        if (team == Team.A) {
            if (scoreboardTeamA == null) {
                scoreboardTeamA = ensureScoreboardTeam(scoreboard, Team.A, getTeamDisplayName(Team.A), Team.A.getColor());
            }
            target = scoreboardTeamA;
        } else if (team == Team.B) {
            if (scoreboardTeamB == null) {
                scoreboardTeamB = ensureScoreboardTeam(scoreboard, Team.B, getTeamDisplayName(Team.B), Team.B.getColor());
            }
            target = scoreboardTeamB;
        }
        if (target != null) {
            scoreboard.m_6546_(player.m_6302_(), target);
        }
    }

    /**
     * Only takes the player out of one of this match's two teams and leaves membership of any
     * other team alone.
     */
    public void removePlayerFromScoreboard(ServerPlayer player) {
        if (player == null) {
            return;
        }
        Scoreboard scoreboard = getScoreboard();
        if (scoreboard == null) {
            return;
        }
        String entry = player.m_6302_();
        if (entry == null || entry.isBlank()) {
            return;
        }
        PlayerTeam currentTeam = scoreboard.m_83500_(entry);
        if (currentTeam == null) {
            return;
        }
        if (scoreboardTeamA != null && currentTeam == scoreboardTeamA) {
            scoreboard.m_6519_(entry, scoreboardTeamA);
            return;
        }
        if (scoreboardTeamB != null && currentTeam == scoreboardTeamB) {
            scoreboard.m_6519_(entry, scoreboardTeamB);
        }
    }

    /**
     * Removes both teams from the scoreboard and forgets them; with no scoreboard it only drops
     * the references.
     */
    public void cleanupScoreboardTeams() {
        Scoreboard scoreboard = getScoreboard();
        if (scoreboard == null) {
            scoreboardTeamA = null;
            scoreboardTeamB = null;
            return;
        }
        if (scoreboardTeamA != null) {
            scoreboard.m_83475_(scoreboardTeamA);
            scoreboardTeamA = null;
        }
        if (scoreboardTeamB != null) {
            scoreboard.m_83475_(scoreboardTeamB);
            scoreboardTeamB = null;
        }
    }

    private Scoreboard getScoreboard() {
        MinecraftServer server = level.m_7654_();
        return server == null ? null : server.m_129896_();
    }

    /**
     * Reuses a team of the same name when one exists, else creates it, then applies color, display
     * name, visibility HIDE_FOR_OTHER_TEAMS and collision PUSH_OTHER_TEAMS on each call. Returns
     * null for NEUTRAL or a missing scoreboard.
     */
    private PlayerTeam ensureScoreboardTeam(Scoreboard scoreboard, Team team, Component displayName, ChatFormatting color) {
        if (scoreboard == null || team == Team.NEUTRAL) {
            return null;
        }
        String name = getScoreboardTeamName(team);
        PlayerTeam targetTeam = scoreboard.m_83489_(name);
        if (targetTeam == null) {
            targetTeam = scoreboard.m_83492_(name);
        }
        targetTeam.m_83351_(color);
        targetTeam.m_83353_(displayName);
        targetTeam.m_83346_(net.minecraft.world.scores.Team.Visibility.HIDE_FOR_OTHER_TEAMS);
        targetTeam.m_83355_(false);
        targetTeam.m_83344_(net.minecraft.world.scores.Team.CollisionRule.PUSH_OTHER_TEAMS);
        targetTeam.m_83362_(true);
        return targetTeam;
    }

    /**
     * Name is tw, then R for team A or B otherwise, an underscore and the hex hash of the match
     * id, so matches with different id hashes get different team names; longer results are cut to
     * 16 characters.
     */
    private String getScoreboardTeamName(Team team) {
        String teamLetter = team == Team.A ? "R" : "B";
        String code = Integer.toHexString(id.hashCode());
        String name = "tw" + teamLetter + "_" + code;
        if (name.length() > 16) {
            name = name.substring(0, 16);
        }
        return name;
    }

    /**
     * Uses the scenario's non-blank team name, else a fixed default label, colored with the team
     * color.
     */
    private Component getTeamDisplayName(Team team) {
        String label = scenario != null ? (team == Team.A ? scenario.teamAName : scenario.teamBName) : null;
        if (label == null || label.isBlank()) {
            label = team == Team.A ? "Команда красных" : "Команда синих";
        }
        return Component.m_237113_(label).m_130940_(team.getColor());
    }

    /**
     * Scoreboard teams are removed before reports go out. Each online player is switched to
     * spectator mode and sent a report built for them, then everyone gets the win or draw message.
     * The ending lasts 300 ticks, 15 s.
     */
    public void startEnding() {
        cleanupScoreboardTeams();
        state = MatchState.ENDING;
        endingTicks = 300;

        // Генерируем отчеты для каждого игрока в слоте
        for (UUID playerId : getPlayerIds()) {
            ServerPlayer player = level.m_7654_().m_6846_().m_11259_(playerId);
            if (player != null) {
                player.m_143403_(GameType.SPECTATOR);
                MatchEndReport report = createReportForPlayer(player);
                WarNetwork.sendToClient(new MatchEndPacket(report), player);
            }
        }

        Component message = winner == Team.NEUTRAL
                ? Component.m_237115_("message.totalwar.draw").m_130940_(ChatFormatting.GOLD)
                : Component.m_237110_("message.totalwar.victory", winner.getShortName())
                .m_130944_(ChatFormatting.GOLD, ChatFormatting.BOLD);
        broadcast(message);
    }

    /**
     * Builds one player's end report: a victory only when the player has data and is on a
     * non-neutral winning team. The stat list covers every player in the match, online or not,
     * with offline names shown as Unknown, and is sorted by score from highest down.
     */
    private MatchEndReport createReportForPlayer(ServerPlayer player) {
        MatchEndReport report = new MatchEndReport();
        PlayerMatchData localData = players.get(player.m_20148_());
        report.isVictory = localData != null && winner != Team.NEUTRAL && localData.team == winner;

        if (winner == Team.NEUTRAL) {
            report.winnerTeamName = "Ничья";
        } else {
            report.winnerTeamName = getTeamDisplayName(winner).getString();
        }

        report.allPlayers = new ArrayList<>();
        for (Map.Entry<UUID, PlayerMatchData> entry : players.entrySet()) {
            UUID uuid = entry.getKey();
            PlayerMatchData pd = entry.getValue();
            String name = "Unknown";
            ServerPlayer sp = level.m_7654_().m_6846_().m_11259_(uuid);
            if (sp != null) name = sp.m_36316_().getName();

            String teamCode = pd.team == Team.A ? "A" : pd.team == Team.B ? "B" : "N";
            report.allPlayers.add(new MatchEndReport.PlayerStat(
                uuid, name, teamCode, pd.kills, pd.deaths, pd.score, pd.vehiclesDestroyed
            ));
        }
        report.allPlayers.sort((a, b) -> Integer.compare(b.score, a.score));

        // Awards are gathered in a fixed order: kills, damage, vehicles, healing, score, deaths;
        // each appears only when its top value is above 0.
        List<MatchEndReport.MvpAward> awards = new ArrayList<>();
        // Находим максимумы по убийствам, урону, технике, лечению, счету и смертям
        report.allPlayers.stream().max(Comparator.comparingInt(p -> p.kills))
                .ifPresent(p -> {
                    if (p.kills > 0) awards.add(new MatchEndReport.MvpAward(p.uuid, p.name, MatchEndReport.MvpType.MOST_KILLS, "Убийств: " + p.kills));
                });

        // Damage and healing are not in PlayerStat, so they are read from the player data; the
        // strict comparison keeps the first player reached when values tie.
        UUID topDamageId = null;
        String topDamageName = null;
        float topDamage = 0;
        for (Map.Entry<UUID, PlayerMatchData> entry : players.entrySet()) {
            PlayerMatchData data = entry.getValue();
            if (data != null && data.damageDealt > topDamage) {
                topDamage = data.damageDealt;
                topDamageId = entry.getKey();
            }
        }
        // The name comes from the stat list built above, with a fallback label when no entry
        // matches.
        if (topDamageId != null) {
            for (MatchEndReport.PlayerStat stat : report.allPlayers) {
                if (stat.uuid.equals(topDamageId)) {
                    topDamageName = stat.name;
                    break;
                }
            }
            if (topDamageName == null) topDamageName = "Неизвестно";
        }
        if (topDamageId != null && topDamage > 0) {
            awards.add(new MatchEndReport.MvpAward(topDamageId, topDamageName, MatchEndReport.MvpType.MOST_DAMAGE, "Урона: " + Math.round(topDamage)));
        }

        report.allPlayers.stream().max(Comparator.comparingInt(p -> p.vehiclesDestroyed))
                .ifPresent(p -> {
                    if (p.vehiclesDestroyed > 0) awards.add(new MatchEndReport.MvpAward(p.uuid, p.name, MatchEndReport.MvpType.VEHICLE_MASTER, "Техники: " + p.vehiclesDestroyed));
                });

        UUID topHealId = null;
        String topHealName = null;
        float topHeal = 0;
        for (Map.Entry<UUID, PlayerMatchData> entry : players.entrySet()) {
            PlayerMatchData data = entry.getValue();
            if (data != null && data.healingDone > topHeal) {
                topHeal = data.healingDone;
                topHealId = entry.getKey();
            }
        }
        if (topHealId != null) {
            for (MatchEndReport.PlayerStat stat : report.allPlayers) {
                if (stat.uuid.equals(topHealId)) {
                    topHealName = stat.name;
                    break;
                }
            }
            if (topHealName == null) topHealName = "Неизвестно";
        }
        if (topHealId != null && topHeal > 0) {
            awards.add(new MatchEndReport.MvpAward(topHealId, topHealName, MatchEndReport.MvpType.MOST_HEAL, "Лечения: " + Math.round(topHeal)));
        }
        report.allPlayers.stream().max(Comparator.comparingInt(p -> p.score))
                .ifPresent(p -> {
                    if (p.score > 0) awards.add(new MatchEndReport.MvpAward(p.uuid, p.name, MatchEndReport.MvpType.MOST_SCORE, "Очков: " + p.score));
                });

        report.allPlayers.stream().max(Comparator.comparingInt(p -> p.deaths))
                .ifPresent(p -> {
                    if (p.deaths > 0) awards.add(new MatchEndReport.MvpAward(p.uuid, p.name, MatchEndReport.MvpType.MOST_DEATHS, "Смертей: " + p.deaths));
                });

        // Берем до 3 уникальных наград из сформированного списка
        report.mvps = new ArrayList<>();
        // Walks the ordered awards and shows each player at most once: if one player tops both
        // kills and damage, the damage award is skipped and the next award for someone else is
        // taken, up to 3.
        Set<UUID> used = new HashSet<>();
        for (MatchEndReport.MvpAward award : awards) {
            if (award == null || award.uuid == null) continue;
            if (used.contains(award.uuid)) continue; // Не показываем одного игрока дважды для разных наград в топ-3
            report.mvps.add(award);
            used.add(award.uuid);
            if (report.mvps.size() >= 3) break;
        }

        return report;
    }

    /**
     * Launches one rocket per call near a random online winner, up to 5 blocks off in X and Z at
     * the player's Y; with no winner online it starts at the winning team's world base.
     */
    private void spawnVictoryFireworks() {
        List<ServerPlayer> winners = new ArrayList<>();
        for (UUID uuid : players.keySet()) {
            PlayerMatchData data = players.get(uuid);
            if (data != null && data.team == winner) {
                ServerPlayer p = level.m_7654_().m_6846_().m_11259_(uuid);
                if (p != null) winners.add(p);
            }
        }

        if (winners.isEmpty()) {
            if (winner != Team.NEUTRAL) {
                SpawnPos base = (winner == Team.A) ? baseWorldA : baseWorldB;
                spawnFireworkAt(base.x, base.y, base.z, winner == Team.A ? ChatFormatting.RED : ChatFormatting.BLUE);
            }
        } else {
            Random rand = new Random();
            ServerPlayer randomWinner = winners.get(rand.nextInt(winners.size()));
            // Случайное смещение до 5 блоков от игрока
            double x = randomWinner.m_20185_() + (rand.nextDouble() * 10 - 5);
            double z = randomWinner.m_20189_() + (rand.nextDouble() * 10 - 5);
            double y = randomWinner.m_20186_();
            spawnFireworkAt(x, y, z, winner == Team.A ? ChatFormatting.RED : ChatFormatting.BLUE);
        }
    }

    /**
     * Builds a rocket item with one explosion carrying the team color plus a fixed second color, a
     * fade color, flicker and trail, sets flight 1 and spawns it as an entity at the given spot.
     * Any color other than RED gets the second team's color.
     */
    private void spawnFireworkAt(double x, double y, double z, ChatFormatting teamColor) {
        ItemStack rocketItem = new ItemStack(Items.f_42688_);
        CompoundTag tag = rocketItem.m_41698_("Fireworks");
        CompoundTag explosion = new CompoundTag();
        explosion.m_128379_("Flicker", true);
        explosion.m_128379_("Trail", true);
        explosion.m_128344_("Type", (byte) 1); // Large Ball

        int primaryColor = (teamColor == ChatFormatting.RED) ? 0xB3312C : 0x253192;
        explosion.m_128385_("Colors", new int[]{primaryColor, 0xF0F0F0});
        explosion.m_128385_("FadeColors", new int[]{0xF0F0F0});

        ListTag explosions = new ListTag();
        explosions.add(explosion);
        tag.m_128365_("Explosions", explosions);
        tag.m_128344_("Flight", (byte) 1);

        FireworkRocketEntity rocket = new FireworkRocketEntity(level, x, y, z, rocketItem);
        level.m_7967_(rocket);
    }

    /**
     * Ends the match now with the given winner, or a draw for null; ignored while resetting or
     * closed.
     */
    public void forceEnd(Team forcedWinner) {
        if (state == MatchState.CLOSED || state == MatchState.RESETTING) {
            return;
        }
        winner = forcedWinner == null ? Team.NEUTRAL : forcedWinner;
        startEnding();
    }

    /**
     * The higher score wins at the time limit; equal scores give a draw.
     */
    private void finishByTime() {
        winner = scoreA == scoreB ? Team.NEUTRAL : (scoreA > scoreB ? Team.A : Team.B);
        startEnding();
    }

    /**
     * Ends the match when one team has no players and the other has some, but only after both
     * teams were seen; with both teams empty nothing happens.
     */
    public void checkTeamElimination() {
        if (state != MatchState.RUNNING) {
            return;
        }
        if (!teamASeen || !teamBSeen) {
            return;
        }
        int countA = countTeamPlayers(Team.A);
        int countB = countTeamPlayers(Team.B);
        if (countA == 0 && countB == 0) {
            return;
        }
        if (countA == 0 && countB > 0) {
            winner = Team.B;
            startEnding();
        } else if (countB == 0 && countA > 0) {
            winner = Team.A;
            startEnding();
        }
    }

    /**
     * Stores the entity's NBT as the pad template; the second call fills the tag when the first
     * returns false. After identity, position and motion fields are stripped, the tag is written
     * as an NBT string into the pad config and cached in memory under the pad key when the pad has
     * one.
     */
    public void captureVehicleTemplate(VehiclePadConfig pad, Entity entity) {
        if (pad == null || entity == null) {
            return;
        }
        CompoundTag tag = new CompoundTag();
        if (!entity.m_20086_(tag)) {
            entity.m_20223_(tag);
        }
        sanitizeTemplateTag(tag);
        pad.nbtData = tag.toString();
        String key = getVehiclePadKey(pad);
        if (key != null) {
            vehiclePadTemplates.put(key, tag);
        }
    }

    /**
     * The pad's NBT string wins over the memory cache; a parse failure is logged and falls through
     * to the cache. The template is copied before fields are removed, so the stored one stays
     * whole for the next spawn, and load errors are logged instead of thrown.
     */
    public void applyVehicleTemplate(VehiclePadConfig pad, Entity entity) {
        if (entity == null || pad == null) {
            return;
        }
        CompoundTag template = null;

        // Сначала пробуем распарсить строку из конфига, если она есть
        if (pad.nbtData != null && !pad.nbtData.isBlank()) {
            try {
                template = TagParser.m_129359_(pad.nbtData);
            } catch (Exception e) {
                TotalWarMod.LOGGER.error("Failed to parse NBT for pad " + pad.id, e);
            }
        }

        // Если в конфиге пусто, пробуем тег из памяти
        if (template == null) {
            String key = getVehiclePadKey(pad);
            if (key != null) {
                template = vehiclePadTemplates.get(key);
            }
        }

        if (template != null) {
            try {
                // Убираем UUID, позицию и движение, чтобы не затереть их у сущности
                CompoundTag copy = template.m_6426_();
                copy.m_128473_("UUID");
                copy.m_128473_("UUIDMost");
                copy.m_128473_("UUIDLeast");
                copy.m_128473_("Pos");
                copy.m_128473_("Motion");

                entity.m_20258_(copy);
            } catch (Exception e) {
                TotalWarMod.LOGGER.error("Failed to load entity NBT", e);
            }
        }
    }

    /**
     * Searches a box 24 blocks wide around the pad, from 4 below to 16 above its Y, for vehicle
     * entities and returns the one nearest the pad center, or null when there are none.
     */
    public Entity getVehicleAtPad(VehiclePadConfig pad) {
        if (pad == null || pad.pos == null) return null;
        double worldX = toWorldX(pad.pos.x);
        double worldZ = toWorldZ(pad.pos.z);
        double worldY = padWorldY(pad);

        double checkRadius = 12.0;
        AABB area = new AABB(worldX - checkRadius, worldY - 4, worldZ - checkRadius,
                             worldX + checkRadius, worldY + 16, worldZ + checkRadius);

        List<Entity> vehicles = level.m_6249_(null, area, this::isVehicleEntity);
        if (vehicles.isEmpty()) return null;

        Entity closest = null;
        double minDist = Double.MAX_VALUE;
        for (Entity v : vehicles) {
            double d = v.m_20275_(worldX, worldY, worldZ);
            if (d < minDist) {
                minDist = d;
                closest = v;
            }
        }
        return closest;
    }

    /**
     * Drops fields bound to one entity instance, its place or its movement, so the template can be
     * applied to a fresh entity elsewhere.
     */
    private void sanitizeTemplateTag(CompoundTag tag) {
        if (tag == null) {
            return;
        }
        final String[] BLACKLIST = {
            "UUID", "UUIDLeast", "UUIDMost",
            "Pos", "Motion", "Rotation",
            "Passengers", "Leash", "OnGround",
            "Air", "PortalCooldown", "FallDistance"
        };
        for (String field : BLACKLIST) {
            tag.m_128473_(field);
        }
    }

    /**
     * Pad identity: the id when set, otherwise the team and the three local coordinates joined by
     * underscores; null when neither is available, and callers skip such pads.
     */
    private String getVehiclePadKey(VehiclePadConfig pad) {
        if (pad == null) {
            return null;
        }
        if (pad.id != null && !pad.id.isBlank()) {
            return pad.id;
        }
        // Если ID нет, используем фоллбек: team_x_y_z
        if (pad.team != null && !pad.team.isBlank() && pad.pos != null) {
            return pad.team + "_" + pad.pos.x + "_" + pad.pos.y + "_" + pad.pos.z;
        }
        return null;
    }

    /**
     * Runs before pad spawning each second. A pad is freed when its vehicle is gone or fails the
     * status check, or when a vehicle that was once ridden has had no player for
     * ABANDON_TIMEOUT_TICKS. Because this runs every 20 ticks, the timeout takes effect within a
     * second after 6000 ticks. Returns the freed pad keys so the caller can start their cooldowns.
     */
    private Set<String> tickVehicleAbandonment(long nowTick) {
        List<String> padsToReset = new ArrayList<>();
        for (Map.Entry<String, UUID> entry : activePadVehicles.entrySet()) {
            String padKey = entry.getKey();
            UUID vehicleId = entry.getValue();
            Entity entity = level.m_8791_(vehicleId);
            if (entity == null || !entity.m_6084_()) {
                padsToReset.add(padKey);
                vehicleAbandonStartTick.remove(vehicleId);
                vehicleWasUsed.remove(vehicleId);
                continue;
            }
            // Any real player aboard marks the vehicle as used and restarts the idle timer from
            // zero.
            if (hasPlayerPassenger(entity)) {
                vehicleWasUsed.add(vehicleId);
                vehicleAbandonStartTick.remove(vehicleId);
                continue;
            }
            // A vehicle nobody has ridden stays on its pad with no timeout.
            if (!vehicleWasUsed.contains(vehicleId)) {
                continue;
            }
            long startTick = vehicleAbandonStartTick.getOrDefault(vehicleId, -1L);
            if (startTick < 0) {
                vehicleAbandonStartTick.put(vehicleId, nowTick);
            } else if (nowTick - startTick >= ABANDON_TIMEOUT_TICKS) {
                entity.m_146870_();
                padsToReset.add(padKey);
                vehicleAbandonStartTick.remove(vehicleId);
            }
        }
        // Removal waits until after the loop so the map is not changed while it is iterated.
        for (String key : padsToReset) {
            UUID id = activePadVehicles.remove(key);
            if (id != null) {
                vehicleAbandonStartTick.remove(id);
                vehicleWasUsed.remove(id);
            }
        }
        return new HashSet<>(padsToReset);
    }

    /**
     * Per-second pad driver. Per pad: a pad freed this pass starts its cooldown (its seconds, or
     * 60 s, 1200 ticks, when not positive); a pad whose vehicle is alive waits; a tracked vehicle
     * that is gone is untracked and starts the cooldown. After the cooldown a vehicle already near
     * the pad is adopted, otherwise one is spawned through WarControl.
     */
    private void tickVehiclePads(long nowTick) {
        if (state != MatchState.RUNNING || mapConfig.vehiclePads == null) {
            return;
        }
        WarControl control = WarControl.get();
        if (control == null) return;

        Set<String> recentlyReset = tickVehicleAbandonment(nowTick);
        for (VehiclePadConfig pad : mapConfig.vehiclePads) {
            // A pad needs an entity id or an entity tag to spawn anything.
            if (pad == null || ((pad.spawnEntityId == null || pad.spawnEntityId.isBlank()) && (pad.spawnEntityTag == null || pad.spawnEntityTag.isBlank()))) {
                continue;
            }
            String padKey = getVehiclePadKey(pad);
            if (padKey == null) continue;

            if (recentlyReset.contains(padKey)) {
                long cooldown = 20L * (pad.cooldownSeconds > 0 ? pad.cooldownSeconds : 60);
                vehiclePadAutoTicks.put(padKey, nowTick + cooldown);
                continue;
            }

            if (activePadVehicles.containsKey(padKey)) {
                UUID existingId = activePadVehicles.get(padKey);
                Entity existingEntity = level.m_8791_(existingId);
                if (existingEntity != null && existingEntity.m_6084_()) continue;
                activePadVehicles.remove(padKey);
                vehicleAbandonStartTick.remove(existingId);
                vehicleWasUsed.remove(existingId);
                long cooldown = 20L * (pad.cooldownSeconds > 0 ? pad.cooldownSeconds : 60);
                vehiclePadAutoTicks.put(padKey, nowTick + cooldown);
                continue;
            }

            // No stored time means the pad may act at once.
            long nextSpawnTime = vehiclePadAutoTicks.getOrDefault(padKey, 0L);
            if (nowTick < nextSpawnTime) continue;

            // Adopting a vehicle already near the pad keeps a second one from being spawned on top
            // of it.
            Entity padVehicle = getVehicleAtPad(pad);
            if (padVehicle != null) {
                tagPadEntity(padVehicle, padKey);
                activePadVehicles.put(padKey, padVehicle.m_20148_());
                // Техника уже стоит на пэде — следующая проверка через 5 сек
                vehiclePadAutoTicks.put(padKey, nowTick + 100L);
                continue;
            }

            Team padTeam = Team.fromString(pad.team);
            Entity spawnedVehicle = control.spawnVehicle(this, pad, null, padTeam, false);
            // A failed spawn stores no timer, so the pad tries again on the next pass one second
            // later.
            if (spawnedVehicle != null) {
                tagPadEntity(spawnedVehicle, padKey);
                activePadVehicles.put(padKey, spawnedVehicle.m_20148_());
                // После спавна — следующая проверка через 1 сек
                vehiclePadAutoTicks.put(padKey, nowTick + 20L);
            }
        }
    }

    /**
     * Runs every 20 ticks; expired or null markers are removed through the iterator and clients
     * are told to clear them.
     */
    private void tickTeamMarkers(long nowTick) {
        if (teamMarkers.isEmpty()) {
            return;
        }
        Iterator<Map.Entry<Team, TeamMarker>> it = teamMarkers.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Team, TeamMarker> entry = it.next();
            TeamMarker marker = entry.getValue();
            if (marker == null || nowTick >= marker.expiresAtTick) {
                Team team = entry.getKey();
                it.remove();
                WarNetwork.clearTeamMarker(this, team);
            }
        }
    }

    /**
     * Checks the entity itself, its controlling passenger, then every passenger recursively, so a
     * player in a nested seat counts; the compat helper is asked last.
     */
    private boolean hasPlayerPassenger(Entity entity) {
        if (entity == null) {
            return false;
        }
        if (isRealPlayer(entity)) {
            return true;
        }
        Entity controlling = entity.m_6688_();
        if (isRealPlayer(controlling)) {
            return true;
        }
        for (Entity passenger : entity.m_20197_()) {
            if (hasPlayerPassenger(passenger)) {
                return true;
            }
        }
        return SuperbWarfareCompat.hasRealPlayerPassenger(entity);
    }

    /**
     * A real player is a ServerPlayer that is not a FakePlayer, so a fake player aboard neither
     * marks a vehicle as used nor resets its idle timer.
     */
    private boolean isRealPlayer(Entity entity) {
        if (!(entity instanceof ServerPlayer)) {
            return false;
        }
        return !(entity instanceof FakePlayer);
    }

    /**
     * Writes the pad key into the entity's persistent data so it stays with the entity.
     */
    private void tagPadEntity(Entity entity, String padKey) {
        if (entity == null || padKey == null || padKey.isBlank()) {
            return;
        }
        entity.getPersistentData().m_128359_(PAD_DATA_KEY, padKey);
    }

    private String getTaggedPadKey(Entity entity) {
        if (entity == null) {
            return null;
        }
        String key = entity.getPersistentData().m_128461_(PAD_DATA_KEY);
        return key == null || key.isBlank() ? null : key;
    }

    private VehiclePadConfig findPadByKey(String padKey) {
        if (padKey == null || padKey.isBlank() || mapConfig.vehiclePads == null) {
            return null;
        }
        for (VehiclePadConfig pad : mapConfig.vehiclePads) {
            if (pad == null) {
                continue;
            }
            String key = getVehiclePadKey(pad);
            if (padKey.equals(key)) {
                return pad;
            }
        }
        return null;
    }

    /**
     * Nearest pad by squared 3D distance within the radius; used when a destroyed vehicle carries
     * no pad tag.
     */
    private VehiclePadConfig findPadNear(Entity entity, double radius) {
        if (entity == null || mapConfig.vehiclePads == null) {
            return null;
        }
        double radiusSq = radius * radius;
        VehiclePadConfig best = null;
        double bestDist = Double.MAX_VALUE;
        for (VehiclePadConfig pad : mapConfig.vehiclePads) {
            if (pad == null || pad.pos == null) {
                continue;
            }
            double px = toWorldX(pad.pos.x);
            double py = padWorldY(pad);
            double pz = toWorldZ(pad.pos.z);
            double dx = entity.m_20185_() - px;
            double dy = entity.m_20186_() - py;
            double dz = entity.m_20189_() - pz;
            double distSq = dx * dx + dy * dy + dz * dz;
            if (distSq <= radiusSq && distSq < bestDist) {
                bestDist = distSq;
                best = pad;
            }
        }
        return best;
    }

    /**
     * Restarts the pad's cooldown from the current game tick when a vehicle of that pad dies,
     * preferring the pad tag and falling back to a pad within 14 blocks. Tracking is cleared only
     * when the dead entity is the pad's tracked one, so an unrelated vehicle dying near a pad
     * delays its next spawn without freeing it.
     */
    public void handleVehicleDestroyed(Entity entity) {
        if (entity == null || level == null) {
            return;
        }
        String padKey = getTaggedPadKey(entity);
        VehiclePadConfig pad = padKey != null ? findPadByKey(padKey) : findPadNear(entity, 14.0);
        if (pad == null) {
            return;
        }
        String resolvedKey = padKey != null ? padKey : getVehiclePadKey(pad);
        if (resolvedKey == null) {
            return;
        }
        long cooldown = 20L * (pad.cooldownSeconds > 0 ? pad.cooldownSeconds : 60);
        vehiclePadAutoTicks.put(resolvedKey, level.m_46467_() + cooldown);
        UUID tracked = activePadVehicles.get(resolvedKey);
        if (tracked != null && tracked.equals(entity.m_20148_())) {
            activePadVehicles.remove(resolvedKey);
            vehicleAbandonStartTick.remove(tracked);
            vehicleWasUsed.remove(tracked);
        }
    }

    /**
     * Records that a team has had a player, which enables the elimination check.
     */
    public void markTeamSeen(Team team) {
        if (team == Team.A) {
            teamASeen = true;
        } else if (team == Team.B) {
            teamBSeen = true;
        }
    }

    private int countTeamPlayers(Team team) {
        int count = 0;
        for (PlayerMatchData data : players.values()) {
            if (data != null && data.team == team) {
                count++;
            }
        }
        return count;
    }

    /**
     * Each point sums capture weights of this level's team players who pass the status checks, are
     * inside the slot, are not awaiting respawn and are within the point radius in 3D. Progress
     * runs from -100 for B to +100 for A. Example: an interval of 10 ticks is 0.5 s; rate 10 with
     * A weight 3 against B 1 gives advantage 2 and +10 progress.
     */
    private void updateCapture(ConquestConfig conquest) {
        double deltaSeconds = conquest.capture.tickIntervalTicks / 20.0;
        for (ControlPoint point : points) {
            ControlPointConfig cfg = point.getConfig();
            Team previousOwner = point.getOwner();
            int countA = 0;
            int countB = 0;
            double pointX = toWorldX(cfg.pos.x);
            double pointY = cfg.pos.y;
            double pointZ = toWorldZ(cfg.pos.z);
            for (UUID playerId : getPlayerIds()) {
                ServerPlayer player = level.m_7654_().m_6846_().m_11259_(playerId);
                if (player == null || player.m_9236_() != level || !player.m_6084_() || player.m_5833_()) {
                    continue;
                }
                if (!isInsideSlot(player.m_20185_(), player.m_20189_())) {
                    continue;
                }
                PlayerMatchData data = players.get(player.m_20148_());
                if (data == null || data.team == Team.NEUTRAL || data.awaitingRespawn) {
                    continue;
                }
                double dx = player.m_20185_() - pointX;
                double dy = player.m_20186_() - pointY;
                double dz = player.m_20189_() - pointZ;
                if (dx * dx + dy * dy + dz * dz <= cfg.radius * cfg.radius) {
                    if (data.team == Team.A) {
                        countA += getCaptureWeight(data);
                    } else if (data.team == Team.B) {
                        countB += getCaptureWeight(data);
                    }
                }
            }
            // Equal weights, including nobody present, either freeze the point or slide progress
            // toward 0 without crossing it; rate 2 over 0.5 s moves it 1 per check. The owner
            // turns neutral once progress equals 0.
            if (countA == countB) {
                if (!conquest.capture.freezeOnEqual && conquest.capture.neutralBackslidePerSecond > 0.0) {
                    double backslide = conquest.capture.neutralBackslidePerSecond * deltaSeconds;
                    if (point.getProgress() > 0.0) {
                        point.setProgress(Math.max(0.0, point.getProgress() - backslide));
                    } else if (point.getProgress() < 0.0) {
                        point.setProgress(Math.min(0.0, point.getProgress() + backslide));
                    }
                    if (point.getProgress() == 0.0) {
                        point.setOwner(Team.NEUTRAL);
                    }
                }
                continue;
            }
            int advantage = Math.abs(countA - countB);
            int direction = countA > countB ? 1 : -1;
            double delta = conquest.capture.progressPerSecondPerAdvantage * advantage * deltaSeconds;
            point.setProgress(point.getProgress() + direction * delta);
            // Progress is clamped to ±100 and ownership set there; between the bounds the previous
            // owner stays unless progress equals 0.
            if (point.getProgress() >= 100.0) {
                point.setProgress(100.0);
                point.setOwner(Team.A);
            } else if (point.getProgress() <= -100.0) {
                point.setProgress(-100.0);
                point.setOwner(Team.B);
            } else if (point.getProgress() == 0.0) {
                point.setOwner(Team.NEUTRAL);
            }
            // Every owner change is announced; only a change to A or B awards capture score.
            if (point.getOwner() != previousOwner) {
                if (point.getOwner() == Team.A || point.getOwner() == Team.B) {
                    awardCaptureScore(point.getOwner(), cfg);
                }
                String name = (cfg.name == null || cfg.name.isBlank()) ? cfg.id : cfg.name;
                broadcast(Component.m_237110_("message.totalwar.point_captured", name, point.getOwner().getShortName())
                        .m_130940_(ChatFormatting.AQUA));
            }
        }
    }

    /**
     * Gives CAPTURE_SCORE to each player of the capturing team who is in this level, inside the
     * slot and inside the point radius.
     */
    private void awardCaptureScore(Team team, ControlPointConfig cfg) {
        if (team == Team.NEUTRAL || cfg == null || cfg.pos == null) {
            return;
        }
        double pointX = toWorldX(cfg.pos.x);
        double pointY = cfg.pos.y;
        double pointZ = toWorldZ(cfg.pos.z);
        for (UUID playerId : getPlayerIds()) {
            ServerPlayer player = level.m_7654_().m_6846_().m_11259_(playerId);
            if (player == null || player.m_9236_() != level) {
                continue;
            }
            if (!isInsideSlot(player.m_20185_(), player.m_20189_())) {
                continue;
            }
            PlayerMatchData data = players.get(player.m_20148_());
            if (data == null || data.team != team) {
                continue;
            }
            double dx = player.m_20185_() - pointX;
            double dy = player.m_20186_() - pointY;
            double dz = player.m_20189_() - pointZ;
            if (dx * dx + dy * dy + dz * dz <= cfg.radius * cfg.radius) {
                data.score += CAPTURE_SCORE;
            }
        }
    }

    /**
     * Capture weight from the class perk captureSpeedMult, rounded and at least 1: 1.5 gives 2,
     * 0.4 gives 1; no class, class definition or perk gives 1.
     */
    private int getCaptureWeight(PlayerMatchData data) {
        if (data.classId == null || data.classId.isBlank()) {
            return 1;
        }
        ClassDefinition definition = configData.findClassById(data.classId);
        if (definition == null || definition.perks == null) {
            return 1;
        }
        Double mult = definition.perks.get("captureSpeedMult");
        if (mult == null) {
            return 1;
        }
        return Math.max(1, (int) Math.round(mult));
    }

    /**
     * Runs each second: each team gets the base rate plus the per-point rate for every point it
     * owns; with base 1 and per-point 2, owning 3 points adds 7.
     */
    private void updateScore(ConquestConfig conquest) {
        int[] owned = computeOwnedCounts();
        scoreA += conquest.scoring.baseRatePerSecond + owned[0] * conquest.scoring.perOwnedPointRatePerSecond;
        scoreB += conquest.scoring.baseRatePerSecond + owned[1] * conquest.scoring.perOwnedPointRatePerSecond;
    }

    /**
     * Index 0 counts points owned by A and index 1 those owned by B; neutral points count for
     * neither.
     */
    private int[] computeOwnedCounts() {
        int ownedA = 0;
        int ownedB = 0;
        for (ControlPoint point : points) {
            if (point.getOwner() == Team.A) {
                ownedA++;
            } else if (point.getOwner() == Team.B) {
                ownedB++;
            }
        }
        return new int[]{ownedA, ownedB};
    }

    /**
     * Shows each team member the progress of the nearest point whose radius contains them, as
     * absolute progress rounded: -37.6 shows 38. A point without a name shows its id, or POINT
     * when it has neither.
     */
    private void updateCaptureActionbars() {
        for (UUID playerId : getPlayerIds()) {
            ServerPlayer player = level.m_7654_().m_6846_().m_11259_(playerId);
            if (player == null || player.m_9236_() != level) {
                continue;
            }
            PlayerMatchData data = players.get(player.m_20148_());
            if (data == null || data.team == Team.NEUTRAL) {
                continue;
            }
            ControlPoint target = null;
            double bestDist = Double.MAX_VALUE;
            for (ControlPoint point : points) {
                ControlPointConfig cfg = point.getConfig();
                double pointX = toWorldX(cfg.pos.x);
                double pointZ = toWorldZ(cfg.pos.z);
                double dx = player.m_20185_() - pointX;
                double dz = player.m_20189_() - pointZ;
                double distSq = dx * dx + (player.m_20186_() - cfg.pos.y) * (player.m_20186_() - cfg.pos.y) + dz * dz;
                if (distSq <= cfg.radius * cfg.radius && distSq < bestDist) {
                    bestDist = distSq;
                    target = point;
                }
            }
            if (target != null) {
                int percent = (int)Math.round(Math.abs(target.getProgress()));
                String rawName = target.getConfig().name;
                String fallbackName = target.getConfig().id == null ? "POINT" : target.getConfig().id;
                String name = rawName != null && !rawName.isBlank() ? rawName : fallbackName;
                player.m_5661_(Component.m_237110_("message.totalwar.capture_progress", name, percent), true);
            }
        }
    }

    /**
     * Sends to online match players only; offline ids are skipped.
     */
    private void broadcast(Component message) {
        for (UUID playerId : getPlayerIds()) {
            ServerPlayer player = level.m_7654_().m_6846_().m_11259_(playerId);
            if (player != null) {
                player.m_213846_(message);
            }
        }
    }

    /**
     * Writes into the shared player map; a second call for the same id replaces the data.
     */
    public void addPlayer(UUID playerId, PlayerMatchData data) {
        players.put(playerId, data);
    }

    public void removePlayer(UUID playerId) {
        players.remove(playerId);
    }

    public PlayerMatchData getPlayerData(UUID playerId) {
        return players.get(playerId);
    }

    /**
     * A pad with no recorded cooldown is usable.
     */
    public boolean canUseVehiclePad(String padId, long nowTick) {
        Long next = vehicleCooldowns.get(padId);
        return next == null || nowTick >= next;
    }

    public void setVehicleCooldown(String padId, long nextTick) {
        vehicleCooldowns.put(padId, nextTick);
    }

    /**
     * A null team is stored as NEUTRAL, which makes boundary fallbacks pick the nearer base.
     */
    public void trackEntity(Entity entity, Team team) {
        if (entity == null) {
            return;
        }
        trackedEntities.put(entity.m_20148_(), team == null ? Team.NEUTRAL : team);
    }

    /**
     * Runs every BOUNDARY_CHECK_INTERVAL ticks while running. A player outside the slot is warned
     * at each check until the accumulated time reaches boundaryWarnTicks, then moved back: with
     * 100 warn ticks the counter goes 10, 20 up to 90 with warnings, and at 100 the player is
     * moved, about 5 s after leaving.
     */
    private void enforceSlotBounds() {
        boundaryTickCounter++;
        if (boundaryTickCounter < BOUNDARY_CHECK_INTERVAL) {
            return;
        }
        boundaryTickCounter = 0;

        if (!players.isEmpty()) {
            for (UUID playerId : getPlayerIds()) {
                ServerPlayer player = level.m_7654_().m_6846_().m_11259_(playerId);
                if (player == null || player.m_9236_() != level) {
                    continue;
                }
                PlayerMatchData data = players.get(playerId);
                Team team = data == null ? Team.NEUTRAL : data.team;
                if (!isInsideSlot(player.m_20185_(), player.m_20189_())) {
                    int ticks = playerBoundaryTicks.getOrDefault(playerId, 0) + BOUNDARY_CHECK_INTERVAL;
                    if (boundaryWarnTicks > 0 && ticks < boundaryWarnTicks) {
                        player.m_5661_(getBoundaryMessage(), true);
                        playerBoundaryTicks.put(playerId, ticks);
                    } else {
                        playerBoundaryTicks.remove(playerId);
                        movePlayerToSlotEdge(player, team);
                    }
                } else {
                    playerBoundaryTicks.remove(playerId);
                }
            }
        }

        // Vehicles are handled when any entity is tracked or the config demands that all vehicles
        // stay inside.
        if (!trackedEntities.isEmpty() || configData.global.reset.enforceAllVehiclesInsideSlot) {
            Set<UUID> handled = new HashSet<>();
            if (configData.global.reset.enforceAllVehiclesInsideSlot) {
                // Scans for vehicles in a box around the slot widened by the larger slot size
                // capped at 256 blocks, over the level's full height; a 128 by 200 slot widens by
                // 200, a 512 slot by 256.
                int buffer = Math.min(256, Math.max(regionSizeX, regionSizeZ));
                AABB area = new AABB(slotMinX - buffer, level.m_141937_(), slotMinZ - buffer,
                        slotMaxX + 1 + buffer, level.m_151558_(), slotMaxZ + 1 + buffer);
                for (Entity entity : level.m_6249_(null, area, this::isVehicleEntity)) {
                    handled.add(entity.m_20148_());
                    Team team = trackedEntities.getOrDefault(entity.m_20148_(), Team.NEUTRAL);
                    enforceEntityBoundary(entity, team);
                }
            }
            // Tracked entities the scan did not handle are looked up by UUID; ones not found or
            // reported removed are collected and purged after the loop together with their
            // boundary counters.
            if (!trackedEntities.isEmpty()) {
                List<UUID> toRemove = new ArrayList<>();
                for (Map.Entry<UUID, Team> entry : trackedEntities.entrySet()) {
                    if (handled.contains(entry.getKey())) {
                        continue;
                    }
                    Entity entity = level.m_8791_(entry.getKey());
                    if (entity == null || entity.m_213877_()) {
                        toRemove.add(entry.getKey());
                        continue;
                    }
                    enforceEntityBoundary(entity, entry.getValue());
                }
                for (UUID id : toRemove) {
                    trackedEntities.remove(id);
                    entityBoundaryTicks.remove(id);
                }
            }
        }
    }

    /**
     * Uses the same grace counter as players but shows no message; when it runs out the entity is
     * moved to the clamped position with its rotation kept.
     */
    private void enforceEntityBoundary(Entity entity, Team team) {
        UUID id = entity.m_20148_();
        if (isInsideSlot(entity.m_20185_(), entity.m_20189_())) {
            entityBoundaryTicks.remove(id);
            return;
        }
        int ticks = entityBoundaryTicks.getOrDefault(id, 0) + BOUNDARY_CHECK_INTERVAL;
        if (boundaryWarnTicks > 0 && ticks < boundaryWarnTicks) {
            entityBoundaryTicks.put(id, ticks);
            return;
        }
        entityBoundaryTicks.remove(id);
        ClampedPos clamped = clampToSlot(entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), team);
        entity.m_7678_(clamped.x, clamped.y, clamped.z, entity.m_146908_(), entity.m_146909_());
        entity.m_20334_(0.0, 0.0, 0.0);
    }

    /**
     * Teleports the player within this level to the clamped position, keeping the look direction,
     * and shows the boundary message.
     */
    private void movePlayerToSlotEdge(ServerPlayer player, Team team) {
        ClampedPos clamped = clampToSlot(player.m_20185_(), player.m_20186_(), player.m_20189_(), team);
        player.m_8999_(level, clamped.x, clamped.y, clamped.z, player.m_146908_(), player.m_146909_());
        player.m_5661_(getBoundaryMessage(), true);
    }

    /**
     * Clamps X and Z to block centers inside the slot, so x 1300 with max 1255 becomes 1255.5,
     * then raises Y to the heightmap surface of that column so the target is not below it. If the
     * result falls outside the level's two height bounds, the team base, or the nearer base for
     * others, is used instead.
     */
    private ClampedPos clampToSlot(double x, double y, double z, Team team) {
        double clampedX = Mth.m_14008_(x, slotMinX + 0.5, slotMaxX + 0.5);
        double clampedZ = Mth.m_14008_(z, slotMinZ + 0.5, slotMaxZ + 0.5);
        int blockX = Mth.m_14107_(clampedX);
        int blockZ = Mth.m_14107_(clampedZ);
        int safeY = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, blockX, blockZ);
        double targetY = Math.max(y, safeY);
        if (targetY < level.m_141937_() || targetY > level.m_151558_()) {
            SpawnPos base = getFallbackBase(team, x, z);
            return new ClampedPos(base.x, base.y, base.z);
        }
        return new ClampedPos(clampedX, targetY, clampedZ);
    }

    /**
     * Team base for A or B; for any other team the base nearer in X and Z, with ties going to A.
     */
    private SpawnPos getFallbackBase(Team team, double x, double z) {
        if (team == Team.A) {
            return baseWorldA;
        }
        if (team == Team.B) {
            return baseWorldB;
        }
        double distA = (x - baseWorldA.x) * (x - baseWorldA.x) + (z - baseWorldA.z) * (z - baseWorldA.z);
        double distB = (x - baseWorldB.x) * (x - baseWorldB.x) + (z - baseWorldB.z) * (z - baseWorldB.z);
        return distA <= distB ? baseWorldA : baseWorldB;
    }

    /**
     * The entity status check comes before the type test; isVehicleType runs the type test alone.
     */
    public boolean isVehicleEntity(Entity entity) {
        if (entity == null || !entity.m_6084_()) {
            return false;
        }
        return isVehicleType(entity.m_6095_());
    }

    /** The type check alone, for a vehicle that has just died. */
    public boolean isVehicleType(EntityType<?> type) {

        // Tagged types count first; otherwise an entity type counts when its registry namespace is
        // one of four fixed mod ids, and an unregistered type does not.
        if (type.m_204039_(VEHICLE_LIGHT) || type.m_204039_(VEHICLE_HEAVY) || type.m_204039_(VEHICLE_AIR)) return true;

        ResourceLocation registryName = ForgeRegistries.ENTITY_TYPES.getKey(type);
        if (registryName == null) return false;

        String modId = registryName.m_135827_();
        return modId.equals("superbwarfare") || modId.equals("vvp") || modId.equals("sw") || modId.equals("mcheli");
    }

    private Component getBoundaryMessage() {
        return BOUNDARY_MESSAGE.getString().isBlank() ? BOUNDARY_MESSAGE_FALLBACK : BOUNDARY_MESSAGE;
    }

    private static class ClampedPos {
        final double x;
        final double y;
        final double z;

        ClampedPos(double x, double y, double z) {
            this.x = x;
            this.y = y;
            this.z = z;
        }
    }

    /**
     * Names of the team's online players; offline members are left out.
     */
    public List<String> getTeamPlayerNames(Team team) {
        List<String> names = new ArrayList<>();
        for (UUID playerId : getPlayerIds()) {
            PlayerMatchData data = players.get(playerId);
            if (data != null && data.team == team) {
                ServerPlayer player = level.m_7654_().m_6846_().m_11259_(playerId);
                if (player != null) {
                    names.add(player.m_36316_().getName());
                }
            }
        }
        return names;
    }
}
