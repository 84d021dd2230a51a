/*
 * Plain data holders that Gson fills from the profile API's JSON. Field names must equal the JSON
 * keys, which is why some are snake_case and others camelCase. Keys missing from the response
 * leave fields null, or zero for totalCapes, so readers must check for null.
 */
package de.telreren.dripleaf.client.api;

import java.util.List;

// DTOs matching the profile API response schema

public class DripleafProfile {

    public String uuid;
    public String name;
    public List<NameHistoryEntry> nameHistory;
    public CapeHistory capeHistory;
    public List<SkinEntry> skins;

    // ── name history ──────────────────────────────────────────────────────────

    public static class NameHistoryEntry {
        public String name;
        public String found_at;
    }

    // ── cape history ──────────────────────────────────────────────────────────

    public static class CapeHistory {
        /**
         * Read straight from the JSON; nothing here keeps it equal to the size of capes.
         */
        public int totalCapes;
        public List<CapeEntry> capes;
    }

    public static class CapeEntry {
        public String name;
        public String display_name;
        public String image_url;
        public String texture_url;
        public String detectedAt;
        public String formattedDate;
    }

    // ── skin history ──────────────────────────────────────────────────────────

    public static class SkinEntry {
        public String skin_id;
        public String detected_at;
        public String texture_url;
        public String model;
    }
}
