package net.minecraft.util;

import java.net.URI;

/**
 * Stand-in for Minecraft's Util: no browser is reachable here, so opening a link prints it.
 */
public final class Util {

    private Util() {}

    public static OS getPlatform() {
        // Always LINUX here; the game detects the system.
        return OS.LINUX;
    }

    public enum OS {
        LINUX;

        public void openUri(URI uri) {
            System.out.println("open " + uri);
        }
    }
}
