/*
 * Loads and saves the config file directly, without starting the game. A missing, empty or
 * unparseable file falls back to defaults. A saved value survives a save and a reload, while a
 * scan choice absent from the file stays null.
 */
package de.telreren.dripleaf.client.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import net.fabricmc.loader.api.FabricLoader;

class ModConfigTest {

    private static final Path FILE = FabricLoader.getInstance().getConfigDir().resolve("playerprofiles_config.json");

    @Test
    void missingEmptyOrBrokenFileGivesDefaults() throws Exception {
        for (String content : new String[] {null, "", "{not json"}) {
            // A file with non-default values is loaded first, so the defaults seen afterwards
            // cannot be left over from an earlier load.
            Files.writeString(FILE, "{\"liveFilter\": true, \"backgroundScan\": true}");
            ModConfig.load();
            assertTrue(ModConfig.get().liveFilter);
            if (content == null) Files.delete(FILE);
            else Files.writeString(FILE, content);
            ModConfig.load();
            assertFalse(ModConfig.get().liveFilter, "content: " + content);
            // Null, not false, is what marks the scan choice as not yet made.
            assertNull(ModConfig.get().backgroundScan);
            assertEquals(ModConfig.UITheme.CLASSIC, ModConfig.get().uiTheme);
        }
    }

    @Test
    void savedChoiceLoadsBackAndAMissingOneStaysUnmade() throws Exception {
        Files.writeString(FILE, "{\"uiTheme\": \"MODERN\"}");
        ModConfig.load();
        assertNull(ModConfig.get().backgroundScan);
        ModConfig.get().backgroundScan = false;
        ModConfig.save();
        ModConfig.load();
        assertEquals(Boolean.FALSE, ModConfig.get().backgroundScan);
        assertEquals(ModConfig.UITheme.MODERN, ModConfig.get().uiTheme);
    }
}
