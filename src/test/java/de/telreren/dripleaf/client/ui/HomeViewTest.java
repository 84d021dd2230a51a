/*
 * Opens the main screen with thirteen online names, two of them not valid player names, and checks
 * the home list. It covers valid names only, sorted without regard to case, the count, wheel and
 * scrollbar scrolling, the empty message, the live filter and three ways to close.
 */
package de.telreren.dripleaf.client.ui;

import static de.telreren.dripleaf.Game.click;
import static de.telreren.dripleaf.Game.run;
import static de.telreren.dripleaf.Game.screen;
import static de.telreren.dripleaf.Game.shows;
import static de.telreren.dripleaf.Game.text;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.telreren.dripleaf.Game;
import de.telreren.dripleaf.client.config.ModConfig;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import net.minecraft.client.Minecraft;

class HomeViewTest {

    /**
     * The eleven valid names in case-insensitive order; the name with a space and the one with a
     * section sign are left out.
     */
    private static final List<String> SORTED =
            List.of("Alice", "bob", "Carl", "dave", "Eve", "frank", "Gina", "hal", "Ivy", "Sunny_Fox", "zed");

    @BeforeAll
    static void start() {
        Game.start("{\"backgroundScan\": false}",
                "zed", "Alice", "bad name", "bob", "Sunny_Fox", "x\u00a7y", "Carl", "dave", "Eve", "frank", "Gina", "hal", "Ivy");
    }

    @BeforeEach
    void open() {
        // Each test starts from a closed screen, so K always opens the main screen afresh.
        Minecraft.getInstance().setScreen(null);
        run("key K");
    }

    @Test
    void listsValidNamesSortedAndScrolls() {
        assertTrue(shows("Online Players (11)"));
        List<String> names = Game.texts().stream().filter(SORTED::contains).toList();
        // Only the first eight rows are drawn before any scrolling.
        assertEquals(SORTED.subList(0, 8), names);
        assertTrue(Game.texts().contains("A"), "the initial stands in for an avatar that cannot load");
        long dots = Game.frame().stream().filter(c -> c.kind().equals("fill") && c.color() == ClassicTheme.C_GREEN).count();
        assertEquals(16, dots, "one two-fill dot for each visible player");

        int y = text("Alice").y();
        run("scroll 300 200 -3");
        // Three wheel notches move the list up by 36 pixels.
        assertEquals(y - 36, text("Alice").y());
        // Dragging the scrollbar from its top down to the bottom shows the last name and scrolls
        // the first one out.
        run("drag 578 100 578 330");
        assertTrue(shows("zed"));
        assertFalse(shows("Alice"));
    }

    @Test
    void nobodyOnlineSaysSo() {
        Minecraft.getInstance().joinWorld(List.of());
        run("key ESCAPE", "key K");
        assertTrue(shows("No players online. Use the search to find a player."));
        // The full online list is put back for the other tests.
        Minecraft.getInstance().joinWorld(SORTED);
    }

    @Test
    void liveFilterNarrowsTheList() {
        ModConfig.get().liveFilter = true;
        run("click 300 65", "type al");
        // While the filter is active, the count reads matches over total.
        assertTrue(shows("Online Players (2 / 11)"));
        assertEquals(List.of("Alice", "hal"), Game.texts().stream().filter(SORTED::contains).toList());
        run("type zz");
        // Typing adds to the field, so the filter text is now alzz, which matches nobody.
        assertTrue(shows("No online players matching \u201calzz\u201d."));
        ModConfig.get().liveFilter = false;
    }

    @Test
    void closeButtonEscAndInventoryKeyClose() {
        click("\u00d7");
        assertEquals("none", screen());
        run("key K", "key ESCAPE");
        assertEquals("none", screen());
        run("key K", "key E");
        assertEquals("none", screen());
    }
}
