/*
 * Starts the mod once for the class with the scan choice already saved, so K leads straight to the
 * main screen. It then checks that K is ignored while another screen is open, and that the datagen
 * entry point logs one created pack.
 */
package de.telreren.dripleaf;

import static de.telreren.dripleaf.Game.run;
import static de.telreren.dripleaf.Game.screen;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.mojang.blaze3d.platform.InputConstants;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.main.Main;

class ModLoadTest {

    @BeforeAll
    static void start() {
        Game.start("{\"backgroundScan\": false}");
    }

    @Test
    void kOpensTheScreenOnlyWhenNoneIsOpen() {
        run("key K");
        assertEquals("PlayerProfilesScreen", screen());
        Game.click("Settings");
        // A K press that reaches the key mapping while a screen is open is ignored by the tick.
        KeyMapping.click(InputConstants.byName("K"));
        // Only the tick acts on the pending key press, so this is the step that would swap the
        // screen if the open-screen check were skipped.
        Main.tick();
        assertEquals("SettingsScreen", screen());
    }

    @Test
    void datagenCreatesThePack() throws Exception {
        Main.main(new String[] {"--datagen"});
        assertEquals(1, Game.printed("packs created: 1"));
    }
}
