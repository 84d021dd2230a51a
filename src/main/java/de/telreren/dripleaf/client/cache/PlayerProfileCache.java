/*
 * Keeps player profiles from DripleafApiClient in a map keyed by lowercase name, capped at 250
 * entries by dropping the earliest-fetched ones. When background scanning is on, tick runs at most
 * once every 30 seconds and passes the names of online players to scheduleRefresh. scheduleRefresh
 * then requests each uncached name on one low-priority daemon thread, with a 100 ms delay before
 * each request. getCached answers lookups from the map and starts a fetch on a miss, and
 * fetchAndCache delivers its result through callbacks. PENDING holds lowercase names with a fetch
 * in flight, so the scan path and getCached do not request the same name twice.
 */
package de.telreren.dripleaf.client.cache;

import de.telreren.dripleaf.client.api.DripleafApiClient;
import de.telreren.dripleaf.client.api.DripleafProfile;
import de.telreren.dripleaf.client.config.ModConfig;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.PlayerInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PlayerProfileCache {
    private static final Logger LOGGER = LoggerFactory.getLogger("PlayerProfiles/Cache");

    private static final long POLL_INTERVAL_MS = 30_000;
    private static final long FETCH_DELAY_MS = 100;
    private static final int MAX_CACHE_SIZE = 250;

    private static final Map<String, CachedProfile> CACHE = new ConcurrentHashMap<>();
    private static final Set<String> PENDING = ConcurrentHashMap.newKeySet();
    /**
     * Plain static field written only by tick; starting at 0 lets the first enabled tick poll at
     * once.
     */
    private static long lastPollTime = 0;

    /**
     * A single thread runs the delayed fetch tasks one at a time, and being a daemon it does not
     * keep the JVM alive.
     */
    private static final ScheduledExecutorService SCHEDULER = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "dripleaf-poller");
        t.setDaemon(true);
        t.setPriority(Thread.MIN_PRIORITY);
        return t;
    });

    private PlayerProfileCache() {
    }

    public static void tick() {
        // backgroundScan is a nullable Boolean, and this check treats null the same as false.
        if (!Boolean.TRUE.equals(ModConfig.get().backgroundScan))
            return;
        long now = System.currentTimeMillis();
        if (now - lastPollTime < POLL_INTERVAL_MS)
            return;
        // The timestamp is taken before the player and level checks, so a tick with no world still
        // uses up the window: a tick at 0 ms with no player means the next scan is no earlier than
        // 30000 ms.
        lastPollTime = now;

        Minecraft mc = Minecraft.getInstance();
        if (mc == null || mc.player == null)
            return;
        if (mc.level == null)
            return;

        List<String> names = new ArrayList<>();

        if (mc.getConnection() != null) {
            for (PlayerInfo entry : mc.getConnection().getOnlinePlayers()) {
                String name = entry.getProfile().name();
                // Only names of 1 to 16 letters, digits or underscores are queued; others are
                // skipped silently.
                if (name != null && name.matches("^[A-Za-z0-9_]{1,16}$"))
                    names.add(name);
            }
        }

        scheduleRefresh(names, 0);
    }

    // Fetches uncached names one after another, each delayed on the scheduler thread
    private static void scheduleRefresh(List<String> names, int index) {
        if (index >= names.size())
            return;
        String name = names.get(index);
        boolean needsFetch = !CACHE.containsKey(name.toLowerCase());
        // PENDING.add returns false when the name is already in flight, so that name is passed
        // over without a second request.
        if (needsFetch && PENDING.add(name.toLowerCase())) {
            SCHEDULER.schedule(() -> {
                DripleafApiClient.fetchProfile(name, true, profile -> {
                    // The entry is keyed by the name the profile reports, but PENDING is cleared
                    // by the requested name, so a case or spelling difference still frees the
                    // pending slot.
                    CACHE.put(profile.name.toLowerCase(), new CachedProfile(profile, System.currentTimeMillis()));
                    evictOldest();
                    PENDING.remove(name.toLowerCase());
                }, err -> {
                    LOGGER.debug("Could not fetch profile for {}: {}", name, err);
                    PENDING.remove(name.toLowerCase());
                });
                // The next index is scheduled from inside this task, so each uncached name adds
                // another 100 ms. For [A cached, B, C], B is requested about 100 ms after the call
                // and C about 100 ms after B's task ran.
                scheduleRefresh(names, index + 1);
            }, FETCH_DELAY_MS, TimeUnit.MILLISECONDS);
        } else {
            scheduleRefresh(names, index + 1);
        }
    }

    /**
     * Returns null both on a miss and while a fetch is pending, so callers are expected to ask
     * again on a later frame.
     */
    public static DripleafProfile getCached(String name) {
        CachedProfile cp = CACHE.get(name.toLowerCase());
        if (cp == null) {
            if (PENDING.add(name.toLowerCase())) {
                DripleafApiClient.fetchProfile(name, false, profile -> {
                    CACHE.put(profile.name.toLowerCase(), new CachedProfile(profile, System.currentTimeMillis()));
                    evictOldest();
                    PENDING.remove(name.toLowerCase());
                }, err -> PENDING.remove(name.toLowerCase()));
            }
            return null;
        }
        return cp.profile;
    }

    /**
     * A cache hit calls onSuccess right away on the calling thread. A miss calls the API without
     * checking or updating PENDING.
     */
    public static void fetchAndCache(String name, Consumer<DripleafProfile> onSuccess, Consumer<String> onError) {
        CachedProfile cp = CACHE.get(name.toLowerCase());
        if (cp != null) {
            onSuccess.accept(cp.profile);
            return;
        }
        DripleafApiClient.fetchProfile(name, false, profile -> {
            CACHE.put(profile.name.toLowerCase(), new CachedProfile(profile, System.currentTimeMillis()));
            evictOldest();
            onSuccess.accept(profile);
        }, onError);
    }

    /**
     * Returns only the names that are cached, in the order of onlineNames; missing names are
     * skipped and no fetch is started for them.
     */
    public static List<DripleafProfile> getOnlineProfiles(Collection<String> onlineNames) {
        List<DripleafProfile> result = new ArrayList<>();
        for (String n : onlineNames) {
            CachedProfile cp = CACHE.get(n.toLowerCase());
            if (cp != null)
                result.add(cp.profile);
        }
        return result;
    }

    private static void evictOldest() {
        // Each pass scans the whole map for the smallest fetchedAt and removes that one entry, so
        // 251 entries needs one pass. On ties, the first entry found in iteration order is
        // removed.
        while (CACHE.size() > MAX_CACHE_SIZE) {
            String oldest = null;
            long oldestTime = Long.MAX_VALUE;
            for (Map.Entry<String, CachedProfile> e : CACHE.entrySet()) {
                if (e.getValue().fetchedAt < oldestTime) {
                    oldestTime = e.getValue().fetchedAt;
                    oldest = e.getKey();
                }
            }
            // Stops the loop if no entry was found, so it cannot spin forever.
            if (oldest == null)
                break;
            CACHE.remove(oldest);
        }
    }

    /**
     * fetchedAt is epoch milliseconds at insertion and is used only to choose which entry to
     * evict.
     */
    private record CachedProfile(DripleafProfile profile, long fetchedAt) {
    }
}
