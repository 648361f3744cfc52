/*
 * Holds the client's copy of match, lobby, plot, HUD and marker data in static fields, written by
 * setters and read by screens and overlays through getters. Setters that take lists store a new
 * ArrayList copy, so later changes to the caller's list do not show here. Most setters also turn a
 * null string into "" and a null team into Team.NEUTRAL. clearHudData resets the per-match HUD,
 * world bounds, selection, team marker, tab, respawn and magazine data, but keeps the lobby lists,
 * plot data, point markers, active match and local marker. Marker timers store a start time and a
 * TTL, and the remaining time is worked out on each read.
 */
package org.jaltavex.TotalWar.client;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jaltavex.TotalWar.match.Team;
import org.jaltavex.TotalWar.net.data.ClassSummary;
import org.jaltavex.TotalWar.net.data.MagazineItemData;
import org.jaltavex.TotalWar.net.data.MapSummary;
import org.jaltavex.TotalWar.net.data.MatchSummary;
import org.jaltavex.TotalWar.net.data.PlotDetailData;
import org.jaltavex.TotalWar.net.data.PlotSlotSummary;
import org.jaltavex.TotalWar.net.data.PointMarkerData;
import org.jaltavex.TotalWar.net.data.ScenarioSummary;
import org.jaltavex.TotalWar.net.data.TabPlayerStat;

public final class WarClientState {
	private static List<MatchSummary> matches = new ArrayList<>();
	private static List<ScenarioSummary> scenarios = new ArrayList<>();
	private static List<ClassSummary> classes = new ArrayList<>();
	private static List<PointMarkerData> points = new ArrayList<>();
	/**
	 * Zero means no point markers have been received since start or since clearPointMarkers;
	 * otherwise it is the wall-clock time of the last setPointMarkers call.
	 */
	private static long pointMarkersUpdatedAtMs = 0L;
	private static List<PlotSlotSummary> plotSlots = new ArrayList<>();
	private static List<MapSummary> plotMaps = new ArrayList<>();
	private static PlotDetailData plotDetail;
	/**
	 * An empty string means no active match; both setActiveMatch and setPointMarkers write this
	 * field.
	 */
	private static String activeMatchId = "";
	private static String activeMatchName = "";
	private static int scoreA = 0;
	private static int scoreB = 0;
	private static int ownedA = 0;
	private static int ownedB = 0;
	private static int scoreToWin = 0;
	/**
	 * -1 is the "no timer" value, restored by clearHudData; WarDeploymentOverlay draws nothing for
	 * any value of zero or below.
	 */
	private static int timeRemainingSeconds = -1;
	private static int killCoins = 0;
	private static boolean matchRunning = false;
	/**
	 * Becomes true only through setWorldBounds, because the all-zero defaults of the bound fields
	 * cannot be told apart from real coordinates at the origin.
	 */
	private static boolean hasWorldBounds = false;
	private static int slotMinX = 0;
	private static int slotMinZ = 0;
	private static int slotMaxX = 0;
	private static int slotMaxZ = 0;
	private static double baseAX = 0.0D;
	private static double baseAY = 0.0D;
	private static double baseAZ = 0.0D;
	private static double baseARadius = 0.0D;
	private static double baseBX = 0.0D;
	private static double baseBY = 0.0D;
	private static double baseBZ = 0.0D;
	private static double baseBRadius = 0.0D;
	private static boolean respawnPending = false;
	private static String respawnMatchId = "";
	private static String respawnMatchName = "";
	private static int respawnSeconds = 0;
	private static boolean teamSelectPending = false;
	private static boolean classSelectPending = false;
	private static boolean teamMarkerActive = false;
	private static String teamMarkerMatchId = "";
	private static Team teamMarkerTeam = Team.NEUTRAL;
	private static double teamMarkerX = 0.0D;
	private static double teamMarkerY = 0.0D;
	private static double teamMarkerZ = 0.0D;
	private static String teamMarkerOwner = "";
	private static int teamMarkerTtlSeconds = 0;
	/**
	 * Paired with teamMarkerTtlSeconds so that getTeamMarkerRemainingSeconds can count down
	 * without a per-tick update.
	 */
	private static long teamMarkerUpdatedAtMs = 0L;
	private static boolean localMarkerActive = false;
	private static double localMarkerX = 0.0D;
	private static double localMarkerY = 0.0D;
	private static double localMarkerZ = 0.0D;
	private static String localMarkerOwner = "";
	private static int localMarkerTtlSeconds = 0;
	private static long localMarkerUpdatedAtMs = 0L;
	private static String teamSelectMatchId = "";
	private static String teamSelectMatchName = "";
	private static String teamSelectAName = "";
	private static String teamSelectBName = "";
	private static List<String> teamSelectAPlayers = new ArrayList<>();
	private static List<String> teamSelectBPlayers = new ArrayList<>();
	private static String classSelectMatchId = "";
	private static String classSelectMatchName = "";
	private static Team classSelectTeam = Team.NEUTRAL;
	private static List<ClassSummary> classSelectClasses = new ArrayList<>();
	private static String tabMatchId = "";
	private static String tabTeamAName = "";
	private static String tabTeamBName = "";
	private static List<TabPlayerStat> tabPlayers = new ArrayList<>();
	private static List<MagazineItemData> magazineItems = new ArrayList<>();

	private WarClientState() {
	}

	/**
	 * Each argument must be non-null, because the ArrayList copy constructor throws
	 * NullPointerException on null, unlike the null-tolerant setters further down.
	 */
	public static void setLobbyData(List<MatchSummary> newMatches, List<ScenarioSummary> newScenarios, List<ClassSummary> newClasses) {
		matches = new ArrayList<>(newMatches);
		scenarios = new ArrayList<>(newScenarios);
		classes = new ArrayList<>(newClasses);
	}

	public static void setPlotConfig(List<PlotSlotSummary> slots, List<MapSummary> maps) {
		plotSlots = new ArrayList<>(slots);
		plotMaps = new ArrayList<>(maps);
	}

	/**
	 * Gives a read-only view of the list held at call time; setPlotConfig replaces the list rather
	 * than changing it, so a view kept from before still shows the old slots.
	 */
	public static List<PlotSlotSummary> getPlotSlots() {
		return Collections.unmodifiableList(plotSlots);
	}

	public static List<MapSummary> getPlotMaps() {
		return Collections.unmodifiableList(plotMaps);
	}

	/**
	 * Stored by reference and may be null until the first call; clearHudData does not reset it.
	 */
	public static void setPlotDetail(PlotDetailData detail) {
		plotDetail = detail;
	}

	public static PlotDetailData getPlotDetail() {
		return plotDetail;
	}

	public static List<MatchSummary> getMatches() {
		return Collections.unmodifiableList(matches);
	}

	public static List<ScenarioSummary> getScenarios() {
		return Collections.unmodifiableList(scenarios);
	}

	public static List<ClassSummary> getClasses() {
		return Collections.unmodifiableList(classes);
	}

	/**
	 * The team marker is cleared only when a non-null id differs from the current one. For
	 * example, from "m1", passing "m2" clears it and passing "m1" keeps it. Passing null sets the
	 * id to "" but leaves the marker in place.
	 */
	public static void setActiveMatch(String matchId, String matchName) {
		if (matchId != null && !matchId.equals(activeMatchId)) {
			clearTeamMarker();
		}
		activeMatchId = matchId == null ? "" : matchId;
		activeMatchName = matchName == null ? "" : matchName;
	}

	/**
	 * Null names become "" and null player lists become empty lists, so the getters never return
	 * null.
	 */
	public static void setTeamSelectData(String matchId, String matchName, String teamAName, String teamBName, List<String> teamAPlayers, List<String> teamBPlayers) {
		teamSelectMatchId = matchId == null ? "" : matchId;
		teamSelectMatchName = matchName == null ? "" : matchName;
		teamSelectAName = teamAName == null ? "" : teamAName;
		teamSelectBName = teamBName == null ? "" : teamBName;
		teamSelectAPlayers = teamAPlayers == null ? new ArrayList<>() : new ArrayList<>(teamAPlayers);
		teamSelectBPlayers = teamBPlayers == null ? new ArrayList<>() : new ArrayList<>(teamBPlayers);
	}

	public static void setClassSelectData(String matchId, String matchName, Team team, List<ClassSummary> classes) {
		classSelectMatchId = matchId == null ? "" : matchId;
		classSelectMatchName = matchName == null ? "" : matchName;
		classSelectTeam = team == null ? Team.NEUTRAL : team;
		classSelectClasses = classes == null ? new ArrayList<>() : new ArrayList<>(classes);
	}

	public static void setTabData(String matchId, String teamAName, String teamBName, List<TabPlayerStat> players) {
		tabMatchId = matchId == null ? "" : matchId;
		tabTeamAName = teamAName == null ? "" : teamAName;
		tabTeamBName = teamBName == null ? "" : teamBName;
		tabPlayers = players == null ? new ArrayList<>() : new ArrayList<>(players);
	}

	/**
	 * Uses isBlank, so an id of only whitespace also counts as no tab match.
	 */
	public static boolean isTabMatchActive() {
		return !tabMatchId.isBlank();
	}

	public static String getTabMatchId() {
		return tabMatchId;
	}

	public static String getTabTeamAName() {
		return tabTeamAName;
	}

	public static String getTabTeamBName() {
		return tabTeamBName;
	}

	/**
	 * Returns a fresh mutable copy, unlike the lobby getters, which return read-only views; the
	 * caller's edits do not reach the stored list.
	 */
	public static List<TabPlayerStat> getTabPlayers() {
		return new ArrayList<>(tabPlayers);
	}

	public static void setMagazineItems(List<MagazineItemData> items) {
		magazineItems = items == null ? new ArrayList<>() : new ArrayList<>(items);
	}

	public static List<MagazineItemData> getMagazineItems() {
		return new ArrayList<>(magazineItems);
	}

	public static void setTeamSelectPending(boolean pending) {
		teamSelectPending = pending;
	}

	public static void setClassSelectPending(boolean pending) {
		classSelectPending = pending;
	}

	public static boolean isTeamSelectPending() {
		return teamSelectPending;
	}

	public static boolean isClassSelectPending() {
		return classSelectPending;
	}

	public static String getTeamSelectMatchId() {
		return teamSelectMatchId;
	}

	public static String getTeamSelectMatchName() {
		return teamSelectMatchName;
	}

	public static String getTeamSelectAName() {
		return teamSelectAName;
	}

	public static String getTeamSelectBName() {
		return teamSelectBName;
	}

	public static List<String> getTeamSelectAPlayers() {
		return new ArrayList<>(teamSelectAPlayers);
	}

	public static List<String> getTeamSelectBPlayers() {
		return new ArrayList<>(teamSelectBPlayers);
	}

	public static String getClassSelectMatchId() {
		return classSelectMatchId;
	}

	public static String getClassSelectMatchName() {
		return classSelectMatchName;
	}

	public static Team getClassSelectTeam() {
		return classSelectTeam;
	}

	public static List<ClassSummary> getClassSelectClasses() {
		return new ArrayList<>(classSelectClasses);
	}

	public static String getActiveMatchId() {
		return activeMatchId;
	}

	public static String getActiveMatchName() {
		return activeMatchName;
	}

	/**
	 * Only a non-blank id overwrites activeMatchId, and unlike setActiveMatch it never clears the
	 * team marker. newPoints must be non-null, and every call stamps the current time.
	 */
	public static void setPointMarkers(String matchId, List<PointMarkerData> newPoints) {
		if (matchId != null && !matchId.isBlank()) {
			activeMatchId = matchId;
		}

		points = new ArrayList<>(newPoints);
		pointMarkersUpdatedAtMs = System.currentTimeMillis();
	}

	public static List<PointMarkerData> getPointMarkers() {
		return Collections.unmodifiableList(points);
	}

	public static long getPointMarkersUpdatedAtMs() {
		return pointMarkersUpdatedAtMs;
	}

	/**
	 * Resetting the timestamp to zero returns getPointMarkersUpdatedAtMs to its never-received
	 * state.
	 */
	public static void clearPointMarkers() {
		points = new ArrayList<>();
		pointMarkersUpdatedAtMs = 0L;
	}

	/**
	 * Stores every value as given, with no clamping; a negative timeRemainingSeconds therefore
	 * hides the deployment overlay.
	 */
	public static void setHudData(int scoreA, int scoreB, int ownedA, int ownedB, int scoreToWin, int timeRemainingSeconds, int killCoins, boolean matchRunning) {
		WarClientState.scoreA = scoreA;
		WarClientState.scoreB = scoreB;
		WarClientState.ownedA = ownedA;
		WarClientState.ownedB = ownedB;
		WarClientState.scoreToWin = scoreToWin;
		WarClientState.timeRemainingSeconds = timeRemainingSeconds;
		WarClientState.killCoins = killCoins;
		WarClientState.matchRunning = matchRunning;
	}

	public static int getScoreA() {
		return scoreA;
	}

	public static int getScoreB() {
		return scoreB;
	}

	public static int getOwnedA() {
		return ownedA;
	}

	public static int getOwnedB() {
		return ownedB;
	}

	public static int getScoreToWin() {
		return scoreToWin;
	}

	public static int getTimeRemainingSeconds() {
		return timeRemainingSeconds;
	}

	public static int getKillCoins() {
		return killCoins;
	}

	public static boolean isMatchRunning() {
		return matchRunning;
	}

	public static void setWorldBounds(int slotMinX, int slotMinZ, int slotMaxX, int slotMaxZ, double baseAX, double baseAY, double baseAZ, double baseARadius, double baseBX, double baseBY, double baseBZ, double baseBRadius) {
		WarClientState.slotMinX = slotMinX;
		WarClientState.slotMinZ = slotMinZ;
		WarClientState.slotMaxX = slotMaxX;
		WarClientState.slotMaxZ = slotMaxZ;
		WarClientState.baseAX = baseAX;
		WarClientState.baseAY = baseAY;
		WarClientState.baseAZ = baseAZ;
		WarClientState.baseARadius = baseARadius;
		WarClientState.baseBX = baseBX;
		WarClientState.baseBY = baseBY;
		WarClientState.baseBZ = baseBZ;
		WarClientState.baseBRadius = baseBRadius;
		// The flag is set last, after all twelve bound values have been written.
		WarClientState.hasWorldBounds = true;
	}

	/**
	 * The team and class selection data, magazine items and HUD values are reset here, and the
	 * three clear helpers at the end reset the marker, tab and respawn state.
	 */
	public static void clearHudData() {
		scoreA = 0;
		scoreB = 0;
		ownedA = 0;
		ownedB = 0;
		scoreToWin = 0;
		// Restores -1 rather than 0, matching the field's starting value for "no timer".
		timeRemainingSeconds = -1;
		killCoins = 0;
		matchRunning = false;
		hasWorldBounds = false;
		slotMinX = 0;
		slotMinZ = 0;
		slotMaxX = 0;
		slotMaxZ = 0;
		baseAX = 0.0D;
		baseAY = 0.0D;
		baseAZ = 0.0D;
		baseARadius = 0.0D;
		baseBX = 0.0D;
		baseBY = 0.0D;
		baseBZ = 0.0D;
		baseBRadius = 0.0D;
		teamSelectPending = false;
		classSelectPending = false;
		teamSelectMatchId = "";
		teamSelectMatchName = "";
		teamSelectAName = "";
		teamSelectBName = "";
		teamSelectAPlayers = new ArrayList<>();
		teamSelectBPlayers = new ArrayList<>();
		classSelectMatchId = "";
		classSelectMatchName = "";
		classSelectTeam = Team.NEUTRAL;
		classSelectClasses = new ArrayList<>();
		clearTeamMarker();
		clearTabData();
		clearRespawnPending();
		magazineItems = new ArrayList<>();
	}

	public static boolean hasWorldBounds() {
		return hasWorldBounds;
	}

	public static int getSlotMinX() {
		return slotMinX;
	}

	public static int getSlotMinZ() {
		return slotMinZ;
	}

	public static int getSlotMaxX() {
		return slotMaxX;
	}

	public static int getSlotMaxZ() {
		return slotMaxZ;
	}

	public static double getBaseAX() {
		return baseAX;
	}

	public static double getBaseAY() {
		return baseAY;
	}

	public static double getBaseAZ() {
		return baseAZ;
	}

	public static double getBaseARadius() {
		return baseARadius;
	}

	public static double getBaseBX() {
		return baseBX;
	}

	public static double getBaseBY() {
		return baseBY;
	}

	public static double getBaseBZ() {
		return baseBZ;
	}

	public static double getBaseBRadius() {
		return baseBRadius;
	}

	/**
	 * Negative seconds are clamped, so passing -3 stores 0 while the respawn still counts as
	 * pending.
	 */
	public static void setRespawnPending(String matchId, String matchName, int seconds) {
		respawnPending = true;
		respawnMatchId = matchId == null ? "" : matchId;
		respawnMatchName = matchName == null ? "" : matchName;
		respawnSeconds = Math.max(0, seconds);
	}

	public static boolean hasRespawnPending() {
		return respawnPending;
	}

	public static String getRespawnMatchId() {
		return respawnMatchId;
	}

	public static String getRespawnMatchName() {
		return respawnMatchName;
	}

	public static int getRespawnSeconds() {
		return respawnSeconds;
	}

	public static void clearRespawnPending() {
		respawnPending = false;
		respawnMatchId = "";
		respawnMatchName = "";
		respawnSeconds = 0;
	}

	/**
	 * Arrival time is taken from the local clock, so the countdown starts when this client
	 * receives the marker, and a negative TTL is stored as 0.
	 */
	public static void setTeamMarker(String matchId, Team team, double x, double y, double z, String owner, int ttlSeconds) {
		teamMarkerActive = true;
		teamMarkerMatchId = matchId == null ? "" : matchId;
		teamMarkerTeam = team == null ? Team.NEUTRAL : team;
		teamMarkerX = x;
		teamMarkerY = y;
		teamMarkerZ = z;
		teamMarkerOwner = owner == null ? "" : owner;
		teamMarkerTtlSeconds = Math.max(0, ttlSeconds);
		teamMarkerUpdatedAtMs = System.currentTimeMillis();
	}

	public static void clearTeamMarker() {
		teamMarkerActive = false;
		teamMarkerMatchId = "";
		teamMarkerTeam = Team.NEUTRAL;
		teamMarkerX = 0.0D;
		teamMarkerY = 0.0D;
		teamMarkerZ = 0.0D;
		teamMarkerOwner = "";
		teamMarkerTtlSeconds = 0;
		teamMarkerUpdatedAtMs = 0L;
	}

	/**
	 * Kept apart from the team marker: neither clearHudData nor a match change in setActiveMatch
	 * touches it, so only clearLocalMarker removes it.
	 */
	public static void setLocalMarker(double x, double y, double z, String owner, int ttlSeconds) {
		localMarkerActive = true;
		localMarkerX = x;
		localMarkerY = y;
		localMarkerZ = z;
		localMarkerOwner = owner == null ? "" : owner;
		localMarkerTtlSeconds = Math.max(0, ttlSeconds);
		localMarkerUpdatedAtMs = System.currentTimeMillis();
	}

	public static void clearLocalMarker() {
		localMarkerActive = false;
		localMarkerX = 0.0D;
		localMarkerY = 0.0D;
		localMarkerZ = 0.0D;
		localMarkerOwner = "";
		localMarkerTtlSeconds = 0;
		localMarkerUpdatedAtMs = 0L;
	}

	public static boolean hasLocalMarker() {
		return localMarkerActive;
	}

	public static double getLocalMarkerX() {
		return localMarkerX;
	}

	public static double getLocalMarkerY() {
		return localMarkerY;
	}

	public static double getLocalMarkerZ() {
		return localMarkerZ;
	}

	public static String getLocalMarkerOwner() {
		return localMarkerOwner;
	}

	/**
	 * Elapsed time is cut down to whole seconds. For example, a TTL of 30 set 12.7 s ago gives 12
	 * elapsed, so 30 - 12 = 18 is returned. The result stays at 0 after expiry, and a TTL of 0 or
	 * an inactive marker also gives 0.
	 */
	public static int getLocalMarkerRemainingSeconds() {
		if (localMarkerActive && localMarkerTtlSeconds > 0) {
			long elapsedMs = System.currentTimeMillis() - localMarkerUpdatedAtMs;
			int elapsedSec = (int)(elapsedMs / 1000L);
			return Math.max(0, localMarkerTtlSeconds - elapsedSec);
		} else {
			return 0;
		}
	}

	public static boolean hasTeamMarker() {
		return teamMarkerActive;
	}

	public static String getTeamMarkerMatchId() {
		return teamMarkerMatchId;
	}

	public static Team getTeamMarkerTeam() {
		return teamMarkerTeam;
	}

	public static double getTeamMarkerX() {
		return teamMarkerX;
	}

	public static double getTeamMarkerY() {
		return teamMarkerY;
	}

	public static double getTeamMarkerZ() {
		return teamMarkerZ;
	}

	public static String getTeamMarkerOwner() {
		return teamMarkerOwner;
	}

	/**
	 * Uses the same whole-second countdown as the local marker, based on the time setTeamMarker
	 * last ran.
	 */
	public static int getTeamMarkerRemainingSeconds() {
		if (teamMarkerActive && teamMarkerTtlSeconds > 0) {
			long elapsedMs = System.currentTimeMillis() - teamMarkerUpdatedAtMs;
			int elapsedSec = (int)(elapsedMs / 1000L);
			return Math.max(0, teamMarkerTtlSeconds - elapsedSec);
		} else {
			return 0;
		}
	}

	/**
	 * Blanking tabMatchId makes isTabMatchActive return false.
	 */
	public static void clearTabData() {
		tabMatchId = "";
		tabTeamAName = "";
		tabTeamBName = "";
		tabPlayers = new ArrayList<>();
	}
}
