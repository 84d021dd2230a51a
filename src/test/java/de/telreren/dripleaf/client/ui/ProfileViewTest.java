package de.telreren.dripleaf.client.ui;

import static de.telreren.dripleaf.Game.FOX_UUID;
import static de.telreren.dripleaf.Game.run;
import static de.telreren.dripleaf.Game.shows;
import static de.telreren.dripleaf.Game.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.telreren.dripleaf.Game;

import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor.Call;

class ProfileViewTest {

    @Test
    void showsTheWholeProfile() {
        Game.start("{\"backgroundScan\": false}");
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

        run("click 300 91");
        assertEquals(FOX_UUID, Minecraft.getInstance().keyboardHandler.getClipboard());
        assertTrue(shows("Copied!"));
        run("click 548 40");
        assertEquals(1, Game.printed("open https://dripleaf.net/player/" + FOX_UUID));

        run("scroll 300 200 -5");
        assertTrue(shows("01.01.2025 - 00:00"), "the older skin scrolls into view");
        run("click 220 40");
        assertTrue(shows("dripleaf.net\u30FBPlayer Database"));
    }

    private static List<Call> blits() {
        return Game.frame().stream().filter(c -> c.kind().equals("blit")).toList();
    }
}
