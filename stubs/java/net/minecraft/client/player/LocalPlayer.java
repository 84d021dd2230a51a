package net.minecraft.client.player;

/**
 * Stand-in for the client's own player; the mod only checks that one is in a world.
 */
public final class LocalPlayer {
}
