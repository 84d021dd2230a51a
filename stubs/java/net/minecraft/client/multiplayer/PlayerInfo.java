package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;

/**
 * Stand-in for Minecraft's PlayerInfo: one entry of the tab list.
 */
public final class PlayerInfo {

    private final GameProfile profile;

    public PlayerInfo(GameProfile profile) {
        this.profile = profile;
    }

    public GameProfile getProfile() {
        return profile;
    }
}
