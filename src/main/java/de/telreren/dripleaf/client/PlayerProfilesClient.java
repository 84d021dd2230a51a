package de.telreren.dripleaf.client;

import com.mojang.blaze3d.platform.InputConstants;

import de.telreren.dripleaf.client.cache.PlayerProfileCache;
import de.telreren.dripleaf.client.config.ModConfig;
import de.telreren.dripleaf.client.ui.PlayerProfilesScreen;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.minecraft.client.KeyMapping;
import net.minecraft.resources.Identifier;

/**
 * Client entry point. All client-side event registration happens here.
 */
public class PlayerProfilesClient implements ClientModInitializer {

    /**
     * Set once in onInitializeClient; null before that.
     */
    public static KeyMapping openGuiKey;

    @Override
    public void onInitializeClient() {
        ModConfig.load();

        // Register keybinding in its own key mapping category
        openGuiKey = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.playerprofiles.open",
                InputConstants.Type.KEYSYM,
                InputConstants.KEY_K,
                KeyMapping.Category.register(
                        Identifier.fromNamespaceAndPath("dripleaf", "category.playerprofiles")
                )
        ));

        // consumeClick runs before the screen check, so a press made while another screen is open
        // is used up and does not open this one later.
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // Update profile cache — runs every tick
            PlayerProfileCache.tick();
            // Open GUI on keybind (guard: not already in a GUI)
            if (openGuiKey.consumeClick() && ScreenUtils.getScreen(client) == null) {
                ScreenUtils.setScreen(client, new PlayerProfilesScreen());
            }
        });
    }

}
