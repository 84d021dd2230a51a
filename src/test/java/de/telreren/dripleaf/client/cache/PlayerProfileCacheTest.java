/*
 * Exercises the profile cache against the local API. A miss starts a background request for the
 * name, while the same name in another case starts none. A name whose request failed can be
 * requested again, and the cache keeps no more than 250 profiles.
 */
package de.telreren.dripleaf.client.cache;

import static de.telreren.dripleaf.Game.printed;
import static de.telreren.dripleaf.Game.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import de.telreren.dripleaf.Game;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class PlayerProfileCacheTest {

    @BeforeAll
    static void start() {
        Game.start("{\"backgroundScan\": false}");
    }

    @Test
    void aNameInFlightIsRequestedOnceAndAgainAfterAFailure() {
        // The first miss returns null and starts the request. The lower-case miss, made while that
        // request is in flight, must not start another, as the last assertion checks.
        assertNull(PlayerProfileCache.getCached("Ghost"));
        assertNull(PlayerProfileCache.getCached("ghost"));
        waitFor(() -> printed("GET /api/players/Ghost 404") == 1);
        // Once the failure has arrived, the name may be requested again.
        waitFor(() -> PlayerProfileCache.getCached("Ghost") == null && printed("GET /api/players/Ghost 404") >= 2);
        assertEquals(0, printed("GET /api/players/ghost"));
    }

    @Test
    void holdsAtMost250Profiles() throws Exception {
        List<String> names = new ArrayList<>();
        // 251 player files, one more than the limit, each holding only a uuid and a name.
        for (int i = 0; i < 251; i++) {
            names.add("p" + i);
            Files.writeString(Game.DATA.resolve("players/p" + i + ".json"), "{\"uuid\": \"" + i + "\", \"name\": \"p" + i + "\"}");
        }
        for (int i = 0; i < names.size(); i++) {
            PlayerProfileCache.fetchAndCache(names.get(i), p -> { }, e -> { });
            // 25 at a time: the stand-in answers one request after another, and the client gives up after 8 s.
            int sent = i + 1;
            if (sent % 25 == 0) waitFor(() -> printed("GET /api/players/p") == sent);
        }
        // All 251 answers arrive but only 250 profiles are held, so one was dropped to keep the
        // limit.
        waitFor(() -> printed("GET /api/players/p") == 251 && PlayerProfileCache.getOnlineProfiles(names).size() == 250);
    }
}
