/*
 * Server-side bridge between the match model and the client UI. It registers the mod's single
 * channel, then turns MatchManager, MatchInstance and config state into summary records and
 * packets for the lobby, plot config, team, class and respawn screens, and for the running HUD,
 * tab list, point markers and team markers. Each screen-opening method first calls hasChannel, and
 * when the client lacks the channel it opens a WarMenuService container menu instead, built from
 * the given manager and config or, through menuService, from WarControl. Broadcast methods resolve
 * the match's player ids to online ServerPlayers and send one shared packet to all of them; the
 * HUD packet is the exception and is built per player. register assigns the wire ids that every
 * send relies on. Plot detail also renders a 128 by 128 relief image of a generated arena slot
 * from the arena dimension's block tops and caches it in PlotMapCache.
 */
package org.jaltavex.TotalWar.net;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;
import net.minecraftforge.registries.ForgeRegistries;

import org.jaltavex.TotalWar.TotalWarMod;
import org.jaltavex.TotalWar.WarControl;
import org.jaltavex.TotalWar.config.ArenaSlotConfig;
import org.jaltavex.TotalWar.config.BaseConfig;
import org.jaltavex.TotalWar.config.ClassDefinition;
import org.jaltavex.TotalWar.config.ControlPointConfig;
import org.jaltavex.TotalWar.config.MapConfig;
import org.jaltavex.TotalWar.config.RegionBoxConfig;
import org.jaltavex.TotalWar.config.RespawnConfig;
import org.jaltavex.TotalWar.config.ScenarioConfig;
import org.jaltavex.TotalWar.config.SpawnPos;
import org.jaltavex.TotalWar.config.WarConfigData;
import org.jaltavex.TotalWar.gui.WarMenuService;
import org.jaltavex.TotalWar.match.ControlPoint;
import org.jaltavex.TotalWar.match.MatchInstance;
import org.jaltavex.TotalWar.match.MatchManager;
import org.jaltavex.TotalWar.match.MatchState;
import org.jaltavex.TotalWar.match.PlayerMatchData;
import org.jaltavex.TotalWar.match.Team;
import org.jaltavex.TotalWar.net.data.ClassSummary;
import org.jaltavex.TotalWar.net.data.MapSummary;
import org.jaltavex.TotalWar.net.data.MatchSummary;
import org.jaltavex.TotalWar.net.data.PlotBaseData;
import org.jaltavex.TotalWar.net.data.PlotDetailData;
import org.jaltavex.TotalWar.net.data.PlotPointData;
import org.jaltavex.TotalWar.net.data.PlotSlotSummary;
import org.jaltavex.TotalWar.net.data.PointMarkerData;
import org.jaltavex.TotalWar.net.data.ScenarioSummary;
import org.jaltavex.TotalWar.net.data.TabPlayerStat;
import org.jaltavex.TotalWar.net.packet.BuyMagazineItemPacket;
import org.jaltavex.TotalWar.net.packet.ClassSelectResultPacket;
import org.jaltavex.TotalWar.net.packet.CreateMatchPacket;
import org.jaltavex.TotalWar.net.packet.JoinMatchPacket;
import org.jaltavex.TotalWar.net.packet.MatchEndPacket;
import org.jaltavex.TotalWar.net.packet.MatchHudPacket;
import org.jaltavex.TotalWar.net.packet.MatchPointsPacket;
import org.jaltavex.TotalWar.net.packet.MatchTabPacket;
import org.jaltavex.TotalWar.net.packet.OpenClassSelectPacket;
import org.jaltavex.TotalWar.net.packet.OpenLobbyPacket;
import org.jaltavex.TotalWar.net.packet.OpenMagazinePacket;
import org.jaltavex.TotalWar.net.packet.OpenPlotConfigPacket;
import org.jaltavex.TotalWar.net.packet.OpenRespawnPacket;
import org.jaltavex.TotalWar.net.packet.OpenTeamSelectPacket;
import org.jaltavex.TotalWar.net.packet.PlaceTeamMarkerPacket;
import org.jaltavex.TotalWar.net.packet.PlotActionPacket;
import org.jaltavex.TotalWar.net.packet.PlotDetailPacket;
import org.jaltavex.TotalWar.net.packet.QuickJoinPacket;
import org.jaltavex.TotalWar.net.packet.RequestMagazinePacket;
import org.jaltavex.TotalWar.net.packet.RequestPlotConfigPacket;
import org.jaltavex.TotalWar.net.packet.RequestPlotDetailPacket;
import org.jaltavex.TotalWar.net.packet.RespawnChoicePacket;
import org.jaltavex.TotalWar.net.packet.ReturnToHubPacket;
import org.jaltavex.TotalWar.net.packet.SelectClassPacket;
import org.jaltavex.TotalWar.net.packet.SelectTeamPacket;
import org.jaltavex.TotalWar.net.packet.TeamMarkerPacket;
import org.jaltavex.TotalWar.util.PlotMapCache;

/**
 * The mod's one packet channel and the helpers that build each server-to-client packet from the
 * match, the manager and the config. A player whose client lacks the channel gets the container
 * menus of WarMenuService where a screen would open, and no other packets.
 */
public final class WarNetwork {
    /**
     * A client accepts the server only when the server's version string equals this one. The
     * server accepts clients that report this version or that lack the channel entirely.
     */
    private static final String PROTOCOL_VERSION = "1";
    /** Plot map images are MAP_SIZE × MAP_SIZE pixels. */
    private static final int MAP_SIZE = 128;

    /**
     * The acceptMissingOr predicate on the server side is why clients without the mod can connect,
     * and why each open method needs a hasChannel fallback.
     */
    private static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation(TotalWarMod.MODID, "main"),
            () -> PROTOCOL_VERSION, PROTOCOL_VERSION::equals, NetworkRegistry.acceptMissingOr(PROTOCOL_VERSION));

    /**
     * Volatile so a handler written during client setup is visible to packet-handling threads that
     * read it through getClientHandler.
     */
    private static volatile ClientPacketHandler clientHandler;
    /**
     * Read and written only inside the synchronized register, which keeps two concurrent calls
     * from both passing the check.
     */
    private static boolean registered;

    private WarNetwork() {
    }

    /**
     * Registers all 26 packets; a second call does nothing. Indices are wire ids and must be the
     * same on both sides.
     */
    public static synchronized void register() {
        if (registered) {
            return;
        }
        registered = true;
        Optional<NetworkDirection> toServer = Optional.of(NetworkDirection.PLAY_TO_SERVER);
        Optional<NetworkDirection> toClient = Optional.of(NetworkDirection.PLAY_TO_CLIENT);
        // Ids are handed out in call order: the thirteen client-to-server packets get 0 to 12, and
        // the thirteen server-to-client packets get 13 to 25. Inserting or reordering a line
        // shifts every later id, so both sides must run the same order.
        int id = 0;
        // Client to server
        CHANNEL.registerMessage(id++, BuyMagazineItemPacket.class, BuyMagazineItemPacket::encode, BuyMagazineItemPacket::decode, BuyMagazineItemPacket::handle, toServer);
        CHANNEL.registerMessage(id++, CreateMatchPacket.class, CreateMatchPacket::encode, CreateMatchPacket::decode, CreateMatchPacket::handle, toServer);
        CHANNEL.registerMessage(id++, JoinMatchPacket.class, JoinMatchPacket::encode, JoinMatchPacket::decode, JoinMatchPacket::handle, toServer);
        CHANNEL.registerMessage(id++, QuickJoinPacket.class, QuickJoinPacket::encode, QuickJoinPacket::decode, QuickJoinPacket::handle, toServer);
        CHANNEL.registerMessage(id++, PlaceTeamMarkerPacket.class, PlaceTeamMarkerPacket::encode, PlaceTeamMarkerPacket::decode, PlaceTeamMarkerPacket::handle, toServer);
        CHANNEL.registerMessage(id++, PlotActionPacket.class, PlotActionPacket::encode, PlotActionPacket::decode, PlotActionPacket::handle, toServer);
        CHANNEL.registerMessage(id++, RequestMagazinePacket.class, RequestMagazinePacket::encode, RequestMagazinePacket::decode, RequestMagazinePacket::handle, toServer);
        CHANNEL.registerMessage(id++, RequestPlotConfigPacket.class, RequestPlotConfigPacket::encode, RequestPlotConfigPacket::decode, RequestPlotConfigPacket::handle, toServer);
        CHANNEL.registerMessage(id++, RequestPlotDetailPacket.class, RequestPlotDetailPacket::encode, RequestPlotDetailPacket::decode, RequestPlotDetailPacket::handle, toServer);
        CHANNEL.registerMessage(id++, RespawnChoicePacket.class, RespawnChoicePacket::encode, RespawnChoicePacket::decode, RespawnChoicePacket::handle, toServer);
        CHANNEL.registerMessage(id++, ReturnToHubPacket.class, ReturnToHubPacket::encode, ReturnToHubPacket::decode, ReturnToHubPacket::handle, toServer);
        CHANNEL.registerMessage(id++, SelectClassPacket.class, SelectClassPacket::encode, SelectClassPacket::decode, SelectClassPacket::handle, toServer);
        CHANNEL.registerMessage(id++, SelectTeamPacket.class, SelectTeamPacket::encode, SelectTeamPacket::decode, SelectTeamPacket::handle, toServer);
        // Server to client
        CHANNEL.registerMessage(id++, ClassSelectResultPacket.class, ClassSelectResultPacket::encode, ClassSelectResultPacket::decode, ClassSelectResultPacket::handle, toClient);
        CHANNEL.registerMessage(id++, MatchEndPacket.class, MatchEndPacket::encode, MatchEndPacket::decode, MatchEndPacket::handle, toClient);
        CHANNEL.registerMessage(id++, MatchHudPacket.class, MatchHudPacket::encode, MatchHudPacket::decode, MatchHudPacket::handle, toClient);
        CHANNEL.registerMessage(id++, MatchPointsPacket.class, MatchPointsPacket::encode, MatchPointsPacket::decode, MatchPointsPacket::handle, toClient);
        CHANNEL.registerMessage(id++, MatchTabPacket.class, MatchTabPacket::encode, MatchTabPacket::decode, MatchTabPacket::handle, toClient);
        CHANNEL.registerMessage(id++, OpenClassSelectPacket.class, OpenClassSelectPacket::encode, OpenClassSelectPacket::decode, OpenClassSelectPacket::handle, toClient);
        CHANNEL.registerMessage(id++, OpenLobbyPacket.class, OpenLobbyPacket::encode, OpenLobbyPacket::decode, OpenLobbyPacket::handle, toClient);
        CHANNEL.registerMessage(id++, OpenMagazinePacket.class, OpenMagazinePacket::encode, OpenMagazinePacket::decode, OpenMagazinePacket::handle, toClient);
        CHANNEL.registerMessage(id++, OpenPlotConfigPacket.class, OpenPlotConfigPacket::encode, OpenPlotConfigPacket::decode, OpenPlotConfigPacket::handle, toClient);
        CHANNEL.registerMessage(id++, OpenRespawnPacket.class, OpenRespawnPacket::encode, OpenRespawnPacket::decode, OpenRespawnPacket::handle, toClient);
        CHANNEL.registerMessage(id++, OpenTeamSelectPacket.class, OpenTeamSelectPacket::encode, OpenTeamSelectPacket::decode, OpenTeamSelectPacket::handle, toClient);
        CHANNEL.registerMessage(id++, PlotDetailPacket.class, PlotDetailPacket::encode, PlotDetailPacket::decode, PlotDetailPacket::handle, toClient);
        CHANNEL.registerMessage(id++, TeamMarkerPacket.class, TeamMarkerPacket::encode, TeamMarkerPacket::decode, TeamMarkerPacket::handle, toClient);
    }

    /**
     * Set in client setup; stays null on a dedicated server, so every caller null-checks it.
     */
    public static void setClientHandler(ClientPacketHandler handler) {
        clientHandler = handler;
    }

    public static ClientPacketHandler getClientHandler() {
        return clientHandler;
    }

    /**
     * Sends from the client to the server it is connected to. It is only meaningful on the client
     * side.
     */
    public static <MSG> void sendToServer(MSG packet) {
        CHANNEL.sendToServer(packet);
    }

    /**
     * Dropped by the channel when the player's client lacks it.
     */
    public static <MSG> void sendToClient(MSG packet, ServerPlayer player) {
        // The PLAYER target wraps the single recipient in a supplier, so each call reaches exactly
        // one connection.
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), packet);
    }

    private static boolean hasChannel(ServerPlayer player) {
        // Asks the channel whether the remote end of this player's connection registered it. This
        // is the switch between packet screens and WarMenuService menus.
        return CHANNEL.isRemotePresent(player.f_8906_.f_9742_);
    }

    public static void openLobby(ServerPlayer player, MatchManager matchManager, WarConfigData configData) {
        // Without the channel, the lobby becomes a server-side container menu and no packet is
        // built.
        if (!hasChannel(player)) {
            new WarMenuService(matchManager, configData).openMainMenu(player);
            return;
        }
        // Each running or waiting match becomes one row: ids and names are null-guarded, the state
        // is turned into text by WarText, and the player count is set against the maximum and the
        // joinable flag.
        List<MatchSummary> matches = new ArrayList<>();
        for (MatchInstance match : matchManager.getMatches()) {
            matches.add(new MatchSummary(orEmpty(match.getId()), orEmpty(match.getDisplayName()),
                    WarText.formatMatchState(match.getState()), match.getPlayerIds().size(), match.getMaxPlayers(),
                    match.canJoin()));
        }
        List<ScenarioSummary> scenarios = new ArrayList<>();
        for (ScenarioConfig scenario : configData.scenarios.values()) {
            if (scenario == null) {
                continue;
            }
            MapConfig map = configData.findMapById(scenario.mapId);
            // The map's display name is shown when it is set; otherwise the raw mapId is shown,
            // which can itself be null when the map is unknown.
            String mapName = map != null && !isBlank(map.displayName) ? map.displayName : scenario.mapId;
            // An explicit point list in the scenario wins. For example, 3 pointIds give 3. An
            // empty or null list falls back to the map's point count, for example 5, and with no
            // map the count is 0.
            int pointCount = scenario.pointIds != null && !scenario.pointIds.isEmpty()
                    ? scenario.pointIds.size()
                    : (map != null && map.points != null ? map.points.size() : 0);
            // The time limit is sent in whole minutes by integer division, so 900 seconds gives 15
            // and 90 seconds gives 1.
            scenarios.add(new ScenarioSummary(orEmpty(scenario.id), orId(scenario.displayName, scenario.id),
                    scenario.description, scenario.image, mapName, scenario.teamAName, scenario.teamBName, pointCount,
                    scenario.defaultTimeLimitSeconds / 60, scenario.defaultScoreToWin, scenario.defaultMaxPlayers));
        }
        List<ClassSummary> classes = new ArrayList<>();
        // The lobby is not tied to a match, so every class is listed with a current holder count
        // of 0.
        for (ClassDefinition definition : classDefinitions(configData)) {
            classes.add(classSummary(definition, 0));
        }
        sendToClient(new OpenLobbyPacket(matches, scenarios, classes), player);
    }

    public static void openPlotConfig(ServerPlayer player, MatchManager matchManager, WarConfigData configData) {
        if (!hasChannel(player)) {
            new WarMenuService(matchManager, configData).openMapSlotList(player);
            return;
        }
        // Sorting a new list by slot index ascending leaves the order of the returned snapshot as
        // it was.
        List<ArenaSlotConfig> snapshot = new ArrayList<>(matchManager.getArenaSlotSnapshot());
        snapshot.sort(Comparator.comparingInt(slot -> slot.index));
        List<PlotSlotSummary> slots = new ArrayList<>();
        for (ArenaSlotConfig slot : snapshot) {
            slots.add(slotSummary(slot, matchManager, configData));
        }
        List<MapSummary> maps = new ArrayList<>();
        for (MapConfig map : configData.maps.values()) {
            if (map != null) {
                maps.add(new MapSummary(map.id, orId(map.displayName, map.id)));
            }
        }
        sendToClient(new OpenPlotConfigPacket(slots, maps), player);
    }

    /**
     * Sends the slot, template bounds, bases and points of one map (map-local coordinates) and the
     * 128x128 colours of its generated slot. Nothing is sent for an unknown map id.
     */
    public static void sendPlotDetail(ServerPlayer player, MatchManager matchManager, WarConfigData configData, String mapId) {
        ArenaSlotConfig slotConfig = null;
        for (ArenaSlotConfig slot : matchManager.getArenaSlotSnapshot()) {
            // The first slot whose mapId matches case-insensitively is used. Slots with a null
            // mapId are skipped.
            if (slot.mapId != null && slot.mapId.equalsIgnoreCase(mapId)) {
                slotConfig = slot;
                break;
            }
        }
        MapConfig map = configData.findMapById(mapId);
        // Either a slot or a map is enough to answer. A slot with no map config still gets its
        // summary and colours, with zero bounds and no bases or points.
        if (slotConfig == null && map == null) {
            return;
        }
        RegionBoxConfig region = map == null ? null : map.templateRegion;
        // Bounds are used only when both corners exist. Otherwise every bound stays 0.
        boolean hasRegion = region != null && region.min != null && region.max != null;
        PlotSlotSummary slot;
        if (slotConfig != null) {
            slot = slotSummary(slotConfig, matchManager, configData);
        } else {
            // A map without a slot: its size comes from the template region.
            int sizeX = hasRegion ? region.max.x - region.min.x + 1 : 0;
            // The bounds are inclusive. For example, min.x 10 and max.x 73 give sizeX 64, and the
            // same rule gives sizeZ. Without a region both sizes are 0.
            int sizeZ = hasRegion ? region.max.z - region.min.z + 1 : 0;
            // Index -1 marks the missing slot. Offsets are 0, and both the generated and the
            // active flag are false.
            slot = new PlotSlotSummary(-1, map.id, orId(map.displayName, map.id), sizeX, sizeZ, 0, 0, false, false);
        }

        int minX = 0, minY = 0, minZ = 0, maxX = 0, maxY = 0, maxZ = 0;
        PlotBaseData baseA = null;
        PlotBaseData baseB = null;
        List<PlotPointData> points = new ArrayList<>();
        if (map != null) {
            if (hasRegion) {
                minX = region.min.x;
                minY = region.min.y;
                minZ = region.min.z;
                maxX = region.max.x;
                maxY = region.max.y;
                maxZ = region.max.z;
            }
            // With no teams block, both bases stay null. A single unset team gives null through
            // baseData.
            if (map.teams != null) {
                baseA = baseData(map.teams.A);
                baseB = baseData(map.teams.B);
            }
            if (map.points != null) {
                for (ControlPointConfig point : map.points) {
                    if (point == null) {
                        continue;
                    }
                    // A point without a position is placed at 0,0,0. The coordinates stay
                    // map-local here, unlike sendMatchPoints, which converts them to world
                    // coordinates.
                    double x = point.pos == null ? 0.0 : point.pos.x;
                    double y = point.pos == null ? 0.0 : point.pos.y;
                    double z = point.pos == null ? 0.0 : point.pos.z;
                    points.add(new PlotPointData(point.id, point.name, x, y, z, point.radius));
                }
            }
        }

        // Colours exist only for a real slot. A map without a slot sends null, as does a slot that
        // is not generated.
        int[] mapColors = slotConfig == null ? null : slotColors(slotConfig, matchManager, configData);
        sendToClient(new PlotDetailPacket(new PlotDetailData(slot, minX, minY, minZ, maxX, maxY, maxZ,
                baseA, baseB, points, mapColors)), player);
    }

    public static void openTeamSelect(ServerPlayer player, MatchInstance match) {
        if (!hasChannel(player)) {
            // menuService can return null when WarControl has no manager or config. In that case
            // nothing opens for a client without the channel.
            WarMenuService menus = menuService(match.getConfigData());
            if (menus != null) {
                menus.openTeamClassMenu(player, match);
            }
            return;
        }
        sendToClient(teamSelectPacket(match), player);
    }

    /**
     * Sends the current team lists to every online player of the match while it is RUNNING, the
     * one state in which team select screens are open.
     */
    public static void refreshTeamSelect(MatchInstance match) {
        if (match.getState() != MatchState.RUNNING) {
            return;
        }
        // Built once and sent unchanged to every online player, since the team lists do not depend
        // on the recipient.
        OpenTeamSelectPacket packet = teamSelectPacket(match);
        for (ServerPlayer player : onlinePlayers(match)) {
            sendToClient(packet, player);
        }
    }

    public static void openClassSelect(ServerPlayer player, MatchInstance match, WarConfigData configData) {
        // The explicit config wins. The match's own config is used only when the argument is null.
        WarConfigData cfg = configData != null ? configData : match.getConfigData();
        if (!hasChannel(player)) {
            WarMenuService menus = menuService(cfg);
            if (menus != null) {
                menus.openTeamClassMenu(player, match);
            }
            return;
        }
        PlayerMatchData data = match.getPlayerData(player.m_20148_());
        // A player with no match data or no team is treated as NEUTRAL. That selects the
        // scenario's shared class list and counts holders among neutral players.
        Team team = data == null || data.team == null ? Team.NEUTRAL : data.team;
        List<String> allowed = allowedClassIds(match.getScenario(), team);
        List<ClassSummary> classes = new ArrayList<>();
        for (ClassDefinition definition : classDefinitions(cfg)) {
            // The filter applies only when the allowed list is non-empty, and it ignores case. For
            // example, an allowed entry "Rifleman" keeps the definition with id "rifleman".
            if (allowed != null && !allowed.isEmpty() && !containsIgnoreCase(allowed, definition.id)) {
                continue;
            }
            // Holders are counted within the player's own team only, so the same class can show
            // different counts to team A and team B.
            classes.add(classSummary(definition, countClassHolders(match, team, definition.id)));
        }
        sendToClient(new OpenClassSelectPacket(orEmpty(match.getId()), orEmpty(match.getDisplayName()), team, classes), player);
    }

    public static void openRespawn(ServerPlayer player, MatchInstance match) {
        if (!hasChannel(player)) {
            WarMenuService menus = menuService(match.getConfigData());
            if (menus != null) {
                menus.openRespawnMenu(player, match);
            }
            return;
        }
        WarConfigData cfg = match.getConfigData();
        // The delay comes from the conquest respawn config when the whole chain is present.
        // Otherwise it uses the default a fresh RespawnConfig holds.
        int seconds = cfg != null && cfg.conquest != null && cfg.conquest.respawn != null
                ? cfg.conquest.respawn.delaySeconds
                : new RespawnConfig().delaySeconds;
        sendToClient(new OpenRespawnPacket(orEmpty(match.getId()), orEmpty(match.getDisplayName()), seconds), player);
    }

    /**
     * One HUD packet per online player (kill coins differ), then the same tab packet to each.
     * remainingSeconds is -1 for no limit.
     */
    public static void sendMatchHud(MatchInstance match, int ownedA, int ownedB, int remainingSeconds) {
        List<ServerPlayer> players = onlinePlayers(match);
        if (players.isEmpty()) {
            return;
        }
        // Base centres are the match's world positions and fall back to 0 when missing. Radii come
        // from the map config through baseRadius.
        SpawnPos baseA = match.getBaseWorldA();
        SpawnPos baseB = match.getBaseWorldB();
        MapConfig map = match.getMapConfig();
        double radiusA = map != null && map.teams != null ? baseRadius(map.teams.A) : 0.0;
        double radiusB = map != null && map.teams != null ? baseRadius(map.teams.B) : 0.0;
        // Computed once for all packets. It is false in every state except RUNNING.
        boolean running = match.getState() == MatchState.RUNNING;
        String matchId = orEmpty(match.getId());
        for (ServerPlayer player : players) {
            PlayerMatchData data = match.getPlayerData(player.m_20148_());
            // Kill coins are the one per-player field, which is why a separate HUD packet is built
            // for each recipient.
            int killCoins = data == null ? 0 : data.killCoins;
            sendToClient(new MatchHudPacket(matchId, match.getScoreA(), match.getScoreB(), ownedA, ownedB,
                    match.getScoreToWin(), remainingSeconds, running, killCoins, false,
                    match.getSlotMinX(), match.getSlotMinZ(), match.getSlotMaxX(), match.getSlotMaxZ(),
                    baseA == null ? 0.0 : baseA.x, baseA == null ? 0.0 : baseA.y, baseA == null ? 0.0 : baseA.z, radiusA,
                    baseB == null ? 0.0 : baseB.x, baseB == null ? 0.0 : baseB.y, baseB == null ? 0.0 : baseB.z, radiusB),
                    player);
        }

        // Only players with match data appear in the tab list. Players still online but without
        // data are skipped here, though they still receive the tab packet.
        List<TabPlayerStat> stats = new ArrayList<>();
        for (ServerPlayer player : players) {
            PlayerMatchData data = match.getPlayerData(player.m_20148_());
            if (data == null) {
                continue;
            }
            // Any team other than A or B, including null, is sent as "N".
            String teamCode = data.team == Team.A ? "A" : data.team == Team.B ? "B" : "N";
            stats.add(new TabPlayerStat(player.m_36316_().getName(), teamCode, data.kills, data.deaths));
        }
        ScenarioConfig scenario = match.getScenario();
        // Blank names make the client show its own red and blue team names.
        MatchTabPacket tab = new MatchTabPacket(matchId, scenario == null ? "" : scenario.teamAName,
                scenario == null ? "" : scenario.teamBName, stats, false);
        for (ServerPlayer player : players) {
            sendToClient(tab, player);
        }
    }

    /**
     * The client drops its HUD, team select, class select, marker, tab and magazine state.
     */
    public static void clearMatchHud(ServerPlayer player, String matchId) {
        // Every number is zero. The clear flag is set to true at the position where sendMatchHud
        // passes false.
        sendToClient(new MatchHudPacket(orEmpty(matchId), 0, 0, 0, 0, 0, 0, false, 0, true, 0, 0, 0, 0,
                0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0), player);
    }

    /**
     * Point markers in world coordinates, to every online player of the match.
     */
    public static void sendMatchPoints(MatchInstance match) {
        List<ServerPlayer> players = onlinePlayers(match);
        if (players.isEmpty()) {
            return;
        }
        // The level's current time value is read once, so every point's spawn cooldown is measured
        // against the same moment.
        long now = match.getLevel().m_46467_();
        List<PointMarkerData> points = new ArrayList<>();
        for (ControlPoint point : match.getPoints()) {
            ControlPointConfig cfg = point.getConfig();
            if (cfg == null) {
                continue;
            }
            double x = cfg.pos == null ? 0.0 : cfg.pos.x;
            double y = cfg.pos == null ? 0.0 : cfg.pos.y;
            double z = cfg.pos == null ? 0.0 : cfg.pos.z;
            // The x and z coordinates go through the match's world conversion, while y is passed
            // unchanged. The name falls back to the id, and points without a config are skipped.
            points.add(new PointMarkerData(orEmpty(cfg.id), orId(cfg.name, cfg.id), match.toWorldX(x), y, match.toWorldZ(z),
                    cfg.radius, point.getOwner(), point.getProgress(), match.getSpawnPointCooldownSeconds(cfg.id, now)));
        }
        // One packet carries all points and is shared by every recipient.
        MatchPointsPacket packet = new MatchPointsPacket(orEmpty(match.getId()), points);
        for (ServerPlayer player : players) {
            sendToClient(packet, player);
        }
    }

    public static void clearMatchPoints(ServerPlayer player, String matchId) {
        // An empty point list for the match id is the clear signal.
        sendToClient(new MatchPointsPacket(orEmpty(matchId), new ArrayList<>()), player);
    }

    /**
     * To the online players of that team only.
     */
    public static void sendTeamMarker(MatchInstance match, Team team, MatchInstance.TeamMarker marker, int ttlSeconds) {
        // A null marker sends nothing, not even a clear.
        if (marker == null) {
            return;
        }
        // The final true marks a live marker, and ttlSeconds travels with it. clearTeamMarker
        // sends the same shape with false.
        TeamMarkerPacket packet = new TeamMarkerPacket(match.getId(), team, marker.x, marker.y, marker.z,
                marker.ownerName, ttlSeconds, true);
        for (ServerPlayer player : teamPlayers(match, team)) {
            sendToClient(packet, player);
        }
    }

    public static void clearTeamMarker(MatchInstance match, Team team) {
        // Zeros and an empty owner name with the false flag remove the team's marker on each
        // receiving client.
        TeamMarkerPacket packet = new TeamMarkerPacket(match.getId(), team, 0.0, 0.0, 0.0, "", 0, false);
        for (ServerPlayer player : teamPlayers(match, team)) {
            sendToClient(packet, player);
        }
    }

    private static OpenTeamSelectPacket teamSelectPacket(MatchInstance match) {
        ScenarioConfig scenario = match.getScenario();
        // Team names are blank when there is no scenario or a name is null. Player names come from
        // the match per team.
        return new OpenTeamSelectPacket(orEmpty(match.getId()), orEmpty(match.getDisplayName()),
                scenario == null ? "" : orEmpty(scenario.teamAName), scenario == null ? "" : orEmpty(scenario.teamBName),
                match.getTeamPlayerNames(Team.A), match.getTeamPlayerNames(Team.B));
    }

    private static List<ServerPlayer> onlinePlayers(MatchInstance match) {
        List<ServerPlayer> players = new ArrayList<>();
        // The server is reached through the match's level, so the match must have a level when any
        // broadcast runs.
        MinecraftServer server = match.getLevel().m_7654_();
        for (UUID playerId : match.getPlayerIds()) {
            // Ids with no online player are skipped. The result follows the order of getPlayerIds.
            ServerPlayer player = server.m_6846_().m_11259_(playerId);
            if (player != null) {
                players.add(player);
            }
        }
        return players;
    }

    private static List<ServerPlayer> teamPlayers(MatchInstance match, Team team) {
        List<ServerPlayer> players = new ArrayList<>();
        for (ServerPlayer player : onlinePlayers(match)) {
            PlayerMatchData data = match.getPlayerData(player.m_20148_());
            // Matching uses plain equality, so passing NEUTRAL collects players whose team is
            // NEUTRAL, and players whose team is null are never included.
            if (data != null && data.team == team) {
                players.add(player);
            }
        }
        return players;
    }

    private static WarMenuService menuService(WarConfigData configData) {
        // WarControl supplies the manager every time, and it supplies the config only when the
        // caller passed none.
        WarControl control = WarControl.get();
        MatchManager matchManager = control == null ? null : control.getMatchManager();
        WarConfigData cfg = configData != null ? configData : (control == null ? null : control.getConfigData());
        // Null tells the caller to open nothing.
        if (matchManager == null || cfg == null) {
            return null;
        }
        return new WarMenuService(matchManager, cfg);
    }

    private static List<ClassDefinition> classDefinitions(WarConfigData configData) {
        List<ClassDefinition> definitions = new ArrayList<>();
        // Tolerates a missing config, class block or list and drops null entries, so callers can
        // iterate without checks.
        if (configData != null && configData.classes != null && configData.classes.classes != null) {
            for (ClassDefinition definition : configData.classes.classes) {
                if (definition != null) {
                    definitions.add(definition);
                }
            }
        }
        return definitions;
    }

    private static ClassSummary classSummary(ClassDefinition definition, int currentCount) {
        // The limit, the current count and the cost go out as numbers. The description is text
        // built by WarText from the whole definition.
        return new ClassSummary(orEmpty(definition.id), orId(definition.displayName, definition.id),
                WarText.formatClassDescription(definition), definition.limitPerTeam, currentCount, definition.cost);
    }

    /**
     * The scenario's list for the team when it has one, else the shared list; empty or null means
     * every class (as MatchManager checks a pick).
     */
    private static List<String> allowedClassIds(ScenarioConfig scenario, Team team) {
        if (scenario == null) {
            return null;
        }
        // Team A uses its own list only when that list is non-empty. For example, an empty
        // classIdsTeamA falls through to the shared classIds.
        if (team == Team.A && scenario.classIdsTeamA != null && !scenario.classIdsTeamA.isEmpty()) {
            return scenario.classIdsTeamA;
        }
        if (team == Team.B && scenario.classIdsTeamB != null && !scenario.classIdsTeamB.isEmpty()) {
            return scenario.classIdsTeamB;
        }
        // Reached for NEUTRAL and for any team without its own list. This can be null or empty,
        // which openClassSelect treats as no filter.
        return scenario.classIds;
    }

    private static boolean containsIgnoreCase(List<String> ids, String id) {
        for (String candidate : ids) {
            // Null entries in the list never match.
            if (candidate != null && candidate.equalsIgnoreCase(id)) {
                return true;
            }
        }
        return false;
    }

    private static int countClassHolders(MatchInstance match, Team team, String classId) {
        int count = 0;
        for (UUID playerId : match.getPlayerIds()) {
            PlayerMatchData data = match.getPlayerData(playerId);
            // A null classId always yields 0. A player's class is compared ignoring case.
            if (data != null && data.team == team && classId != null && classId.equalsIgnoreCase(data.classId)) {
                count++;
            }
        }
        return count;
    }

    private static PlotSlotSummary slotSummary(ArenaSlotConfig slot, MatchManager matchManager, WarConfigData configData) {
        MapConfig map = configData.findMapById(slot.mapId);
        // Shows the map's display name when it is set, else the slot's mapId.
        String name = map != null && !isBlank(map.displayName) ? map.displayName : slot.mapId;
        return new PlotSlotSummary(slot.index, slot.mapId, name, slot.sizeX, slot.sizeZ, slot.offsetX, slot.offsetZ,
                slot.generated, matchManager.isMapSlotActive(slot.mapId));
    }

    private static PlotBaseData baseData(BaseConfig base) {
        if (base == null) {
            return null;
        }
        // A base without a spawn reports the default SpawnPos fields instead of null.
        SpawnPos spawn = base.baseSpawn == null ? new SpawnPos() : base.baseSpawn;
        return new PlotBaseData(base.baseSet, spawn.x, spawn.y, spawn.z, spawn.yaw, spawn.pitch);
    }

    /**
     * The no-enemy radius the server enforces, 0 while the base is unset (the client then draws
     * no ring).
     */
    private static double baseRadius(BaseConfig base) {
        return base != null && base.baseSet ? base.noEnemyRadius : 0.0;
    }

    /**
     * The top-down colours of a generated slot, cached in PlotMapCache until MatchManager
     * invalidates the map. Null while the slot is not generated or its level is missing.
     */
    private static int[] slotColors(ArenaSlotConfig slot, MatchManager matchManager, WarConfigData configData) {
        // The key depends only on mapId, so two slots for one map share a single cached image.
        String key = PlotMapCache.buildKey(slot.mapId);
        int[] cached = PlotMapCache.get(key);
        // A cached image is returned before the generated and size checks, so it is served as long
        // as the cache holds it.
        if (cached != null) {
            return cached;
        }
        // A slot that is not generated, or that has a zero or negative size, has no image.
        if (!slot.generated || slot.sizeX <= 0 || slot.sizeZ <= 0) {
            return null;
        }
        ServerLevel level = arenaLevel(matchManager, configData);
        if (level == null) {
            return null;
        }
        // Row-major: the row index py runs along z and the column index px along x, at index py *
        // 128 + px.
        int[] colors = new int[MAP_SIZE * MAP_SIZE];
        int[] previousRow = new int[MAP_SIZE];
        for (int py = 0; py < MAP_SIZE; py++) {
            // Each pixel samples the block at the centre of its band. With sizeZ 256, row 0 reads
            // offsetZ + 1 and row 127 reads offsetZ + 255.
            int z = slot.offsetZ + (int) ((py + 0.5) * slot.sizeZ / MAP_SIZE);
            for (int px = 0; px < MAP_SIZE; px++) {
                // With sizeX 64 the bands are half a block wide: px 0 and px 1 both read offsetX +
                // 0, since 0.25 and 0.75 both truncate to 0.
                int x = slot.offsetX + (int) ((px + 0.5) * slot.sizeX / MAP_SIZE);
                // The heightmap value minus one is taken as the y of the top block in the column.
                int top = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z) - 1;
                int color;
                // A column whose top lies below the level's floor value is painted opaque black.
                if (top < level.m_141937_()) {
                    color = 0xFF000000;
                } else {
                    int rgb = blockColor(level.m_8055_(new BlockPos(x, top, z)));
                    // Shade like a relief map: darker where the ground is lower than the row above.
                    int north = py == 0 ? top : previousRow[px];
                    // Higher than the block to the north gives shade 1.0, equal gives 0.86, and
                    // lower gives 0.71. In the first row, north is the pixel's own top, so it is
                    // always 0.86. For example, grass 0x5E9E3A at 0.71 becomes 0x427029.
                    double shade = top > north ? 1.0 : top == north ? 0.86 : 0.71;
                    // shadeRgb returns bare RGB, so the alpha byte is added back here to make
                    // every pixel opaque.
                    color = 0xFF000000 | shadeRgb(rgb, shade);
                }
                // Updated for black columns too, so the next row compares against their top value.
                previousRow[px] = top;
                colors[py * MAP_SIZE + px] = color;
            }
        }
        PlotMapCache.put(key, colors);
        return colors;
    }

    private static ServerLevel arenaLevel(MatchManager matchManager, WarConfigData configData) {
        MinecraftServer server = matchManager.getServer();
        // Without a server or a reset block, no level can be found and no image is drawn.
        if (server == null || configData.global == null || configData.global.reset == null) {
            return null;
        }
        // A config string that does not parse as a resource location gives null and ends the
        // lookup.
        ResourceLocation dimension = ResourceLocation.m_135820_(configData.global.reset.arenaDimension);
        if (dimension == null) {
            return null;
        }
        ResourceKey<Level> key = ResourceKey.m_135785_(Registries.f_256858_, dimension);
        // Null when no level is loaded under that dimension key.
        return server.m_129880_(key);
    }

    /**
     * A plain colour per block id; unknown blocks get a grey tone derived from their id.
     */
    private static int blockColor(BlockState state) {
        // States that pass the first check are black (0x000000), and after shading and the alpha
        // byte they render opaque black.
        if (state.m_60795_()) {
            return 0x000000;
        }
        // A null registry id falls to the grey default. The switch compares only the string taken
        // from the id, not its namespace.
        ResourceLocation id = ForgeRegistries.BLOCKS.getKey(state.m_60734_());
        String path = id == null ? "" : id.m_135815_();
        switch (path) {
            case "grass_block":
                return 0x5E9E3A;
            case "dirt":
                return 0x8A6242;
            case "stone":
            case "cobblestone":
            case "stone_bricks":
                return 0x7A7A7A;
            case "sand":
            case "sandstone":
                return 0xE3D79B;
            case "oak_planks":
            case "oak_log":
            case "chest":
                return 0x9A7A4C;
            case "glass":
                return 0xCFE3EA;
            default:
                // floorMod keeps negative hashes in range, so the grey stays between 0x60 and
                // 0xBF. A hash of -1 gives 95, so the grey is 0xBF and the colour 0xBFBFBF.
                int grey = 0x60 + Math.floorMod(path.hashCode(), 0x60);
                return grey << 16 | grey << 8 | grey;
        }
    }

    private static int shadeRgb(int rgb, double shade) {
        // Each channel is scaled and truncated. 0x9E (158) at 0.86 becomes 135 (0x87). Shade
        // values up to 1.0 keep every channel within 0 to 255.
        int r = (int) (((rgb >> 16) & 0xFF) * shade);
        int g = (int) (((rgb >> 8) & 0xFF) * shade);
        int b = (int) ((rgb & 0xFF) * shade);
        // Only the low 24 bits are set, so any alpha in the input is dropped.
        return r << 16 | g << 8 | b;
    }

    private static boolean isBlank(String value) {
        // Whitespace-only names count as blank as well as null ones.
        return value == null || value.isBlank();
    }

    /** Packet strings written without a null guard. */
    private static String orEmpty(String value) {
        return value == null ? "" : value;
    }

    private static String orId(String name, String id) {
        // A blank or whitespace-only name gives the id, and a null id gives "". For example, name
        // "  " with id "north" yields "north".
        return isBlank(name) ? orEmpty(id) : name;
    }
}
