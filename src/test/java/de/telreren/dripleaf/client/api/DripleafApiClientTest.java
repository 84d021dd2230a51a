/*
 * Calls the profile fetch directly against the local profile API and checks the text that reaches
 * the callbacks: the profile name on success, and the message for a missing player, an invalid
 * name, a server error and an unreachable server. The steps run in order, and each later step
 * relies on the server state the earlier ones left.
 */
package de.telreren.dripleaf.client.api;

import static de.telreren.dripleaf.Game.printed;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.telreren.dripleaf.Game;

import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Test;

class DripleafApiClientTest {

    @Test
    void answersForEachKindOfReply() throws Exception {
        Game.start("{\"backgroundScan\": false}");
        // The extra characters after the name are dropped before the request, as the logged path
        // holds only Sunny_Fox.
        assertEquals("Sunny_Fox", fetch("Sunny_Fox !?"));
        assertEquals(1, printed("GET /api/players/Sunny_Fox 200"));
        assertEquals("Player not found.", fetch("Ghost"));
        assertEquals("Invalid player name.", fetch("\u00a7!?"));
        Files.writeString(Game.DATA.resolve("players/broken.json"), "{");
        assertEquals("API error: HTTP 500", fetch("Ghost"));
        // With the server stopped there is nothing listening, so the fetch fails before any HTTP
        // status.
        Game.server.stop(0);
        assertTrue(fetch("Sunny_Fox").startsWith("Network error: "));
    }

    /** The profile's name, or the error message. */
    private static String fetch(String name) {
        AtomicReference<String> answer = new AtomicReference<>();
        DripleafApiClient.fetchProfile(name, false, p -> answer.set(p.name), answer::set);
        Game.waitFor(() -> answer.get() != null);
        return answer.get();
    }
}
