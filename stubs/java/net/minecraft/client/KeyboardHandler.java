package net.minecraft.client;

/**
 * Stand-in for Minecraft's KeyboardHandler: the clipboard, kept in memory since no window
 * system is reachable here.
 */
public final class KeyboardHandler {

    private String clipboard = "";

    public String getClipboard() {
        return clipboard;
    }

    public void setClipboard(String text) {
        clipboard = text;
    }
}
