/*
 * Builds the mod's configuration from JSON files kept in a warcontrol folder under the game's
 * config directory. loadOrCreate makes that folder and its modes, maps and scenarios subfolders,
 * and copies a bundled default into each expected file that does not exist yet. It then reads the
 * global, conquest, classes and magazine settings and every map and scenario file into one
 * WarConfigData, which it stores for getData. getData returns null until loadOrCreate has run.
 * Each save method writes one object over its file and leaves the stored data alone, so saved
 * changes reach getData only after the next loadOrCreate.
 */
package org.jaltavex.TotalWar.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import net.minecraftforge.fml.loading.FMLPaths;

import org.jaltavex.TotalWar.TotalWarMod;

public class WarConfigManager {
    /**
     * Shared by readJson and every save method; pretty printing writes the saved files indented
     * over several lines, so they are easy to edit by hand.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Null until loadOrCreate runs and replaced by each later call; the save methods never update
     * it.
     */
    private WarConfigData data;

    public WarConfigData loadOrCreate() {
        Path root = FMLPaths.CONFIGDIR.get().resolve("warcontrol");
        Path modesDir = root.resolve("modes");
        Path mapsDir = root.resolve("maps");
        Path scenariosDir = root.resolve("scenarios");

        // A failure here is only logged. The copies and reads below then find no files and fall
        // back to default objects or empty maps.
        try {
            Files.createDirectories(modesDir);
            Files.createDirectories(mapsDir);
            Files.createDirectories(scenariosDir);
        } catch (IOException e) {
            TotalWarMod.LOGGER.error("Failed to create config directories", e);
        }

        // Defaults are copied before any read so that a first run loads the bundled files instead
        // of the fallback objects. An existing file is never overwritten, so edits survive
        // restarts.
        copyDefaultIfMissing("warcontrol-defaults/global.json", root.resolve("global.json"));
        copyDefaultIfMissing("warcontrol-defaults/modes/conquest.json", modesDir.resolve("conquest.json"));
        copyDefaultIfMissing("warcontrol-defaults/classes.json", root.resolve("classes.json"));
        copyDefaultIfMissing("warcontrol-defaults/magazine.json", root.resolve("magazine.json"));
        copyDefaultIfMissing("warcontrol-defaults/maps/example_map.json", mapsDir.resolve("example_map.json"));
        copyDefaultIfMissing("warcontrol-defaults/scenarios/example_scenario.json", scenariosDir.resolve("example_scenario.json"));

        // Each single-file config falls back to a freshly constructed instance when its file is
        // missing, unreadable or empty.
        GlobalConfig global = readJson(root.resolve("global.json"), GlobalConfig.class, new GlobalConfig());
        ConquestConfig conquest = readJson(modesDir.resolve("conquest.json"), ConquestConfig.class, new ConquestConfig());
        ClassesConfig classes = readJson(root.resolve("classes.json"), ClassesConfig.class, new ClassesConfig());
        MagazineConfig magazine = readJson(root.resolve("magazine.json"), MagazineConfig.class, new MagazineConfig());

        // Maps are keyed by the id inside each file, not by the file name. A file that fails to
        // parse, or has a null or blank id, is skipped. If two files share an id, the one listed
        // later replaces the other, and the file system decides the listing order.
        Map<String, MapConfig> maps = new HashMap<>();
        try (var stream = Files.newDirectoryStream(mapsDir, "*.json")) {
            for (Path path : stream) {
                MapConfig map = readJson(path, MapConfig.class, null);
                if (map != null && map.id != null && !map.id.isBlank()) {
                    maps.put(map.id, map);
                }
            }
        } catch (IOException e) {
            TotalWarMod.LOGGER.error("Failed to load maps", e);
        }

        // Scenarios follow the same rules as maps: keyed by their inner id, with unparseable or
        // id-less files skipped.
        Map<String, ScenarioConfig> scenarios = new HashMap<>();
        try (var stream = Files.newDirectoryStream(scenariosDir, "*.json")) {
            for (Path path : stream) {
                ScenarioConfig scenario = readJson(path, ScenarioConfig.class, null);
                if (scenario != null && scenario.id != null && !scenario.id.isBlank()) {
                    scenarios.put(scenario.id, scenario);
                }
            }
        } catch (IOException e) {
            TotalWarMod.LOGGER.error("Failed to load scenarios", e);
        }

        this.data = new WarConfigData(global, conquest, classes, magazine, maps, scenarios);
        return this.data;
    }

    public WarConfigData getData() {
        return data;
    }

    /**
     * Writes the map to maps/<id>.json; for example, id "desert" goes to maps/desert.json,
     * replacing any existing file. A map that was loaded from a file with another name is saved
     * beside that file, so both files carry the same id on the next load. Returns false for a null
     * map, a null or blank id, or an I/O error.
     */
    public boolean saveMapConfig(MapConfig map) {
        if (map == null || map.id == null || map.id.isBlank()) {
            return false;
        }
        Path root = FMLPaths.CONFIGDIR.get().resolve("warcontrol");
        Path mapsDir = root.resolve("maps");
        try {
            Files.createDirectories(mapsDir);
            Path target = mapsDir.resolve(map.id + ".json");
            // With no options, the writer creates the file or truncates an existing one before
            // writing.
            try (var writer = Files.newBufferedWriter(target, StandardCharsets.UTF_8)) {
                GSON.toJson(map, writer);
            }
            return true;
        } catch (IOException e) {
            TotalWarMod.LOGGER.error("Failed to write map config {}", map.id, e);
            return false;
        }
    }

    /**
     * Follows the same steps as saveMapConfig for the fixed file global.json and creates the root
     * folder if needed. Returns false on null input or an I/O error.
     */
    public boolean saveGlobalConfig(GlobalConfig global) {
        if (global == null) {
            return false;
        }
        Path root = FMLPaths.CONFIGDIR.get().resolve("warcontrol");
        try {
            Files.createDirectories(root);
            Path target = root.resolve("global.json");
            try (var writer = Files.newBufferedWriter(target, StandardCharsets.UTF_8)) {
                GSON.toJson(global, writer);
            }
            return true;
        } catch (IOException e) {
            TotalWarMod.LOGGER.error("Failed to write global config {}", root.resolve("global.json"), e);
            return false;
        }
    }

    /**
     * Follows the same steps as saveGlobalConfig but writes classes.json.
     */
    public boolean saveClassesConfig(ClassesConfig classes) {
        if (classes == null) {
            return false;
        }
        Path root = FMLPaths.CONFIGDIR.get().resolve("warcontrol");
        try {
            Files.createDirectories(root);
            Path target = root.resolve("classes.json");
            try (var writer = Files.newBufferedWriter(target, StandardCharsets.UTF_8)) {
                GSON.toJson(classes, writer);
            }
            return true;
        } catch (IOException e) {
            TotalWarMod.LOGGER.error("Failed to write classes config {}", root.resolve("classes.json"), e);
            return false;
        }
    }

    /**
     * Follows the same steps as saveGlobalConfig but writes magazine.json.
     */
    public boolean saveMagazineConfig(MagazineConfig magazine) {
        if (magazine == null) {
            return false;
        }
        Path root = FMLPaths.CONFIGDIR.get().resolve("warcontrol");
        try {
            Files.createDirectories(root);
            Path target = root.resolve("magazine.json");
            try (var writer = Files.newBufferedWriter(target, StandardCharsets.UTF_8)) {
                GSON.toJson(magazine, writer);
            }
            return true;
        } catch (IOException e) {
            TotalWarMod.LOGGER.error("Failed to write magazine config {}", root.resolve("magazine.json"), e);
            return false;
        }
    }

    /**
     * Copies a classpath resource to target only when target does not exist. The class loader
     * resolves the resource path, so it has no leading slash. A missing resource only logs a
     * warning. Files.copy without options fails if the file appeared in the meantime; that error
     * lands in the catch and is logged.
     */
    private static void copyDefaultIfMissing(String resourcePath, Path target) {
        if (Files.exists(target)) {
            return;
        }
        try (var input = WarConfigManager.class.getClassLoader().getResourceAsStream(resourcePath)) {
            if (input == null) {
                TotalWarMod.LOGGER.warn("Missing default resource {}", resourcePath);
                return;
            }
            Files.copy(input, target);
        } catch (IOException e) {
            TotalWarMod.LOGGER.error("Failed to write default config {}", target, e);
        }
    }

    /**
     * Returns fallback when the file is missing, cannot be read, or is not valid JSON for type.
     * Map and scenario loading pass null as the fallback, so bad files drop out of those maps.
     */
    private static <T> T readJson(Path path, Class<T> type, T fallback) {
        if (!Files.exists(path)) {
            return fallback;
        }
        try (var reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
            // An empty file or a bare null literal parses to null, which also gets the fallback.
            T value = GSON.fromJson(reader, type);
            return value == null ? fallback : value;
        } catch (IOException | JsonSyntaxException e) {
            TotalWarMod.LOGGER.error("Failed to parse config {}", path, e);
            return fallback;
        }
    }

}
