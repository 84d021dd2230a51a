/*
 * Holds the mod settings as a single instance that get loads lazily from a JSON file in the Fabric
 * config directory using Gson. A missing, empty or unreadable file falls back to defaults, and
 * read errors are logged. Callers change the public fields directly and call save to write the
 * current instance back.
 */
package de.telreren.dripleaf.client.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ModConfig {
    private static final Logger LOGGER = LoggerFactory.getLogger("PlayerProfiles/Config");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Path FILE = FabricLoader.getInstance().getConfigDir().resolve("playerprofiles_config.json");

    public enum UITheme {
        MODERN, CLASSIC
    }

    private static ModConfig INSTANCE = null;

    public UITheme uiTheme = UITheme.CLASSIC;
    public boolean liveFilter = false;
    /**
     * Null means the user never set this option, and PlayerProfileCache treats null as off.
     */
    public Boolean backgroundScan = null;

    private ModConfig() {
    }

    public static ModConfig get() {
        if (INSTANCE == null)
            load();
        return INSTANCE;
    }

    public static void load() {
        if (Files.exists(FILE)) {
            try (Reader r = new InputStreamReader(Files.newInputStream(FILE), StandardCharsets.UTF_8)) {
                // Gson returns null for an empty file, hence the fallback on the next line; fields
                // absent from the JSON keep their initializer defaults.
                INSTANCE = GSON.fromJson(r, ModConfig.class);
                if (INSTANCE == null)
                    INSTANCE = new ModConfig();
            } catch (Exception e) {
                LOGGER.error("Failed to load PlayerProfiles config", e);
                INSTANCE = new ModConfig();
            }
        } else {
            INSTANCE = new ModConfig();
        }
    }

    public static void save() {
        try {
            // Write errors are only logged, and the in-memory settings remain as they were.
            Files.writeString(FILE, GSON.toJson(INSTANCE), StandardCharsets.UTF_8);
        } catch (Exception e) {
            LOGGER.error("Failed to save PlayerProfiles config", e);
        }
    }
}
