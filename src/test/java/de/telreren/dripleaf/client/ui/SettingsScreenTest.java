/*
 * Walks through the settings screen and checks that each change is written to the config file and
 * takes effect. Switching the theme changes which panel fill colours are drawn, and the open key
 * can be rebound, with ESC cancelling a pending rebind. Two toggles are saved, and the new key
 * still works after a simulated restart.
 */
package de.telreren.dripleaf.client.ui;

import static de.telreren.dripleaf.Game.click;
import static de.telreren.dripleaf.Game.run;
import static de.telreren.dripleaf.Game.screen;
import static de.telreren.dripleaf.Game.shows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.platform.InputConstants;

import de.telreren.dripleaf.Game;
import de.telreren.dripleaf.client.PlayerProfilesClient;

import org.junit.jupiter.api.Test;

import net.minecraft.client.Minecraft;

class SettingsScreenTest {

    private static final String CONFIG = "playerprofiles_config.json";

    @Test
    void settingsAreSavedAndTakeEffect() throws Exception {
        Game.start("{\"backgroundScan\": false}");
        run("key K");
        click("Settings");
        assertEquals("SettingsScreen", screen());
        assertTrue(fills(ClassicTheme.PANEL_FILL));

        click("Modern");
        assertTrue(Game.config(CONFIG).contains("\"uiTheme\": \"MODERN\""));
        // Shown at once, through the glass panel's translucent body and rim.
        assertFalse(fills(ClassicTheme.PANEL_FILL));
        assertTrue(fills(0x1AFFFFFF) && fills(0x33FFFFFF));

        click("K");
        assertTrue(shows("[ Press a key... ]"));
        run("key ESCAPE");
        assertEquals("SettingsScreen", screen(), "ESC cancels the rebind");
        click("K");
        run("key J");
        assertTrue(shows("J"));

        // backgroundScan starts false from the config given to Game.start. Its saved value of true
        // therefore shows that one of these two clicks toggled it.
        run("click 480 212", "click 480 236");
        assertTrue(Game.config(CONFIG).contains("\"liveFilter\": true"));
        assertTrue(Game.config(CONFIG).contains("\"backgroundScan\": true"));

        click("Done");
        assertEquals("PlayerProfilesScreen", screen());
        click("Settings");
        run("key ESCAPE");
        assertEquals("PlayerProfilesScreen", screen());

        // After the rebind to J, K must no longer open anything, so the screen stays "none", while
        // J must still open the profiles screen.
        run("key ESCAPE", "key K");
        assertEquals("none", screen(), "K no longer opens it");
        run("key J");
        assertEquals("PlayerProfilesScreen", screen());

        // A restart registers the key at K again, then binds it from the saved options.
        PlayerProfilesClient.openGuiKey.setKey(InputConstants.Type.KEYSYM.getOrCreate(InputConstants.KEY_K));
        Minecraft.getInstance().options.load();
        run("key ESCAPE", "key J");
        assertEquals("PlayerProfilesScreen", screen(), "J still opens it after a restart");
    }

    /**
     * Returns true when any recorded fill in the current frame has exactly this ARGB colour. The
     * alpha bits must match too, so 0x1AFFFFFF and 0x33FFFFFF count as different colours.
     */
    private static boolean fills(int color) {
        return Game.frame().stream().anyMatch(c -> c.kind().equals("fill") && c.color() == color);
    }
}
