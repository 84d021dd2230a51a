/*
 * Checks the update check and its banner. The server holds a newer mod jar, so the client, which
 * reports version 1.0.0, is told it is outdated. Run from class folders, a banner click opens the
 * download page in the browser. Run from a jar in a separate client process, the click replaces
 * the jar and stops the client. Check requests are counted from the server's printed log.
 */
package de.telreren.dripleaf.client.api;

import static de.telreren.dripleaf.Game.printed;
import static de.telreren.dripleaf.Game.run;
import static de.telreren.dripleaf.Game.shows;
import static de.telreren.dripleaf.Game.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.telreren.dripleaf.Game;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class UpdateTest {

    @BeforeAll
    static void start() throws Exception {
        Game.start("{\"backgroundScan\": false}");
        // The newer jar the server offers, under the name with version 1.0.1. Its content is
        // 20,000 zero bytes.
        Files.write(Game.DATA.resolve("mod/PlayerProfiles-1.0.1.jar"), new byte[20_000]);
    }

    @Test
    void outsideAJarTheBannerOpensTheDownloadPage() {
        // Counted first, because an earlier test in this JVM may already have run the check; the
        // assertion then needs exactly one more.
        long checks = printed("GET /api/download/mod/check?v=1.0.0 200");
        run("key K");
        waitFor(() -> shows("Outdated mod version"));
        assertEquals(checks + 1, printed("GET /api/download/mod/check?v=1.0.0 200"));
        // The tests run the mod from target/classes, a folder, so there is no jar to replace.
        Game.click("Outdated mod version");
        assertEquals(1, printed("open https://dripleaf.net/mod#download"));
        // Closing, reopening and waiting would show a second check request if the client checked
        // more than once a session.
        run("key ESCAPE", "key K", "wait 200");
        assertEquals(checks + 1, printed("/api/download/mod/check"), "checked once a session");
    }

    @Test
    void fromAJarTheBannerReplacesTheJarAndStopsTheClient() throws Exception {
        assertEquals(List.of("PlayerProfiles-1.0.1.jar"), updateFromJar("PlayerProfiles-1.0.0.jar"));
    }

    @Test
    void aNewJarUnderTheOldJarsNameIsKept() throws Exception {
        assertEquals(List.of("PlayerProfiles-1.0.1.jar"), updateFromJar("PlayerProfiles-1.0.1.jar"));
    }

    /** Runs the mod as players do, from its jar in the game's mods folder, clicks the banner and lists the mods left. */
    private static List<String> updateFromJar(String jarName) throws Exception {
        // A folder per JVM and jar name, so parallel runs and the two jar tests never share a mods
        // folder.
        Path game = Path.of("game-" + ProcessHandle.current().pid() + "-" + jarName).toAbsolutePath();
        Path mods = Files.createDirectories(game.resolve("mods"));
        Files.createDirectories(game.resolve("config"));
        Files.writeString(game.resolve("config/playerprofiles_config.json"), "{\"backgroundScan\": false}");
        List<String> classPath = List.of(System.getProperty("surefire.test.class.path").split(File.pathSeparator));
        // Path.endsWith matches whole name elements, so a test-classes folder is not picked; the
        // first entry named classes is packed as the mod.
        Path classes = classPath.stream().map(Path::of).filter(p -> p.endsWith("classes")).findFirst().orElseThrow();
        Path jar = mods.resolve(jarName);
        try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar)); Stream<Path> files = Files.walk(classes)) {
            for (Path f : files.filter(Files::isRegularFile).toList()) {
                // Jar entry names need forward slashes whatever the platform separator is.
                out.putNextEntry(new JarEntry(classes.relativize(f).toString().replace(File.separatorChar, '/')));
                out.write(Files.readAllBytes(f));
            }
        }
        // Here endsWith is the String method, so every class-path entry ending in .jar goes after
        // the mod jar on the child's class path.
        String libraries = classPath.stream().filter(p -> p.endsWith(".jar")).collect(Collectors.joining(File.pathSeparator));
        // The child uses the same Java and API address, and runs in the game folder, so the mods
        // and config set up above are the ones it sees.
        Process client = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-Ddripleaf.api=" + System.getProperty("dripleaf.api"),
                "-cp", jar + File.pathSeparator + libraries, "net.minecraft.client.main.Main")
                .directory(game.toFile()).redirectErrorStream(true).start();
        // Fed on standard input: open the screen, wait for the check, click where the banner sits,
        // wait, then print the screen. Closing the stream ends the input.
        client.getOutputStream().write("key K\nwait 2000\nclick 500 44\nwait 5000\nshow\n".getBytes());
        client.getOutputStream().close();
        String output = new String(client.getInputStream().readAllBytes());

        assertTrue(client.waitFor(20, TimeUnit.SECONDS));
        // The last command, show, prints a screen: line. Its absence means the client exited after
        // the click and before reaching it.
        assertFalse(output.contains("screen:"), "the client stopped before the last command: " + output);
        try (Stream<Path> left = Files.list(mods)) {
            return left.map(p -> p.getFileName().toString()).toList();
        }
    }
}
