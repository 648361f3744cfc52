/*
 * Bundles the global, conquest, class and magazine sections with the map and scenario tables, and
 * finds entries by their own id field. The fields are final, but the objects they point to stay
 * mutable.
 */
package org.jaltavex.TotalWar.config;

import java.util.HashMap;
import java.util.Map;

public class WarConfigData {
    public final GlobalConfig global;
    public final ConquestConfig conquest;
    public final ClassesConfig classes;
    public final MagazineConfig magazine;
    public final Map<String, MapConfig> maps;
    public final Map<String, ScenarioConfig> scenarios;

    public WarConfigData(
            GlobalConfig global,
            ConquestConfig conquest,
            ClassesConfig classes,
            MagazineConfig magazine,
            Map<String, MapConfig> maps,
            Map<String, ScenarioConfig> scenarios
    ) {
        this.global = global;
        this.conquest = conquest;
        this.classes = classes;
        this.magazine = magazine;
        // Maps and scenarios are copied into fresh HashMaps, so later changes to the caller's maps
        // don't show here; both must be non-null, as the copy constructor throws on null. The
        // section objects are shared, not copied.
        this.maps = new HashMap<>(maps);
        this.scenarios = new HashMap<>(scenarios);
    }

    /**
     * Matches each definition's id in list order, ignoring case; the first hit wins, and a null
     * id, section or list gives null. Example: "Sniper" finds a class whose id is "sniper".
     */
    public ClassDefinition findClassById(String id) {
        if (id == null) {
            return null;
        }
        if (classes == null || classes.classes == null) {
            return null;
        }
        for (ClassDefinition definition : classes.classes) {
            if (definition == null) {
                continue;
            }
            if (id.equalsIgnoreCase(definition.id)) {
                return definition;
            }
        }
        return null;
    }

    /**
     * Matches the MapConfig's own id field rather than the map key, ignoring case; because HashMap
     * order is not fixed, which of two ids differing only by case gets returned is not fixed
     * either.
     */
    public MapConfig findMapById(String id) {
        if (id == null) {
            return null;
        }
        for (MapConfig map : maps.values()) {
            if (map == null) {
                continue;
            }
            if (id.equalsIgnoreCase(map.id)) {
                return map;
            }
        }
        return null;
    }

    /**
     * Same rule for scenarios: the id field decides, case is ignored, null entries are skipped,
     * and null comes back when nothing matches.
     */
    public ScenarioConfig findScenarioById(String id) {
        if (id == null) {
            return null;
        }
        for (ScenarioConfig scenario : scenarios.values()) {
            if (scenario == null) {
                continue;
            }
            if (id.equalsIgnoreCase(scenario.id)) {
                return scenario;
            }
        }
        return null;
    }
}
