package de.telreren.dripleaf.client.ui;

import com.mojang.blaze3d.platform.NativeImage;

import de.telreren.dripleaf.client.api.DripleafApiClient;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.Identifier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

// ================================================================
// REMOTE TEXTURE LOADER
// ================================================================

/**
 * Downloads images from remote URLs or local files and registers them as
 * dynamic textures in the MC TextureManager. Results are cached, and the
 * oldest inserted entries are evicted when the cache grows too large.
 */
public class RemoteTextureLoader {

    private static final Logger LOGGER = LoggerFactory.getLogger("PlayerProfiles/Textures");
    /**
     * Limit on cached textures; past it evictOldest releases the earliest inserted entries.
     */
    private static final int MAX_CACHE_SIZE = 500;

    public record TextureData(Identifier id, int width, int height) {}

    private static final Map<String, TextureData> CACHE = new ConcurrentHashMap<>();
    private static final Map<String, Long> INSERT_TIMES = new ConcurrentHashMap<>();
    /**
     * Keys with a fetch in flight, so repeated calls for the same key start only one load.
     */
    private static final Set<String> PENDING = ConcurrentHashMap.newKeySet();

    /**
     * Incremented only on the render thread inside mc.execute, which keeps texture ids unique
     * without locking.
     */
    private static int idCounter = 0;

    private RemoteTextureLoader() {}

    /**
     * Returns the texture immediately if cached, otherwise starts an async fetch.
     * After a fetch, the onLoaded callback is called on the Minecraft render thread.
     */
    public static TextureData getOrLoad(String url, Consumer<TextureData> onLoaded) {
        // Null or blank URLs return null at once and never invoke the callback.
        if (url == null || url.isBlank()) return null;
        TextureData cached = CACHE.get(url);
        if (cached != null) {
            if (onLoaded != null) onLoaded.accept(cached);
            return cached;
        }
        // add returns false if the key is already pending; that caller gets null and its callback
        // is never invoked, even after the fetch finishes.
        if (PENDING.add(url)) {
            DripleafApiClient.fetchBytes(url).thenAccept(bytes -> {
                // A null result counts as a failed fetch; the key is released so a later call can
                // retry.
                if (bytes == null) {
                    PENDING.remove(url);
                    return;
                }
                registerTextureBytes(url, bytes, onLoaded);
            });
        }
        return null;
    }

    /** Loads a local file as a texture. */
    public static TextureData getOrLoadFile(File file, Consumer<TextureData> onLoaded) {
        if (file == null || !file.exists()) return null;
        String key = "file://" + file.getAbsolutePath();
        TextureData cached = CACHE.get(key);
        if (cached != null) {
            if (onLoaded != null) onLoaded.accept(cached);
            return cached;
        }
        if (PENDING.add(key)) {
            CompletableFuture.supplyAsync(() -> {
                try {
                    return Files.readAllBytes(file.toPath());
                } catch (Exception e) {
                    return null;
                }
            }).thenAccept(bytes -> {
                if (bytes == null) {
                    PENDING.remove(key);
                    return;
                }
                registerTextureBytes(key, bytes, onLoaded);
            });
        }
        return null;
    }

    private static void registerTextureBytes(String key, byte[] bytes, Consumer<TextureData> onLoaded) {
        Minecraft mc = Minecraft.getInstance();
        // Without a client instance nothing can be registered, so the pending mark is cleared to
        // allow a retry.
        if (mc == null) { PENDING.remove(key); return; }
        // Must run on the MC render thread (GL context)
        mc.execute(() -> {
            try {
                NativeImage img = NativeImage.read(new ByteArrayInputStream(bytes));
                int width = img.getWidth(), height = img.getHeight();
                // Each decoded image gets a fresh id, so a texture re-fetched after eviction never
                // reuses a released identifier.
                int id = idCounter++;
                Identifier texId = Identifier.fromNamespaceAndPath("dripleaf", "dynamic/tex_" + id);
                String texName = "dripleaf:dynamic/tex_" + id;
                DynamicTexture texture = new DynamicTexture(() -> texName, img);
                mc.getTextureManager().register(texId, texture);
                TextureData data = new TextureData(texId, width, height);
                CACHE.put(key, data);
                // Insert time drives eviction; it is a clock read, so entries added in the same
                // millisecond tie and the first one found is removed.
                INSERT_TIMES.put(key, System.currentTimeMillis());
                evictOldest(mc);
                if (onLoaded != null) onLoaded.accept(data);
            } catch (Exception e) {
                // The image is skipped; a local file that failed to decode is the user's and stays.
                LOGGER.warn("Could not decode texture from {}: {}", key, e.getMessage());
            } finally {
                // Always cleared, so a failed decode leaves the key free for a later retry.
                PENDING.remove(key);
            }
        });
    }

    /** Removes the oldest entries if cache exceeds MAX_CACHE_SIZE. */
    private static void evictOldest(Minecraft mc) {
        // Each pass scans every insert time, so eviction costs O(n) per removed entry.
        while (CACHE.size() > MAX_CACHE_SIZE) {
            String oldest = null;
            long oldestTime = Long.MAX_VALUE;
            for (var e : INSERT_TIMES.entrySet()) {
                if (e.getValue() < oldestTime) {
                    oldestTime = e.getValue();
                    oldest = e.getKey();
                }
            }
            // Stops if no insert time remains, which keeps the loop from spinning when the two
            // maps disagree.
            if (oldest == null) break;
            TextureData removed = CACHE.remove(oldest);
            INSERT_TIMES.remove(oldest);
            // Releases the GL texture as well, since removing the cache entry alone would leave it
            // registered.
            if (removed != null) mc.getTextureManager().release(removed.id());
        }
    }
}
