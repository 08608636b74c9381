package ixvifen.betterWereWolf.lang;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import ixvifen.betterWereWolf.BetterWereWolf;

import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Holds one language's messages at a time, keyed by the top-level YAML keys, and looks up Lang
 * entries by their enum name.
 */
public class TranslationManager {
    private final BetterWereWolf plugin;
    private Language currentLanguage = Language.EN;
    private final Map<String, String> messages = new HashMap<>();

    public TranslationManager(BetterWereWolf plugin) {
        this.plugin = plugin;
        // EN is the default language loaded at startup
        load(Language.EN);
    }

    public void load(Language language) {
        this.currentLanguage = language;
        // Clearing before the lookup means a missing resource leaves the map empty until the EN
        // fallback refills it.
        messages.clear();

        String resourcePath = "lang/" + language.getFileName();
        InputStream stream = plugin.getResource(resourcePath);

        if (stream == null) {
            plugin.getLogger().warning("[Lang] Resource not found: " + resourcePath + " — falling back to EN");
            // The guard stops recursion when EN itself is missing; then every lookup returns the
            // red missing marker.
            if (language != Language.EN) {
                load(Language.EN);
            }
            return;
        }

        YamlConfiguration config = YamlConfiguration.loadConfiguration(
                new InputStreamReader(stream, StandardCharsets.UTF_8)
        );

        // Only top-level keys are read, so nested sections become entries whose value is the
        // default marker rather than text.
        for (String key : config.getKeys(false)) {
            messages.put(key, config.getString(key, "§c[MISSING: " + key + "]"));
        }

        plugin.getLogger().info("[Lang] Loaded " + messages.size() + " messages (" + language.getDisplayName() + ")");
    }

    /**
     * Returns the translated message for the given key.
     * @param key The Lang enum entry
     * @return The translated string, or a red warning if the key is missing
     */
    public String t(Lang key) {
        return messages.getOrDefault(key.name(), "§c[MISSING: " + key.name() + "]");
    }

    /**
     * Returns the translated message with placeholders replaced.
     * @param key The Lang enum entry
     * @param placeholders Pairs of (placeholder, value)
     */
    public String t(Lang key, String... placeholders) {
        String msg = t(key);
        // Placeholders are read as pairs; an odd trailing name without a value is ignored. For
        // example ("name", "Bob") turns "{name}" into "Bob".
        for (int i = 0; i + 1 < placeholders.length; i += 2) {
            msg = msg.replace("{" + placeholders[i] + "}", placeholders[i + 1]);
        }
        return msg;
    }

    public Language getCurrentLanguage() {
        return currentLanguage;
    }
}
