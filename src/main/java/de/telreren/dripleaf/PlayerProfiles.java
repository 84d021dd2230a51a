package de.telreren.dripleaf;

import net.fabricmc.api.ModInitializer;

/**
 * Common entry point; it has no work, since every feature here is client-side.
 */
public class PlayerProfiles implements ModInitializer {

    @Override
    public void onInitialize() {
        // no server-side events required; client-initialization is handled by PlayerProfilesClient
    }
}
