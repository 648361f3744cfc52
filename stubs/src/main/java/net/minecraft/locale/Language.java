// Stand-in for Minecraft 1.20.1's Language: translation lookup from en_us.json files on the classpath.
package net.minecraft.locale;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Loads assets/<namespace>/lang/en_us.json for "minecraft" and every modId named in a
 * META-INF/mods.toml on the classpath. A key without a translation gives the key itself.
 */
public class Language {
    private static final Pattern MOD_ID = Pattern.compile("^\\s*modId\\s*=\\s*\"([^\"]+)\"", Pattern.MULTILINE);
    private static volatile Language instance;

    private final Map<String, String> translations;

    private Language(Map<String, String> translations) {
        this.translations = translations;
    }

    public static Language getInstance() {
        Language current = instance;
        if (current == null) {
            synchronized (Language.class) {
                if (instance == null) {
                    instance = load(Language.class.getClassLoader());
                }
                current = instance;
            }
        }
        return current;
    }

    public String getOrDefault(String key) {
        return translations.getOrDefault(key, key);
    }

    private static Language load(ClassLoader loader) {
        Set<String> namespaces = new LinkedHashSet<>();
        namespaces.add("minecraft");
        try {
            for (URL url : Collections.list(loader.getResources("META-INF/mods.toml"))) {
                Matcher m = MOD_ID.matcher(readAll(url));
                while (m.find()) {
                    namespaces.add(m.group(1));
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read mods.toml", e);
        }
        Map<String, String> translations = new HashMap<>();
        for (String namespace : namespaces) {
            try {
                // Only en_us files are read, once, on first use; the game replaces this instance
                // with the chosen language's translations.
                for (URL url : Collections.list(loader.getResources("assets/" + namespace + "/lang/en_us.json"))) {
                    try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                        JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                        for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
                            // Values are kept as written, where the game rewrites %d and %f
                            // placeholders to %s.
                            translations.put(entry.getKey(), entry.getValue().getAsString());
                        }
                    }
                }
            } catch (IOException e) {
                // A read failure throws here; the game's default loader logs it and goes on.
                throw new IllegalStateException("Cannot read the lang file of " + namespace, e);
            }
        }
        return new Language(translations);
    }

    private static String readAll(URL url) throws IOException {
        try (InputStream in = url.openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
