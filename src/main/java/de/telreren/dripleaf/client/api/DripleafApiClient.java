package de.telreren.dripleaf.client.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * HTTP client for the player profile API.
 *
 * All network calls are made on dedicated worker threads (not the MC render thread).
 * Results are delivered back to the render thread via {@link Minecraft#execute(Runnable)}.
 */
public class DripleafApiClient {

    private static final Logger LOGGER = LoggerFactory.getLogger("PlayerProfiles/Api");
    private static final String API_BASE = System.getProperty("dripleaf.api", "https://profiles.example") + "/api/players/";
    private static final Gson GSON = new GsonBuilder().create();

    // Single-threaded executor so we serialize API-calls in the background
    private static final Executor EXECUTOR_BG =
            Executors.newSingleThreadExecutor(r -> {
                Thread t = new Thread(r, "dripleaf-api-bg");
                // Daemon threads do not keep the JVM alive when the game exits.
                t.setDaemon(true);
                t.setPriority(Thread.MIN_PRIORITY); // don't starve the main thread
                return t;
            });

    // Executor for foreground requests and byte downloads
    private static final Executor EXECUTOR_FG =
            Executors.newCachedThreadPool(r -> {
                // Unbounded pool: foreground requests and downloads run in parallel, without the
                // rate limit.
                Thread t = new Thread(r, "dripleaf-api-fg");
                t.setDaemon(true);
                return t;
            });

    private DripleafApiClient() {}

    // Rate limiter for background fetches: max 10 req/s → 100ms between requests
    private static long lastRequestTime = 0;

    /**
     * Fetches a player profile from the API.
     *
     * @param playerName  The Minecraft username; characters other than letters, digits and underscore are removed
     * @param background  Whether to use the rate-limited background executor
     * @param onSuccess   Called on the render thread with the deserialized profile
     * @param onError     Called on the render thread with an error message
     */
    public static void fetchProfile(String playerName, boolean background,
                                    Consumer<DripleafProfile> onSuccess,
                                    Consumer<String> onError) {
        // Callbacks always arrive through scheduleOnRender, never on the worker thread; if
        // interrupted, neither callback runs.
        Executor exec = background ? EXECUTOR_BG : EXECUTOR_FG;
        CompletableFuture.runAsync(() -> {
            try {
                // Rate-limit background requests
                if (background) {
                    // lastRequestTime is only touched on the single background thread, so no
                    // locking is needed. Example: last request at 1000 ms, now 1040 ms, so sleep
                    // 60 ms; at 1150 ms there is no wait.
                    long now = System.currentTimeMillis();
                    long wait = 100 - (now - lastRequestTime);
                    if (wait > 0) {
                        Thread.sleep(wait);
                    }
                    // Stamped after the sleep, so the gap counts from when this request actually
                    // starts.
                    lastRequestTime = System.currentTimeMillis();
                }

                // Sanitize the player name — only allow Minecraft-valid characters
                String sanitized = playerName.replaceAll("[^A-Za-z0-9_]", "");
                // Example: "Ab-c!" becomes "Abc"; a name with nothing left gets an error and no
                // request is sent.
                if (sanitized.isEmpty()) {
                    scheduleOnRender(() -> onError.accept("Invalid player name."));
                    return;
                }

                URL url = URI.create(API_BASE + sanitized).toURL();
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                conn.setConnectTimeout(8000);
                conn.setReadTimeout(8000);
                conn.setRequestProperty("User-Agent", "minecraft-dripleaf-mod/1.0");
                conn.setRequestProperty("Accept", "application/json");

                // getResponseCode sends the request; 404 and other statuses are reported through
                // onError, not thrown.
                int status = conn.getResponseCode();

                if (status == 200) {
                    try (InputStream is = conn.getInputStream();
                         InputStreamReader reader = new InputStreamReader(is, StandardCharsets.UTF_8)) {
                        // A body of literal null makes profile null, and onSuccess then receives
                        // null.
                        DripleafProfile profile = GSON.fromJson(reader, DripleafProfile.class);
                        scheduleOnRender(() -> onSuccess.accept(profile));
                    }
                } else if (status == 404) {
                    scheduleOnRender(() -> onError.accept("Player not found."));
                } else {
                    scheduleOnRender(() -> onError.accept("API error: HTTP " + status));
                }
                conn.disconnect();
            } catch (InterruptedException ie) {
                Thread.currentThread().interrupt();
            } catch (Exception e) {
                LOGGER.error("Failed to fetch profile for {}", playerName, e);
                scheduleOnRender(() -> onError.accept("Network error: " + e.getMessage()));
            }
        }, exec);
    }

    /**
     * Downloads the raw bytes at the given URL.
     *
     * @return future with the downloaded bytes, or null on failure
     */
    public static CompletableFuture<byte[]> fetchBytes(String urlStr) {
        // A failure completes the future normally with null, not exceptionally, so callers must
        // check for null.
        return CompletableFuture.supplyAsync(() -> {
            try {
                URL url = URI.create(urlStr).toURL();
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(8000);
                conn.setReadTimeout(8000);
                conn.setRequestProperty("User-Agent", "minecraft-dripleaf-mod/1.0");
                try (InputStream is = conn.getInputStream()) {
                    return is.readAllBytes();
                } finally {
                    conn.disconnect();
                }
            } catch (Exception e) {
                LOGGER.warn("Failed to download bytes from {}: {}", urlStr, e.getMessage());
                return null;
            }
        }, EXECUTOR_FG);
    }

    private static void scheduleOnRender(Runnable r) {
        // If getInstance returns null the callback is dropped without notice.
        Minecraft client = Minecraft.getInstance();
        if (client != null) {
            client.execute(r);
        }
    }
}
