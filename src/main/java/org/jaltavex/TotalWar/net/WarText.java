/*
 * Builds player-facing text: a class description chosen by fallback, and translation keys for
 * match states. A description tries the class's own text first, then a built-in preset looked up
 * by id, then a summary assembled from the team limit and perks.
 */
package org.jaltavex.TotalWar.net;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.jaltavex.TotalWar.config.ClassDefinition;
import org.jaltavex.TotalWar.match.MatchState;

public final class WarText {
    private WarText() {
    }

    /**
     * Returns the first usable option in this order: configured description, preset for the id,
     * generated summary, generic placeholder; a null definition gets the placeholder. Example: id
     * "Recon" with no description returns the recon preset even when perks are set.
     */
    public static String formatClassDescription(ClassDefinition definition) {
        if (definition == null) {
            return "Описание класса";
        }
        if (definition.description != null && !definition.description.isBlank()) {
            return definition.description;
        }
        String preset = presetDescription(definition.id);
        if (preset != null) {
            return preset;
        }
        List<String> parts = new ArrayList<>();
        // A negative limit adds no line, while zero still prints; limit 2 with perks {speed=1.5}
        // gives "Лимит: 2 на команду. Перк: speed x1.50".
        if (definition.limitPerTeam >= 0) {
            parts.add("Лимит: " + definition.limitPerTeam + " на команду");
        }
        if (definition.perks != null && !definition.perks.isEmpty()) {
            parts.add("Перк: " + formatPerks(definition.perks));
        }
        if (parts.isEmpty()) {
            return "Описание класса";
        }
        return String.join(". ", parts);
    }

    private static String presetDescription(String id) {
        if (id == null) {
            return null;
        }
        // Matching ignores case using the root locale, so "AT" hits the "at" case; unknown ids
        // return null and the caller falls through to the generated summary.
        switch (id.toLowerCase(Locale.ROOT)) {
            case "assault":
                return "Штурмовик: ближний бой, высокая скорость, упор на захват точек.";
            case "rifleman":
                return "Стрелок: универсальный класс, надежная винтовка, подходит для любой роли.";
            case "gunner":
                return "Пулеметчик: высокая скорострельность, подавление, медленнее.";
            case "recon":
                return "Разведчик: дальний бой, скорость, метки и контроль.";
            case "engineer":
                return "Инженер: ремонт, укрепления, техника и постройки.";
            case "at":
                return "ПТ: борьба с техникой, мощные противотанковые средства.";
            default:
                return null;
        }
    }

    /**
     * Returns a translation key, not display text; null and the default branch both give the
     * unknown key.
     */
    public static String formatMatchState(MatchState state) {
        if (state == null) {
            return "match_state.totalwar.unknown";
        }
        switch (state) {
            case WAITING:
                return "match_state.totalwar.waiting";
            case COUNTDOWN:
                return "match_state.totalwar.countdown";
            case RUNNING:
                return "match_state.totalwar.running";
            case ENDING:
                return "match_state.totalwar.ending";
            case RESETTING:
                return "match_state.totalwar.resetting";
            case CLOSED:
                return "match_state.totalwar.closed";
            default:
                return "match_state.totalwar.unknown";
        }
    }

    /**
     * Lists non-null entries as "key xvalue" joined by commas, in the map's iteration order; an
     * empty result, including when every value is null, gives a fixed placeholder word.
     */
    private static String formatPerks(Map<String, Double> perks) {
        List<String> entries = new ArrayList<>();
        for (Map.Entry<String, Double> entry : perks.entrySet()) {
            String key = entry.getKey();
            Double value = entry.getValue();
            if (value == null) {
                continue;
            }
            entries.add(key + " x" + trimDecimal(value));
        }
        if (entries.isEmpty()) {
            return "нет";
        }
        return String.join(", ", entries);
    }

    /**
     * Whole numbers print without decimals (2.0 becomes "2"), others with two decimals in the root
     * locale (0.333 becomes "0.33").
     */
    private static String trimDecimal(double value) {
        if (value == Math.rint(value)) {
            return String.valueOf((int) value);
        }
        return String.format(Locale.ROOT, "%.2f", value);
    }
}
