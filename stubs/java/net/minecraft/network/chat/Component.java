/*
 * Holds plain text only, with no style or siblings.
 */
package net.minecraft.network.chat;

/**
 * Stand-in for Minecraft's text Component: plain text only.
 */
public final class Component {

    private final String text;

    private Component(String text) {
        this.text = text;
    }

    public static Component empty() {
        return new Component("");
    }

    public static Component literal(String text) {
        return new Component(text);
    }

    public String getString() {
        return text;
    }
}
