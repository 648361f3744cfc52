/*
 * Holds int color arrays under string keys in one static concurrent map shared by every caller.
 * put ignores null or blank keys and null arrays, and invalidateByMapId drops every entry for a
 * map id.
 */
package org.jaltavex.TotalWar.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class PlotMapCache {
    /**
     * Arrays are stored as given, so a caller that changes an array after put also changes the
     * cached entry.
     */
    private static final Map<String, int[]> CACHE = new ConcurrentHashMap<>();

    private PlotMapCache() {
    }

    public static int[] get(String key) {
        return CACHE.get(key);
    }

    public static void put(String key, int[] colors) {
        if (key == null || key.isBlank() || colors == null) {
            return;
        }
        CACHE.put(key, colors);
    }

    public static void invalidate(String key) {
        if (key == null || key.isBlank()) {
            return;
        }
        CACHE.remove(key);
    }

    public static void invalidateByMapId(String mapId) {
        if (mapId == null || mapId.isBlank()) {
            return;
        }
        // Removes the bare mapId key that buildKey makes and any key of the form "mapId:...".
        String prefix = mapId + ":";
        CACHE.keySet().removeIf(key -> key.equals(mapId) || key.startsWith(prefix));
    }

    public static String buildKey(String mapId) {
        // A null id gives the blank key, which put and invalidate both ignore.
        return mapId == null ? "" : mapId;
    }
}
