/*
 * Drives the profile search through scripted keys and clicks and checks each answer in turn. The
 * cases are an empty query, an invalid name, backspace editing, a name that is not found, and a
 * found name whose UUID is then shown. Searching by that UUID leads back to the name with exactly
 * one API request, and ESC leaves the input so typed text no longer lands in it.
 */
package de.telreren.dripleaf.client.ui;

import static de.telreren.dripleaf.Game.run;
import static de.telreren.dripleaf.Game.shows;
import static de.telreren.dripleaf.Game.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.telreren.dripleaf.Game;

import org.junit.jupiter.api.Test;

class SearchTest {

    @Test
    void searchOpensTheProfileOrShowsWhyNot() {
        Game.start("{\"backgroundScan\": false}");
        run("key K", "click 300 65", "key ENTER");
        assertTrue(shows("Please enter a player name or UUID."));
        run("type bad name", "key ENTER");
        assertTrue(shows("Invalid player name or UUID."));
        // Seven backspaces trim the eight characters of "bad name" down to "b". The check accepts
        // that text either as "b" or as "b|".
        for (int i = 0; i < 7; i++) run("key BACKSPACE");
        assertTrue(Game.texts().stream().anyMatch(t -> t.equals("b") || t.equals("b|")), "backspace deletes");
        run("key BACKSPACE", "type Nobody", "key ENTER");
        waitFor(() -> shows("Player not found."));

        // Six backspaces remove "Nobody", which was typed after the last "b" was erased, so
        // Sunny_Fox goes into an empty field.
        for (int i = 0; i < 6; i++) run("key BACKSPACE");
        run("type Sunny_Fox", "key ENTER");
        waitFor(() -> shows(Game.FOX_UUID));

        run("click 220 40", "click 300 65", "type " + Game.FOX_UUID, "click 564 68");
        waitFor(() -> shows("Sunny_Fox  \u2192"));
        // The request path carries the UUID without its hyphens, so the hyphenated constant is
        // stripped to match the printed log line.
        assertEquals(1, Game.printed("GET /api/players/" + Game.FOX_UUID.replace("-", "") + " 200"));

        run("click 220 40", "click 300 65", "key ESCAPE", "type x");
        assertEquals("PlayerProfilesScreen", Game.screen());
        assertFalse(Game.texts().stream().anyMatch(t -> t.startsWith("x")), "ESC leaves the bar");
    }
}
