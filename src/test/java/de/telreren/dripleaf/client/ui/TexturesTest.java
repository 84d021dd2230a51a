/*
 * Exercises RemoteTextureLoader against the test HTTP server and against local files. A download
 * is decoded once, cached, and afterwards returned directly from the call. Bytes that fail to
 * decode are not cached, so a later call fetches them again, and a local file that fails to decode
 * is reported and left on disk. Of 501 loaded files, exactly 500 stay cached. One Game.start in
 * @BeforeAll serves every test, so all of them share the loader's state.
 */
package de.telreren.dripleaf.client.ui;

import static de.telreren.dripleaf.Game.printed;
import static de.telreren.dripleaf.Game.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.telreren.dripleaf.Game;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class TexturesTest {

    private static String base;

    @BeforeAll
    static void start() {
        Game.start("{\"backgroundScan\": false}");
        // Texture URLs are built from the port the test server actually bound, under the
        // /textures/ path.
        base = "http://127.0.0.1:" + Game.server.getAddress().getPort() + "/textures/";
    }

    @Test
    void downloadsDecodesAndRegistersOnce() {
        AtomicReference<RemoteTextureLoader.TextureData> loaded = new AtomicReference<>();
        // The first call returns null and hands the decoded data to the callback later. The second
        // call returns that same object at once, without a callback, and the server log shows a
        // single fetch.
        assertNull(RemoteTextureLoader.getOrLoad(base + "cape.png", loaded::set));
        waitFor(() -> loaded.get() != null);
        assertEquals(64, loaded.get().width());
        assertEquals(32, loaded.get().height());
        assertSame(loaded.get(), RemoteTextureLoader.getOrLoad(base + "cape.png", null));
        assertEquals(1, printed("GET /textures/cape.png 200"));
    }

    @Test
    void bytesThatAreNoImageAreDroppedAndRetried() throws Exception {
        Files.writeString(Game.DATA.resolve("textures/bad.png"), "not an image");
        AtomicReference<RemoteTextureLoader.TextureData> loaded = new AtomicReference<>();
        RemoteTextureLoader.getOrLoad(base + "bad.png", loaded::set);
        waitFor(() -> printed("GET /textures/bad.png 200") == 1);
        // Once the decode has failed, the image may be fetched again.
        waitFor(() -> RemoteTextureLoader.getOrLoad(base + "bad.png", loaded::set) == null
                && printed("GET /textures/bad.png 200") >= 2);
        assertNull(loaded.get());
    }

    @Test
    void aLocalFileThatIsNoImageIsSkippedAndKept() throws Exception {
        File file = Game.DATA.resolve("textures/notes.png").toFile();
        Files.writeString(file.toPath(), "not an image");
        AtomicReference<RemoteTextureLoader.TextureData> loaded = new AtomicReference<>();
        RemoteTextureLoader.getOrLoadFile(file, loaded::set);
        waitFor(() -> printed("Could not decode texture from file://" + file.getAbsolutePath()) == 1);
        assertNull(loaded.get());
        assertTrue(file.exists(), "the user's file is not deleted");
    }

    @Test
    void keepsAtMost500() throws Exception {
        File[] files = new File[501];
        AtomicInteger loaded = new AtomicInteger();
        for (int i = 0; i < files.length; i++) {
            Game.image("t" + i + ".png", 1, 1);
            files[i] = Game.DATA.resolve("textures/t" + i + ".png").toFile();
            RemoteTextureLoader.getOrLoadFile(files[i], t -> loaded.incrementAndGet());
        }
        waitFor(() -> loaded.get() == files.length);
        int cached = 0;
        for (File f : files) {
            // An evicted file is loaded anew on asking; spoilt, it cannot push out another.
            Files.writeString(f.toPath(), "spoilt");
            if (RemoteTextureLoader.getOrLoadFile(f, null) != null) cached++;
        }
        // Because 501 files were loaded, exactly one of them must have been pushed out of the
        // cache.
        assertEquals(500, cached);
    }
}
