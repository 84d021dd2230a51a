/*
 * Starts with no saved config, so the scan choice is unmade and K opens the consent screen instead
 * of the main one. Before each test the screen and the choice are cleared again. Each button then
 * saves its answer to the config file and moves on to the main screen.
 */
package de.telreren.dripleaf.client.ui;

import static de.telreren.dripleaf.Game.click;
import static de.telreren.dripleaf.Game.run;
import static de.telreren.dripleaf.Game.screen;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.telreren.dripleaf.Game;
import de.telreren.dripleaf.client.config.ModConfig;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import net.minecraft.client.Minecraft;

class ConsentScreenTest {

    @BeforeAll
    static void start() {
        Game.start(null);
    }

    @BeforeEach
    void noChoiceYet() {
        Minecraft.getInstance().setScreen(null);
        ModConfig.get().backgroundScan = null;
        run("key K");
        assertEquals("ConsentScreen", screen());
    }

    @Test
    void enableSavesTheChoiceAndReturns() throws Exception {
        // Escape does not leave the consent screen; only one of its two buttons does.
        run("key ESCAPE");
        assertEquals("ConsentScreen", screen());
        click("Enable Auto-Scan");
        assertEquals("PlayerProfilesScreen", screen());
        assertTrue(Game.config("playerprofiles_config.json").contains("\"backgroundScan\": true"));
    }

    @Test
    void noThanksSavesTheChoiceAndReturns() throws Exception {
        click("No Thanks");
        assertEquals("PlayerProfilesScreen", screen());
        assertTrue(Game.config("playerprofiles_config.json").contains("\"backgroundScan\": false"));
    }
}
