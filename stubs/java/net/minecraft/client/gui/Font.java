package net.minecraft.client.gui;

/**
 * Stand-in for Minecraft's Font: a fixed 6 px a character and a 9 px line.
 */
public final class Font {

    public final int lineHeight = 9;

    public int width(String text) {
        return 6 * text.codePointCount(0, text.length());
    }
}
