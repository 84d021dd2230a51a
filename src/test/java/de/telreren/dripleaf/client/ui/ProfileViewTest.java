/*
 * Opens profiles through the search field and checks the profile view: name, cape and skin history
 * with formatted dates, texture previews, copying the UUID, opening the player's page, scrolling
 * and going back home. A second test holds one skin download on a separate local server until
 * another profile is open. It then checks that the late texture does not replace the newer
 * profile's preview.
 */
package de.telreren.dripleaf.client.ui;

import static de.telreren.dripleaf.Game.FOX_UUID;
import static de.telreren.dripleaf.Game.run;
import static de.telreren.dripleaf.Game.shows;
import static de.telreren.dripleaf.Game.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import de.telreren.dripleaf.Game;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor.Call;

class ProfileViewTest {

    @BeforeAll
    static void start() {
        Game.start("{\"backgroundScan\": false}");
    }

    @Test
    void showsTheWholeProfile() {
        // Clicking the search field, typing a name and pressing Enter opens that profile, and the
        // UUID shows once it has loaded.
        run("key K", "click 300 65", "type Sunny_Fox", "key ENTER");
        waitFor(() -> shows(FOX_UUID));

        List<String> texts = Game.texts();
        // Newest name first, the first-recorded stamp named as such, an undated one last.
        int newest = texts.indexOf("  Sunny_Fox  \u2192  14.08.2025 - 18:22");
        assertTrue(newest >= 0, texts.toString());
        assertEquals("  FoxInTheSun  \u2192  First recorded", texts.get(newest + 1));
        assertEquals("  Foxy  \u2192  -", texts.get(newest + 2));
        // Capes: the name stands in for a missing display name; dates keep the day only.
        assertTrue(texts.containsAll(List.of("Capes (2)", "migrator", "01.01.2025", "Vanilla", "02.06.2025")), texts.toString());
        assertTrue(texts.containsAll(List.of("Skin History (2)", "Current", "14.08.2025 - 18:22", "slim")), texts.toString());
        // The skin preview (48 px head) and both capes (the 22x36 front of the sheet) are drawn.
        waitFor(() -> blits().stream().filter(c -> c.w() == 22 && c.h() == 36).count() == 2
                && blits().stream().anyMatch(c -> c.w() == 48 && c.h() == 48));

        // Clicking the UUID row copies it to the clipboard and shows a confirmation.
        run("click 300 91");
        assertEquals(FOX_UUID, Minecraft.getInstance().keyboardHandler.getClipboard());
        assertTrue(shows("Copied!"));
        // The top-right button opens the player's page, which the client prints as an opened link.
        run("click 548 40");
        assertEquals(1, Game.printed("open https://dripleaf.net/player/" + FOX_UUID));

        // Five notches down bring the older skin entry into view.
        run("scroll 300 200 -5");
        assertTrue(shows("01.01.2025 - 00:00"), "the older skin scrolls into view");
        // The top-left button goes back to the home view with its header text.
        run("click 220 40");
        assertTrue(shows("dripleaf.net\u30FBPlayer Database"));
    }

    @Test
    void aSkinThatArrivesLateIsNotShownOnTheNextProfile() throws Exception {
        // Slowpoke's skin comes from a server that holds it back until Sunny_Fox's profile is open.
        CountDownLatch release = new CountDownLatch(1);
        // A server of its own on a free loopback port. Its handler blocks on the latch, so
        // Slowpoke's skin cannot arrive until the test releases it.
        HttpServer skins = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        skins.createContext("/", ex -> {
            try {
                release.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            byte[] png = Files.readAllBytes(Game.DATA.resolve("textures/old.png"));
            ex.sendResponseHeaders(200, png.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(png);
            }
        });
        skins.start();
        String lateSkin = "http://127.0.0.1:" + skins.getAddress().getPort() + "/slowpoke.png";
        Files.writeString(Game.DATA.resolve("players/slowpoke.json"), """
                {"uuid": "0c4f3a9e-6d21-4b8f-a7e5-91d3c2b64f08", "name": "Slowpoke", "nameHistory": [],
                 "capeHistory": {"totalCapes": 0, "capes": []},
                 "skins": [{"detected_at": "2025-01-01T00:00:00.000Z", "texture_url": "%s", "model": "classic"}]}
                """.formatted(lateSkin));

        run("key K", "click 300 65", "type Slowpoke", "key ENTER");
        // Slowpoke's profile is open while its skin download is still held.
        waitFor(() -> shows("0c4f3a9e-6d21-4b8f-a7e5-91d3c2b64f08"));
        run("click 300 65", "type Sunny_Fox", "key ENTER");
        waitFor(() -> shows(FOX_UUID) && previewHead() != null);
        // The texture drawn for Sunny_Fox's preview head, recorded before the held skin is
        // released.
        String foxSkin = previewHead();
        release.countDown();
        // Waits until the released skin has reached the texture loader.
        waitFor(() -> RemoteTextureLoader.getOrLoad(lateSkin, null) != null);
        // A few more frames give a late swap time to show before the comparison.
        run("wait 100");
        assertEquals(foxSkin, previewHead());
        skins.stop(0);
    }

    /** The texture of the skin preview's 48 px head. */
    private static String previewHead() {
        // The first 48 by 48 blit of the frame is taken as the preview head, and its label names
        // the texture.
        return blits().stream().filter(c -> c.w() == 48 && c.h() == 48).map(Call::label).findFirst().orElse(null);
    }

    private static List<Call> blits() {
        return Game.frame().stream().filter(c -> c.kind().equals("blit")).toList();
    }
}
