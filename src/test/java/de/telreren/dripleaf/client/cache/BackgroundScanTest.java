/*
 * Starts with the scan on and two players online, and waits until the scan has cached both
 * profiles. It then opens one from the home list and checks that the profile shows at once and
 * that each name was requested just once, by the scan.
 */
package de.telreren.dripleaf.client.cache;

import static de.telreren.dripleaf.Game.printed;
import static de.telreren.dripleaf.Game.run;
import static de.telreren.dripleaf.Game.shows;
import static de.telreren.dripleaf.Game.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.telreren.dripleaf.Game;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class BackgroundScanTest {

    @BeforeAll
    static void start() {
        Game.start("{\"backgroundScan\": true}", "Sunny_Fox", "QuietMiner");
    }

    @Test
    void scanFillsTheCacheSoOpeningSendsNoRequest() {
        waitFor(() -> PlayerProfileCache.getOnlineProfiles(List.of("Sunny_Fox", "QuietMiner")).size() == 2);
        run("key K");
        Game.click("QuietMiner");
        // Opened from the cache at once, with no request of its own.
        assertTrue(shows("No capes found."));
        // One request each, both made by the scan; a click that fetched again would raise
        // QuietMiner's count to two.
        assertEquals(1, printed("GET /api/players/QuietMiner "));
        assertEquals(1, printed("GET /api/players/Sunny_Fox "));
    }
}
