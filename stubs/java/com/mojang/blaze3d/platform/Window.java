package com.mojang.blaze3d.platform;

/**
 * Stand-in for the game window; the stand-in client opens none, so no instance exists.
 */
public final class Window {

    private Window() {}

    public long handle() {
        return 0L;
    }
}
