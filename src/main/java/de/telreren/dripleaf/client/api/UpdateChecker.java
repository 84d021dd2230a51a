package de.telreren.dripleaf.client.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.minecraft.client.Minecraft;
import net.minecraft.util.Util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Checks the update endpoint once per session for a newer mod version.
 *
 * Auto-update flow:
 *  1. Background thread checks for update
 *  2. If update available and mod is a jar in a mods folder → download new jar,
 *     replace old file, close MC
 *  3. Otherwise → open browser fallback
 */
public class UpdateChecker {

    private static final Logger LOGGER = LoggerFactory.getLogger("PlayerProfiles/Update");
    /**
     * Same -Ddripleaf.api override as the profile client; download URLs under this base are also
     * accepted by performUpdate.
     */
    private static final String API_BASE = System.getProperty("dripleaf.api", "https://profiles.example");
    private static final String CHECK_URL = API_BASE + "/api/download/mod/check?v=";
    private static final Gson GSON = new GsonBuilder().create();

    private static final Executor EXECUTOR = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "dripleaf-update-check");
        t.setDaemon(true);
        return t;
    });

    /**
     * checked turns true after the first attempt even when it fails, so a failed check is not
     * repeated this session.
     */
    private static volatile boolean checked = false;
    private static volatile boolean checking = false;
    private static volatile UpdateInfo updateInfo = null;
    private static volatile boolean updateInProgress = false;

    private UpdateChecker() {}

    // ── public API ───────────────────────────────────────────────────────────

    /**
     * Fires a background update check. Safe to call repeatedly; only
     * the first call per session actually does anything.
     */
    public static void checkOnce() {
        if (checked || checking) return;
        checking = true;

        CompletableFuture.runAsync(() -> {
            try {
                String version = getModVersion();
                LOGGER.info("Checking for mod updates (current version: {})", version);

                URL url = URI.create(CHECK_URL + version).toURL();
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                conn.setConnectTimeout(8000);
                conn.setReadTimeout(8000);
                conn.setRequestProperty("User-Agent", "minecraft-dripleaf-mod/" + version);
                conn.setRequestProperty("Accept", "application/json");

                int status = conn.getResponseCode();
                if (status == 200) {
                    try (InputStream is = conn.getInputStream();
                         InputStreamReader reader = new InputStreamReader(is, StandardCharsets.UTF_8)) {
                        // A body of literal null leaves updateInfo null, which reads as no update;
                        // a non-200 status leaves it unchanged.
                        updateInfo = GSON.fromJson(reader, UpdateInfo.class);
                        if (updateInfo != null && updateInfo.update_available) {
                            LOGGER.warn("Mod update available! Current: {}, Latest: {}",
                                    updateInfo.current, updateInfo.latest);
                        } else {
                            LOGGER.info("Mod is up to date ({})", version);
                        }
                    }
                } else {
                    LOGGER.warn("Update check failed: HTTP {}", status);
                }
                conn.disconnect();
            } catch (Exception e) {
                LOGGER.error("Failed to check for mod updates", e);
            } finally {
                checked = true;
                checking = false;
            }
        }, EXECUTOR);
    }

    public static boolean isChecked() { return checked; }
    public static boolean isUpdateAvailable() { return updateInfo != null && updateInfo.update_available; }
    public static UpdateInfo getUpdateInfo() { return updateInfo; }
    public static boolean isUpdateInProgress() { return updateInProgress; }

    public static String getModVersion() {
        Optional<ModContainer> mod = FabricLoader.getInstance().getModContainer("dripleaf");
        // Without a container the version is "unknown", and that string is sent to the check
        // endpoint.
        return mod.map(m -> m.getMetadata().getVersion().getFriendlyString()).orElse("unknown");
    }

    // ── auto-update logic ────────────────────────────────────────────────────

    /**
     * Downloads the new mod jar, replaces the old one in the mods folder, and closes MC.
     *
     * @return true if the auto-update was initiated, false if the caller should
     *         fall back to opening the download URL in a browser
     */
    public static boolean performUpdate() {
        // Returning false tells the caller to open the browser instead; true means a download is
        // running, including one started by an earlier call.
        if (updateInfo == null || updateInfo.download_url == null) return false;
        // The jar is installed as it comes, so it is fetched only over https or from the profile API
        // the mod is set to; for any other link the caller opens the download page instead.
        if (!updateInfo.download_url.startsWith("https://")
                && !updateInfo.download_url.startsWith(API_BASE + "/")) return false;
        if (updateInProgress) return true;

        Path modJarPath = getModJarPath();
        if (modJarPath == null) {
            LOGGER.warn("Cannot determine mod jar path \u2014 falling back to browser download.");
            return false;
        }

        File modJar = modJarPath.toFile();
        // A folder origin, as in a dev run, has no .jar name and is refused.
        if (!modJar.exists() || !modJar.getName().endsWith(".jar")) {
            // Dev environment — mod isn't a jar
            LOGGER.warn("Mod file is not a jar (dev environment?) \u2014 falling back to browser download.");
            return false;
        }

        File modsDir = modJar.getParentFile();
        if (modsDir == null || !modsDir.isDirectory()) {
            LOGGER.warn("Cannot determine mods directory \u2014 falling back to browser download.");
            return false;
        }

        // Set only after every precondition passes, so a second call returns true instead of
        // starting another download; each failure path below clears it.
        updateInProgress = true;

        CompletableFuture.runAsync(() -> {
            try {
                LOGGER.info("Downloading update from {}", updateInfo.download_url);

                URL downloadUrl = URI.create(updateInfo.download_url).toURL();
                HttpURLConnection conn = (HttpURLConnection) downloadUrl.openConnection();
                conn.setRequestMethod("GET");
                // Longer timeouts than the API calls, since a whole jar is transferred.
                conn.setConnectTimeout(30000);
                conn.setReadTimeout(60000);
                conn.setRequestProperty("User-Agent",
                        "minecraft-dripleaf-mod/" + getModVersion());
                conn.setInstanceFollowRedirects(true);

                int status = conn.getResponseCode();
                if (status != 200) {
                    LOGGER.error("Download failed: HTTP {}", status);
                    updateInProgress = false;
                    openDownloadInBrowser();
                    return;
                }

                // Use Content-Disposition filename or fallback to latest version name
                String newFileName = "PlayerProfiles-" + updateInfo.latest + ".jar";
                String disposition = conn.getHeaderField("Content-Disposition");
                if (disposition != null && disposition.contains("filename=")) {
                    // Example: attachment; filename="PlayerProfiles-X.jar" gives
                    // PlayerProfiles-X.jar once quotes are stripped; anything not ending in .jar
                    // keeps the fallback name.
                    String fname = disposition.substring(disposition.indexOf("filename=") + 9).trim();
                    fname = fname.replace("\"", "").replace("'", "");
                    // Reject names with path separators so the file stays in the mods folder
                    if (!fname.isEmpty() && fname.endsWith(".jar")
                            && !fname.contains("/") && !fname.contains("\\")) {
                        newFileName = fname;
                    }
                }

                // The temp file sits in the mods folder, so the move below stays in one directory,
                // and its .tmp name does not end in .jar.
                Path tempFile = modsDir.toPath().resolve(newFileName + ".tmp");
                Path targetFile = modsDir.toPath().resolve(newFileName);

                // Download to temp file first
                try (InputStream is = conn.getInputStream()) {
                    // REPLACE_EXISTING overwrites a .tmp left by an earlier attempt.
                    Files.copy(is, tempFile, StandardCopyOption.REPLACE_EXISTING);
                }
                conn.disconnect();

                // Sanity check: file should be at least 10,000 bytes
                long size = Files.size(tempFile);
                // Anything under 10,000 bytes is treated as a failed download.
                if (size < 10_000) {
                    LOGGER.error("Downloaded file suspiciously small ({} bytes), aborting.", size);
                    Files.deleteIfExists(tempFile);
                    updateInProgress = false;
                    openDownloadInBrowser();
                    return;
                }

                // Rename temp → final name
                Files.move(tempFile, targetFile, StandardCopyOption.REPLACE_EXISTING);
                LOGGER.info("New mod jar saved: {}", targetFile);

                // Delete old jar, unless the new one came under its name and so took its place
                if (!targetFile.equals(modJar.toPath())) {
                    try {
                        Files.delete(modJar.toPath());
                        LOGGER.info("Old mod jar deleted: {}", modJar.getAbsolutePath());
                    } catch (Exception e) {
                        LOGGER.warn("Could not delete old jar, renaming to .old: {}", e.getMessage());
                        // Appending .old means the name no longer ends in .jar.
                        Path oldPath = modJar.toPath().resolveSibling(modJar.getName() + ".old");
                        try {
                            Files.move(modJar.toPath(), oldPath, StandardCopyOption.REPLACE_EXISTING);
                        } catch (Exception moveFailed) {
                            // The old jar stays, so the new one goes: two copies would both load
                            Files.deleteIfExists(targetFile);
                            throw moveFailed;
                        }
                    }
                }

                // Close Minecraft
                Minecraft client = Minecraft.getInstance();
                if (client != null) {
                    // stop is queued on the render thread rather than called from this worker
                    // thread.
                    client.execute(client::stop);
                }

            } catch (Exception e) {
                // Any step above can throw, including the rethrown move failure; the flag is
                // cleared so a later call can try again.
                LOGGER.error("Auto-update failed", e);
                updateInProgress = false;
                openDownloadInBrowser();
            }
        }, EXECUTOR);

        return true;
    }

    /**
     * Opens the download URL in the system's default web browser (fallback).
     */
    public static void openDownloadInBrowser() {
        // Does nothing without update info or a download URL.
        if (updateInfo == null || updateInfo.download_url == null) return;
        try {
            Util.getPlatform().openUri(new URI(updateInfo.download_url));
        } catch (Exception e) {
            LOGGER.error("Failed to open download URL in browser", e);
        }
    }

    // ── internal helpers ─────────────────────────────────────────────────────

    private static Path getModJarPath() {
        try {
            Optional<ModContainer> mod = FabricLoader.getInstance().getModContainer("dripleaf");
            if (mod.isEmpty()) return null;
            List<Path> paths = mod.get().getOrigin().getPaths();
            // Only the first origin path is used; null makes performUpdate fall back to the
            // browser.
            return paths.isEmpty() ? null : paths.get(0);
        } catch (Exception e) {
            LOGGER.warn("Failed to determine mod jar path", e);
            return null;
        }
    }

    // ── DTO ──────────────────────────────────────────────────────────────────

    public static class UpdateInfo {
        /**
         * Gson fills these by their exact names, which must match the check endpoint's JSON keys.
         */
        public String current;
        public String latest;
        public boolean up_to_date;
        public boolean update_available;
        public String download_url;
    }
}
