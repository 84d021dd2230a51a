package de.telreren.dripleaf;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor.Call;
import net.minecraft.client.main.Main;

import profileapi.ProfileApiServer;

/**
 * Starts the mod in the stand-in client, the way the game does, against the stand-in profile API
 * on a free loopback port with data written here, and drives it as a player would. Each test
 * class runs in a JVM of its own, so one start per class.
 */
public final class Game {

    /**
     * This must match the uuid written to players/fox.json. Tests wait for it to know the profile
     * is open.
     */
    public static final String FOX_UUID = "3f2a8c1e-5b7d-4e9a-9c61-2d8e4f0b7a15";
    /** The server's data, a folder for each test JVM. */
    public static final Path DATA = Path.of("data", String.valueOf(ProcessHandle.current().pid())).toAbsolutePath();

    public static HttpServer server;
    /**
     * Everything printed since start. It is never cleared, so counts add up across the tests of
     * one class.
     */
    private static final ByteArrayOutputStream OUT = new ByteArrayOutputStream();

    private Game() {}

    /** config: the saved config JSON, or null for a first start. */
    public static void start(String config, String... onlineNames) {
        try {
            Path configDir = Files.createDirectories(Path.of("config"));
            // Config, favourites and options left by an earlier run are removed, so each class
            // starts fresh.
            for (Path f : List.of(configDir.resolve("playerprofiles_config.json"), configDir.resolve("playerprofiles_favorites.json"),
                    Path.of("options.txt"))) {
                Files.deleteIfExists(f);
            }
            if (config != null) Files.writeString(configDir.resolve("playerprofiles_config.json"), config);
            writeData();
            // Port 0 lets the system pick a free port. It is read back before the client starts.
            server = ProfileApiServer.start(0, DATA);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // The server prints each request, the client each link it opens, and the mod logs here too.
        System.setProperty("org.slf4j.simpleLogger.logFile", "System.out");
        PrintStream console = System.out;
        // Each byte goes both to OUT, for printed(), and to the real console.
        System.setOut(new PrintStream(new OutputStream() {
            @Override public void write(int b) { OUT.write(b); console.write(b); }
        }, true));
        // The property must be set before Main.start, which brings up the mod.
        System.setProperty("dripleaf.api", "http://127.0.0.1:" + server.getAddress().getPort());
        Main.start(onlineNames);
    }

    private static void writeData() throws IOException {
        Files.createDirectories(DATA.resolve("players"));
        Files.createDirectories(DATA.resolve("textures"));
        Files.createDirectories(DATA.resolve("mod"));
        // The profile tests depend on these values: one name with no found_at, one cape with no
        // display_name, and two skins.
        Files.writeString(DATA.resolve("players/fox.json"), """
                {"uuid": "%s", "name": "Sunny_Fox",
                 "nameHistory": [{"name": "FoxInTheSun", "found_at": "2025-01-01T00:00:00.000Z"},
                                 {"name": "Sunny_Fox", "found_at": "2025-08-14T18:22:05.000Z"},
                                 {"name": "Foxy"}],
                 "capeHistory": {"totalCapes": 2, "capes": [
                   {"name": "migrator", "texture_url": "/textures/cape.png", "detectedAt": "2025-01-01T00:00:00.000Z"},
                   {"name": "vanilla", "display_name": "Vanilla ", "texture_url": "/textures/cape.png",
                    "formattedDate": "02.06.2025, 09:15"}]},
                 "skins": [{"detected_at": "2025-01-01T00:00:00.000Z", "texture_url": "/textures/old.png", "model": "classic"},
                           {"detected_at": "2025-08-14T18:22:05.000Z", "texture_url": "/textures/skin.png", "model": "slim"}]}
                """.formatted(FOX_UUID));
        // A profile with every history empty.
        Files.writeString(DATA.resolve("players/miner.json"), """
                {"uuid": "b7e41d02-9a3c-4f58-8e16-c5d0a2f93b64", "name": "QuietMiner",
                 "nameHistory": [], "capeHistory": {"totalCapes": 0, "capes": []}, "skins": []}
                """);
        // Blank ARGB images: skins are 64 x 64, the cape is 64 x 32.
        image("skin.png", 64, 64);
        image("old.png", 64, 64);
        image("cape.png", 64, 32);
    }

    public static void image(String file, int w, int h) throws IOException {
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB), "png", DATA.resolve("textures").resolve(file).toFile());
    }

    // ── driving the client ───────────────────────────────────────────────────

    public static void run(String... commands) {
        for (String c : commands) Main.run(c);
    }

    public static List<Call> frame() {
        return Main.frame().calls();
    }

    public static List<String> texts() {
        return frame().stream().filter(c -> c.kind().equals("text")).map(Call::label).toList();
    }

    /** The text that reads so, else the first that contains it. */
    public static Call text(String label) {
        List<Call> texts = frame().stream().filter(c -> c.kind().equals("text")).toList();
        // An exact match wins, so a short label is not mistaken for a longer text that contains
        // it. The result is null if nothing matches.
        return texts.stream().filter(c -> c.label().equals(label)).findFirst()
                .or(() -> texts.stream().filter(c -> c.label().contains(label)).findFirst()).orElse(null);
    }

    public static boolean shows(String label) {
        return text(label) != null;
    }

    /** Clicks the middle of the text, as a player clicks a labelled button. */
    public static void click(String label) {
        Call c = text(label);
        assertNotNull(c, label + " is not shown: " + texts());
        // The horizontal middle of the text, 4 px below its top.
        run("click " + (c.x() + c.w() / 2) + " " + (c.y() + 4));
    }

    public static String screen() {
        Object s = Minecraft.getInstance().screen;
        return s == null ? "none" : s.getClass().getSimpleName();
    }

    /** Ticks the client until the condition holds, 30 seconds at most, as side-by-side runs on a busy machine take longer. */
    public static void waitFor(BooleanSupplier condition) {
        // 1500 steps of 20 ms make 30 s. The client is ticked at each step so its queued work
        // moves on.
        for (int i = 0; i < 1500 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            Main.tick();
        }
        // The condition is checked once more, so one that came true on the last tick still passes.
        assertTrue(condition.getAsBoolean(), "still not so after 30 s: " + texts());
    }

    /** Requests the server printed, links the client opened and lines the mod logged, that contain this. */
    public static long printed(String part) {
        // The count covers every line printed in this JVM since start.
        return OUT.toString().lines().filter(l -> l.contains(part)).count();
    }

    public static String config(String file) throws IOException {
        return Files.readString(Path.of("config", file));
    }
}
