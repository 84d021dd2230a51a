/*
 * Keeps the user's favorite player names as an ordered, duplicate-free set of lowercase strings,
 * stored as a JSON list in the Fabric config directory. Every public method calls ensureLoaded
 * first, so the file is read once on first use. Each change (add, remove, move) rewrites the whole
 * file straight away. The set's iteration order is both the list order callers see and the order
 * written to disk.
 */
package de.telreren.dripleaf.client.favorites;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.fabricmc.loader.api.FabricLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FavoritesManager {
    private static final Logger LOGGER = LoggerFactory.getLogger("PlayerProfiles/Favorites");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Path FILE = FabricLoader.getInstance().getConfigDir().resolve("playerprofiles_favorites.json");

    /**
     * A LinkedHashSet is used because it keeps insertion order, which move rearranges.
     */
    private static final LinkedHashSet<String> FAVORITES = new LinkedHashSet<>();
    private static boolean loaded = false;

    private FavoritesManager() {
    }

    public static void ensureLoaded() {
        if (loaded)
            return;
        // The flag is set before reading, so a failed or partial read is not retried and whatever
        // was loaded stays in use.
        loaded = true;
        if (Files.exists(FILE)) {
            try (Reader r = new InputStreamReader(Files.newInputStream(FILE), StandardCharsets.UTF_8)) {
                Type type = new TypeToken<List<String>>() {
                }.getType();
                List<String> list = GSON.fromJson(r, type);
                if (list != null)
                    FAVORITES.addAll(list);
            } catch (Exception e) {
                LOGGER.error("Failed to load favorites", e);
            }
        }
    }

    public static Set<String> getAll() {
        ensureLoaded();
        // Read-only view of the live set, so later changes show through it.
        return Collections.unmodifiableSet(FAVORITES);
    }

    public static List<String> getAsList() {
        ensureLoaded();
        // Independent copy; changing it does not affect the favorites.
        return new ArrayList<>(FAVORITES);
    }

    public static void move(int fromIndex, int toIndex) {
        ensureLoaded();
        List<String> list = new ArrayList<>(FAVORITES);
        // Out-of-range indices do nothing and save nothing.
        if (fromIndex < 0 || fromIndex >= list.size() || toIndex < 0 || toIndex >= list.size())
            return;
        // A LinkedHashSet has no positional insert, so the order is rebuilt through a list: for
        // [a,b,c], move(0,2) removes a to get [b,c], inserts at 2 to get [b,c,a], then refills the
        // set.
        String item = list.remove(fromIndex);
        list.add(toIndex, item);
        FAVORITES.clear();
        FAVORITES.addAll(list);
        save();
    }

    public static boolean isFavorite(String name) {
        ensureLoaded();
        return FAVORITES.contains(name.toLowerCase());
    }

    public static void add(String name) {
        ensureLoaded();
        // Adding a name that is already present keeps its position, but the file is still
        // rewritten.
        FAVORITES.add(name.toLowerCase());
        save();
    }

    public static void remove(String name) {
        ensureLoaded();
        FAVORITES.remove(name.toLowerCase());
        save();
    }

    public static void toggle(String name) {
        if (isFavorite(name))
            remove(name);
        else
            add(name);
    }

    private static void save() {
        // CREATE with TRUNCATE_EXISTING replaces the whole file; failures are only logged.
        try (Writer w = new OutputStreamWriter(
                Files.newOutputStream(FILE, StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING),
                StandardCharsets.UTF_8)) {
            GSON.toJson(new ArrayList<>(FAVORITES), w);
        } catch (Exception e) {
            LOGGER.error("Failed to save favorites", e);
        }
    }
}
