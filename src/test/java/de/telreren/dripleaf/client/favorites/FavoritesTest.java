/*
 * Drives favourites through the screen and through the manager: starring profiles, the sidebar
 * list with its online dots, dragging to reorder and saving that order. It also checks
 * case-insensitive names and move calls with out-of-range indices. The stored names come back in
 * lower case.
 */
package de.telreren.dripleaf.client.favorites;

import static de.telreren.dripleaf.Game.FOX_UUID;
import static de.telreren.dripleaf.Game.click;
import static de.telreren.dripleaf.Game.run;
import static de.telreren.dripleaf.Game.shows;
import static de.telreren.dripleaf.Game.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.telreren.dripleaf.Game;
import de.telreren.dripleaf.client.ui.ClassicTheme;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class FavoritesTest {

    @BeforeAll
    static void start() {
        Game.start("{\"backgroundScan\": false}", "Sunny_Fox");
    }

    @Test
    void starSidebarAndReorder() throws Exception {
        run("key K");
        click("Sunny_Fox");
        waitFor(() -> shows(FOX_UUID));
        // The star button at the top right of the profile view; the filled star text shows that
        // the profile is now a favourite.
        run("click 565 40");
        assertTrue(shows("\u2605"));
        // Click the search field, type a name and press Enter to open that profile. QuietMiner has
        // no capes, so the cape message marks its view as loaded.
        run("click 300 65", "type QuietMiner", "key ENTER");
        waitFor(() -> shows("No capes found."));
        run("click 565 40");
        // The favourites keep the order in which they were starred, stored in lower case.
        assertEquals(List.of("sunny_fox", "quietminer"), FavoritesManager.getAsList());

        // Only the favourite in the tab list, where its name has capitals, gets the online dot.
        assertEquals(2, Game.frame().stream()
                .filter(c -> c.kind().equals("fill") && c.color() == ClassicTheme.C_GREEN && c.x() < 178).count());
        click("sunny_fox");
        waitFor(() -> shows(FOX_UUID));

        // Dragging the first sidebar entry below the second swaps them, and the new order is
        // already in the favourites file when it is read right after.
        run("drag 100 70 100 100");
        assertEquals(List.of("quietminer", "sunny_fox"), FavoritesManager.getAsList());
        String saved = Game.config("playerprofiles_favorites.json");
        assertTrue(saved.indexOf("quietminer") < saved.indexOf("sunny_fox"), saved);
    }

    @Test
    void namesIgnoreCaseAndMovesOutOfRangeAreIgnored() {
        List<String> before = FavoritesManager.getAsList();
        FavoritesManager.toggle("Alpha");
        FavoritesManager.add("Beta");
        assertTrue(FavoritesManager.isFavorite("ALPHA"));
        int alpha = FavoritesManager.getAsList().indexOf("alpha");
        // Two places past alpha is past the end, since beta is the last entry, so this move is
        // ignored, as is the move from -1.
        FavoritesManager.move(alpha, alpha + 2);
        FavoritesManager.move(-1, 0);
        assertEquals(List.of("alpha", "beta"), FavoritesManager.getAsList().subList(alpha, alpha + 2));
        FavoritesManager.move(alpha, alpha + 1);
        assertEquals(List.of("beta", "alpha"), FavoritesManager.getAsList().subList(alpha, alpha + 2));
        // Toggling in capitals removes the lower-case entry, and removing beta leaves the list as
        // it was before the test.
        FavoritesManager.toggle("ALPHA");
        FavoritesManager.remove("beta");
        assertEquals(before, FavoritesManager.getAsList());
    }
}
