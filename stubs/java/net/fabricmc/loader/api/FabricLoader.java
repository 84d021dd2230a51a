/*
 * Finds mods by reading every fabric.mod.json resource on the class path on each call. It builds
 * entrypoints by creating the listed classes through their no-argument constructors.
 */
package net.fabricmc.loader.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

/**
 * Stand-in for Fabric Loader: finds the mods by the fabric.mod.json files on the class path, and
 * gives the game folder's config directory.
 */
public final class FabricLoader {

    private static final FabricLoader INSTANCE = new FabricLoader();

    private FabricLoader() {}

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    /** The folder "config" in the game folder, which here is the working directory. */
    public Path getConfigDir() {
        Path dir = Path.of("config").toAbsolutePath();
        try {
            return Files.createDirectories(dir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public Optional<ModContainer> getModContainer(String id) {
        for (URL url : modFiles()) {
            JsonObject mod = read(url);
            if (id.equals(mod.get("id").getAsString())) {
                return Optional.of(new ModContainer(mod.get("version").getAsString(), origin(url)));
            }
        }
        return Optional.empty();
    }

    /** New instances of the classes that the mods list under that entrypoint key. */
    public <T> List<T> getEntrypoints(String key, Class<T> type) {
        List<T> result = new ArrayList<>();
        for (URL url : modFiles()) {
            JsonObject entrypoints = read(url).getAsJsonObject("entrypoints");
            if (entrypoints == null || !entrypoints.has(key)) continue;
            // Each entry here must be a plain class-name string. The object form with "adapter"
            // and "value", which Fabric Loader accepts, makes getAsString throw in this stub.
            for (JsonElement entry : entrypoints.getAsJsonArray(key)) {
                try {
                    Class<?> cls = Class.forName(entry.getAsString());
                    result.add(type.cast(cls.getDeclaredConstructor().newInstance()));
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Cannot create entrypoint " + entry, e);
                }
            }
        }
        return result;
    }

    private static List<URL> modFiles() {
        try {
            return Collections.list(FabricLoader.class.getClassLoader().getResources("fabric.mod.json"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static JsonObject read(URL url) {
        try (Reader r = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(r).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The jar that holds the fabric.mod.json, or the folder it lies in. */
    private static Path origin(URL url) {
        try {
            if (url.getProtocol().equals("jar")) {
                return Path.of(((JarURLConnection) url.openConnection()).getJarFileURL().toURI());
            }
            return Path.of(url.toURI()).getParent();
        } catch (Exception e) {
            throw new IllegalStateException("Cannot locate " + url, e);
        }
    }
}
